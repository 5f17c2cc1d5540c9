package androidx.room;


import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class v_2 implements Function0<Object> {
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
