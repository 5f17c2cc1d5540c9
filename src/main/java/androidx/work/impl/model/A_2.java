/*
 * Binds a stored name to one of two calls chosen by kind. Kind 0 treats the input as a
 * SQLiteConnection and returns WorkSpecDao_Impl.F(name, connection); any other kind treats it as a
 * WorkDatabase and returns StatusRunnable.a(name, database).
 */
package androidx.work.impl.model;


import androidx.sqlite.SQLiteConnection;
import androidx.work.impl.WorkDatabase;
import androidx.work.impl.utils.StatusRunnable;
import kotlin.jvm.functions.Function1;

public final class A_2 implements Function1<Object, Object> {
    public final int kind;
    public final String name;

    public A_2(String name, int kind) {
        this.kind = kind;
        this.name = name;
    }

    @Override
    public final Object invoke(Object input) {
        switch (kind) {
            case 0: {
                SQLiteConnection it = (SQLiteConnection) input;

                return WorkSpecDao_Impl.F(name, it);
            }
            default: {
                WorkDatabase it = (WorkDatabase) input;

                return StatusRunnable.a(name, it);
            }
        }
    }
}
