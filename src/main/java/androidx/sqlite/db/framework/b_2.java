/*
 * Adapts a four-argument callback to FrameworkSQLiteDatabase.x, with the SupportSQLiteQuery fixed
 * at construction. The arguments are cast in order to SQLiteDatabase, SQLiteCursorDriver, String
 * and SQLiteQuery, and the stored query is passed ahead of them, so a caller that supplies the
 * arguments in another order fails at the first mismatched cast.
 */
package androidx.sqlite.db.framework;

import I8.r_2;

import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

import androidx.sqlite.db.SupportSQLiteQuery;

public final class b_2 implements r_2 {
    public final SupportSQLiteQuery query;

    public b_2(SupportSQLiteQuery query) {
        this.query = query;
    }

    @Override
    public final Object invoke(Object databaseObject, Object driverObject, Object tableObject, Object queryObject) {
        SQLiteDatabase sqliteDatabase = (SQLiteDatabase) databaseObject;
        SQLiteCursorDriver sqliteCursorDriver = (SQLiteCursorDriver) driverObject;
        String eTable = (String) tableObject;
        SQLiteQuery sqliteQuery = (SQLiteQuery) queryObject;
        return FrameworkSQLiteDatabase.x(query, sqliteDatabase, sqliteCursorDriver, eTable, sqliteQuery);
    }
}
