package supplier;

import app.kotlin.functions.Function0;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.descriptors.SerialDescriptorsKt;
import kotlinx.serialization.descriptors.StructureKind;

/**
 * Builds one object descriptor per entry of spec, named prefix + "." + entry, with no type
 * parameters and no elements.
 */
public final class BuildRequestsSupplier implements Function0 {
    public final int count;
    public final String prefix;
    public final SerialDescriptor spec;

    public BuildRequestsSupplier(int count, String prefix, SerialDescriptor spec) {
        this.count = count;
        this.prefix = prefix;
        this.spec = spec;
    }

    public Object invoke() {
        int n = this.count;
        // A count of 0 yields an empty array. A negative count throws NegativeArraySizeException.
        SerialDescriptor[] requests = new SerialDescriptor[n];

        // Reads the element names 0..count-1 of spec; a count above its element count throws
        // IndexOutOfBoundsException. Example: prefix "a" with entries {"x","y"} and count 2
        // gives "a.x", "a.y".
        for(int i = 0; i < n; ++i) {
            requests[i] = SerialDescriptorsKt.buildSerialDescriptor(this.prefix + "." + this.spec.getElementName(i), StructureKind.OBJECT.INSTANCE, new SerialDescriptor[0], builder -> kotlin.Unit.INSTANCE);
        }

        return requests;
    }
}
