package androidx.room;

import I8.a_2;

public final class s_2 implements a_2 {
    @Override
    public final Object invoke() {
        return TriggerBasedInvalidationTracker.b();
    }
}
