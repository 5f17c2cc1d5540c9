/*
 * Chooses by kind which static call receives the input: kind 0 casts it to SQLiteStatement for
 * TriggerBasedInvalidationTracker.c, and any other kind casts it to SQLiteConnection for
 * SystemIdInfoDao_Impl.c. An input of the wrong type throws ClassCastException at the cast.
 */
package androidx.room;

import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;
import androidx.work.impl.model.SystemIdInfoDao_Impl;
import kotlin.jvm.functions.Function1;

public final class t_2 implements Function1<Object, Object> {
    public final int kind;

    public t_2(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object input) {
        switch (kind) {
            case 0:
                return TriggerBasedInvalidationTracker.c((SQLiteStatement) input);
            default:
                return SystemIdInfoDao_Impl.c((SQLiteConnection) input);
        }
    }
}
