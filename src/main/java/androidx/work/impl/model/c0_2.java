/*
 * Captures a long and a string so that a later call with a SQLiteConnection runs
 * WorkSpecDao_Impl.w(name, value, connection), with name first, although the constructor takes
 * value first.
 */
package androidx.work.impl.model;


import androidx.sqlite.SQLiteConnection;
import kotlin.jvm.functions.Function1;

public final class c0_2 implements Function1<Object, Object> {
    public final long value;
    public final String name;

    public c0_2(long value, String name) {
        this.value = value;
        this.name = name;
    }

    @Override
    public final Object invoke(Object input) {
        SQLiteConnection it = (SQLiteConnection) input;

        return WorkSpecDao_Impl.w(name, value, it);
    }
}
