/*
 * Forwards a no-argument invoke to TriggerBasedInvalidationTracker.d and returns its result
 * unchanged.
 */
package androidx.room;

import kotlin.jvm.functions.Function0;

public final class w_2 implements Function0<Object> {
    @Override
    public final Object invoke() {
        return TriggerBasedInvalidationTracker.d();
    }
}
