/*
 * Selects a one-argument call by kind: kind 0 hands a ConstraintController to
 * WorkConstraintsTracker.a, and every other kind hands a SQLiteConnection to WorkSpecDao_Impl.i;
 * each branch returns that call's result unchanged.
 */
package androidx.work.impl.constraints;


import androidx.sqlite.SQLiteConnection;
import androidx.work.impl.constraints.controllers.ConstraintController;
import androidx.work.impl.model.WorkSpecDao_Impl;
import kotlin.jvm.functions.Function1;

public final class e implements Function1<Object, Object> {
    public final int kind;

    public e(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object input) {
        switch (kind) {
            case 0:
                ConstraintController it = (ConstraintController) input;

                return WorkConstraintsTracker.a(it);
            default:
                return WorkSpecDao_Impl.i((SQLiteConnection) input);
        }
    }
}
