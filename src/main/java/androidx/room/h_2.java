/*
 * Runs a zero-argument call on a stored target, chosen by kind: kind 0 returns
 * InvalidationTracker.b of the target, and any other kind invokes the target as p_2 with
 * Boolean.TRUE and returns Unit.
 */
package androidx.room;


import R8.p_2;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class h_2 implements Function0<Object> {
    public final int kind;
    public final Object target;

    public h_2(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                return InvalidationTracker.b((InvalidationTracker) target);
            default:
                ((p_2) target).invoke(Boolean.TRUE);
                return Unit.INSTANCE;
        }
    }
}
