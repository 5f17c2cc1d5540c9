package androidx.room;

import androidx.sqlite.SQLiteStatement;

public final class n_2 implements I8.l_2 {
    @Override
    public final Object invoke(Object input) {
        return RoomRawQuery.a((SQLiteStatement) input);
    }
}
