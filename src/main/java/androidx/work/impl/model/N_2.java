/*
 * Uses the stored target in one of two ways by kind. Kind 0 reads target as a String id and
 * returns WorkSpecDao_Impl.T(id, connection) for a SQLiteConnection input; any other kind reads
 * target as an e and passes it with a Map.Entry input to e.a.
 */
package androidx.work.impl.model;


import androidx.sqlite.SQLiteConnection;

import java.util.Map;

import v8.e;
import kotlin.jvm.functions.Function1;

public final class N_2 implements Function1<Object, Object> {
    public final Object target;
    public final int kind;

    public N_2(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke(Object input) {
        switch (kind) {
            case 0:
                SQLiteConnection it = (SQLiteConnection) input;

                String id = (String) target;

                return WorkSpecDao_Impl.T(id, it);
            default:
                Map.Entry map = (Map.Entry) input;
                e owner = (e) target;

                return e.a(owner, map);
        }
    }
}
