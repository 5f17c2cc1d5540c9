/*
 * Picks one of two one-argument calls by kind: kind 0 passes a SQLiteStatement to TransactorKt.a,
 * and every other kind passes a Map.Entry to Data.a.
 */
package androidx.room;

import androidx.sqlite.SQLiteStatement;
import androidx.work.Data;

import java.util.Map;
import kotlin.jvm.functions.Function1;

public final class q_2 implements Function1<Object, Object> {
    public final int kind;

    public q_2(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object input) {
        switch (kind) {
            case 0:
                return TransactorKt.a((SQLiteStatement) input);
            default:
                return Data.a((Map.Entry) input);
        }
    }
}
