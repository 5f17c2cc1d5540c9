/*
 * Casts the input to SQLiteConnection and returns WorkSpecDao_Impl.B applied to it, adapting that
 * static method to Function1.
 */
package androidx.work.impl.model;


import androidx.sqlite.SQLiteConnection;
import kotlin.jvm.functions.Function1;

public final class O_2 implements Function1<Object, Object> {
    @Override
    public final Object invoke(Object input) {
        SQLiteConnection it = (SQLiteConnection) input;

        return WorkSpecDao_Impl.B(it);
    }
}
