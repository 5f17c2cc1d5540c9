/*
 * Kind 0 passes the stored String id and a SQLiteConnection input to DependencyDao_Impl.c. Any
 * other kind takes an int index and builds a string of the target's e entry at that index, a colon
 * and a space, then the result of a() on i(index).
 */
package androidx.work.impl.model;


import androidx.sqlite.SQLiteConnection;

import supplier.v0_2;
import kotlin.jvm.functions.Function1;

public final class a_2 implements Function1<Object, Object> {
    public final Object target;
    public final int kind;

    public a_2(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke(Object input) {
        switch (kind) {
            case 0: {
                SQLiteConnection it = (SQLiteConnection) input;

                String id = (String) target;

                return DependencyDao_Impl.c(id, it);
            }
            default: {
                // Casting the Object input to int unboxes an Integer, so a null input throws
                // NullPointerException and a non-Integer throws ClassCastException.
                int id = (int) input;
                v0_2 descriptor = (v0_2) target;

                // For example, if e[2] is "x" and i(2).a() returns "y", the result is "x: y".
                return descriptor.e[(int)(Integer) id] + ": " + descriptor.i((int)(Integer) id).a();
            }
        }
    }
}
