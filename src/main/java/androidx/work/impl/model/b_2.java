/*
 * Holds two captured values whose types depend on kind, and applies one of two DAO calls to a
 * SQLiteConnection input. Kind 0 reads target as DependencyDao_Impl and extra as Dependency and
 * returns DependencyDao_Impl.b. Any other kind reads target as WorkInfo.State and extra as a
 * String id and returns WorkSpecDao_Impl.d.
 */
package androidx.work.impl.model;


import androidx.sqlite.SQLiteConnection;
import androidx.work.WorkInfo;
import kotlin.jvm.functions.Function1;

public final class b_2 implements Function1<Object, Object> {
    public final Object target;
    public final Object extra;
    public final int kind;

    /**
     * The types of target and extra must suit the kind given here, because they are cast only when
     * invoke runs.
     */
    public b_2(int kind, Object target, Object extra) {
        this.kind = kind;
        this.target = target;
        this.extra = extra;
    }

    @Override
    public final Object invoke(Object input) {
        switch (kind) {
            case 0: {
                SQLiteConnection it = (SQLiteConnection) input;

                DependencyDao_Impl dao = (DependencyDao_Impl) target;
                Dependency dependency = (Dependency) extra;

                return DependencyDao_Impl.b(dao, dependency, it);
            }
            default: {
                SQLiteConnection it = (SQLiteConnection) input;

                WorkInfo.State state = (WorkInfo.State) target;
                String id = (String) extra;

                return WorkSpecDao_Impl.d(state, id, it);
            }
        }
    }
}
