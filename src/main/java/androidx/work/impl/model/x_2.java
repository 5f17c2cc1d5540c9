/*
 * Chooses a call by kind: kind 0 casts the input to SQLiteConnection and returns
 * WorkSpecDao_Impl.H on it; any other kind casts the input to Long and returns PreferenceUtils.a
 * of that value.
 */
package androidx.work.impl.model;


import androidx.sqlite.SQLiteConnection;
import androidx.work.impl.utils.PreferenceUtils;
import kotlin.jvm.functions.Function1;

public final class x_2 implements Function1<Object, Object> {
    public final int kind;

    public x_2(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object input) {
        switch (kind) {
            case 0:
                SQLiteConnection it = (SQLiteConnection) input;

                return WorkSpecDao_Impl.H(it);
            default:
                Long oldValue = (Long) input;
                return PreferenceUtils.a(oldValue);
        }
    }
}
