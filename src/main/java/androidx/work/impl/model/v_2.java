/*
 * Casts the input to SQLiteConnection and returns WorkSpecDao_Impl.c applied to it, adapting that
 * static method to Function1.
 */
package androidx.work.impl.model;


import androidx.sqlite.SQLiteConnection;
import kotlin.jvm.functions.Function1;

public final class v_2 implements Function1<Object, Object> {
    @Override
    public final Object invoke(Object input) {
        SQLiteConnection it = (SQLiteConnection) input;

        return WorkSpecDao_Impl.c(it);
    }
}
