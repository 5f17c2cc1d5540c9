/*
 * invoke reads owner.delegate when called, not when constructed: if it is non-null a fresh empty
 * ArrayList is wrapped, otherwise null is wrapped.
 */
package supplier;

import app.kotlin.functions.Function0;
import java.util.ArrayList;

public final class ListSupplier implements Function0 {
    public final DelegateHolder owner;

    public ListSupplier(DelegateHolder owner) {
        this.owner = owner;
    }

    public final Object invoke() {
        return Wrappers.wrap(this.owner.delegate != null ? new ArrayList<>(0) : null);
    }
}
