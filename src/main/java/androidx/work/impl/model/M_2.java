package androidx.work.impl.model;

import I8.l_2;

import androidx.sqlite.SQLiteConnection;

public final class M_2 implements l_2 {
    @Override
    public final Object invoke(Object input) {
        SQLiteConnection it = (SQLiteConnection) input;

        return WorkSpecDao_Impl.l(it);
    }
}
