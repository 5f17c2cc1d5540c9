package androidx.room;

import I8.a_2;

import kotlin.Unit;

public final class v_2 implements a_2 {
    public final int kind;

    public v_2(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        // Only kind 0 does any work. Any other kind just returns Unit.INSTANCE.
        switch (kind) {
            case 0:
                return TriggerBasedInvalidationTracker.f();
            default:
                return Unit.INSTANCE;
        }
    }
}
