/*
 * Formats a boxed Byte as two lowercase hex digits, whatever kind holds; for example, byte -1
 * gives "ff" and byte 10 gives "0a".
 */
package app.function;


import java.util.Arrays;
import kotlin.jvm.functions.Function1;

public final class HexFormatFunction implements Function1<Object, Object> {
    public final int kind;

    public HexFormatFunction(int i) {
        this.kind = i;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (kind) {
            default:
                // Any argument that is not a Byte fails here with a ClassCastException.
                byte byteVal = ((Byte) obj).byteValue();
                return String.format("%02x", Arrays.copyOf(new Object[]{Byte.valueOf(byteVal)}, 1));
        }
    }
}
