/*
 * Adapts RoomRawQuery.a to Function1 by casting the input to SQLiteStatement and returning that
 * call's result.
 */
package androidx.room;

import androidx.sqlite.SQLiteStatement;
import kotlin.jvm.functions.Function1;

public final class n_2 implements Function1<Object, Object> {
    @Override
    public final Object invoke(Object input) {
        return RoomRawQuery.a((SQLiteStatement) input);
    }
}
