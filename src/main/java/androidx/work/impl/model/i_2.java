/*
 * Dispatches on kind over three jobs, using target and extra as captured state whose types depend
 * on kind. Kind 0 passes a RawWorkInfoDao_Impl, a SQLiteConnection and an ArrayMap input to
 * RawWorkInfoDao_Impl.a. Kind 1 passes a WorkTagDao_Impl, a WorkTag and a SQLiteConnection input
 * to WorkTagDao_Impl.a. Other kinds take a Throwable and call unlock on target with field b of
 * extra.
 */
package androidx.work.impl.model;


import androidx.collection.ArrayMap;
import androidx.sqlite.SQLiteConnection;

import d9.e;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class i_2 implements Function1<Object, Object> {
    public final Object target;
    public final Object extra;
    public final int kind;

    public i_2(int kind, Object target, Object extra) {
        this.kind = kind;
        this.target = target;
        this.extra = extra;
    }

    @Override
    public final Object invoke(Object input) {
        switch (kind) {
            case 0: {
                ArrayMap it = (ArrayMap) input;

                RawWorkInfoDao_Impl dao = (RawWorkInfoDao_Impl) target;

                // In this branch the connection comes from extra and the input is the map, the
                // reverse of kind 1, where the input is the connection.
                SQLiteConnection connection = (SQLiteConnection) extra;

                return RawWorkInfoDao_Impl.a(dao, connection, it);
            }
            case 1: {
                SQLiteConnection it = (SQLiteConnection) input;

                WorkTagDao_Impl dao = (WorkTagDao_Impl) target;

                WorkTag workTag = (WorkTag) extra;

                return WorkTagDao_Impl.a(dao, workTag, it);
            }
            default: {
                // The throwable is never inspected: it only triggers the unlock, and Unit is
                // returned whatever it was.
                Throwable throwable = (Throwable) input;

                e.a_2 lockedEntry = (e.a_2) extra;
                e lock = (e) target;

                Object key = lockedEntry.b;
                lock.unlock(key);

                return Unit.INSTANCE;
            }
        }
    }
}
