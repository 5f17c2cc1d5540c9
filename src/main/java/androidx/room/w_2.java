package androidx.room;

import I8.a_2;

public final class w_2 implements a_2 {
    @Override
    public final Object invoke() {
        return TriggerBasedInvalidationTracker.d();
    }
}
