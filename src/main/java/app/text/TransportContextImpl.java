/*
 * An immutable key naming a transport destination by backend name, optional extra bytes and a
 * DeliveryMode priority. Equality and hashing use the contents of the extras array, not its
 * identity, so contexts built from equal byte arrays match. getExtras returns the stored array
 * itself.
 */
package app.text;

import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import app.transport.event.DeliveryMode;

import java.util.Arrays;

public final class TransportContextImpl extends TransportContext {

    public final String backendName;
    public final byte[] extras;
    public final DeliveryMode priority;

    public TransportContextImpl(String backendName, byte[] extras, DeliveryMode priority) {
        this.backendName = backendName;
        this.extras = extras;
        this.priority = priority;
    }

    @Override // TransportContext
    public final String getBackendName() {
        return this.backendName;
    }

    @Override // TransportContext
    @Nullable
    public final byte[] getExtras() {
        return this.extras;
    }

    @Override // TransportContext
    @RestrictTo({RestrictTo.Scope.LIBRARY_GROUP})
    public final DeliveryMode getPriority() {
        return this.priority;
    }

    @Override
    public final boolean equals(Object obj) {
        byte[] extras;
        if (obj == this) {
            return true;
        }
        if (obj instanceof TransportContext) {
            TransportContext transportContext = (TransportContext) obj;
            if (this.backendName.equals(transportContext.getBackendName())) {
                // Reads the field directly from another TransportContextImpl and otherwise goes
                // through getExtras, so comparison also works against other TransportContext
                // subclasses.
                if (transportContext instanceof TransportContextImpl) {
                    extras = ((TransportContextImpl) transportContext).extras;
                } else {
                    extras = transportContext.getExtras();
                }
                // Arrays.equals treats two null arrays as equal, so contexts without extras still
                // match.
                if (Arrays.equals(this.extras, extras) && this.priority.equals(transportContext.getPriority())) {
                    return true;
                }
                return false;
            }
            return false;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Arrays.hashCode gives 0 for null extras, which stays consistent with the null-tolerant
        // comparison in equals.
        return ((((this.backendName.hashCode() ^ 1000003) * 1000003) ^ Arrays.hashCode(this.extras)) * 1000003) ^ this.priority.hashCode();
    }
}
