/*
 * Implements the address DAO with Room's statement helpers: the constructor builds one insert
 * adapter per conflict policy and a reusable delete statement, all on the same database. Each
 * write first asserts it is not inside a suspending transaction, then runs in its own transaction
 * that commits only if the statement returns without throwing. findByHash runs a one-off query and
 * maps each cursor row into a new AddressEntry.
 */
package app.db;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.print.model2.AddressEntry;

import cpb.jp.co.canon.oip.android.cms.appolon.infrastructure.sql.CNDEAppolonSQLDatabase_Impl;

public final class AddressDaoImpl extends AddressDao {
    /**
     * Shared by every method; all transactions and queries go through it.
     */
    public final CNDEAppolonSQLDatabase_Impl database;
    public final AddressInsertIgnoreAdapter addressInsertIgnoreAdapter;
    public final AddressInsertReplaceAdapter addressInsertReplaceAdapter;
    /**
     * Reused across calls, so each acquire() must be paired with a release().
     */
    public final AddressDeleteStatement addressDeleteStatement;
    public AddressDaoImpl(@NonNull CNDEAppolonSQLDatabase_Impl database) {
        this.database = database;
        addressInsertIgnoreAdapter = new AddressInsertIgnoreAdapter(database);
        addressInsertReplaceAdapter = new AddressInsertReplaceAdapter(database);
        addressDeleteStatement = new AddressDeleteStatement(database);
    }
    @Override
    public final void insertIgnore(final AddressEntry entry) {
        // Room throws here if a coroutine transaction is suspended on this database.
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            this.addressInsertIgnoreAdapter.insert(entry);
            // Without this mark endTransaction rolls the insert back; it is skipped when insert
            // throws.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
    @Override
    public final void insertOrReplace(final AddressEntry addressEntry) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            this.addressInsertReplaceAdapter.insert(addressEntry);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }
    @Override
    public final void deleteById(final int id) {
        database.assertNotSuspendingTransaction();
        AddressDeleteStatement stmt = addressDeleteStatement;
        // The id is bound before the transaction starts; release sits in the outer finally, so the
        // statement is returned even if the delete throws.
        SupportSQLiteStatement acquired = stmt.acquire();
        acquired.bindLong(1, id);
        try {
            database.beginTransaction();
            try {
                // Deleting an id that is not present changes no rows and raises no error.
                acquired.executeUpdateDelete();
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } finally {
            stmt.release(acquired);
        }
    }
    /**
     * hashに該当するdbの行を取得
     */
    @Override
    public final AddressEntry[] findByHash(String hash) {
        // The 1 is the count of bind arguments, matching the single placeholder.
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("select * from address_table where hash = ?", 1);
        // A null hash binds NULL, and in SQL hash = NULL is never true, so a null argument returns
        // an empty array.
        if (hash == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, hash);
        }
        database.assertNotSuspendingTransaction();
        // The cursor is not copied and no cancellation signal is passed.
        Cursor query = DBUtil.query(database, acquire, false, null);
        try {
            // Indexes are looked up once by name; a missing column throws before any row is read.
            int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "id");
            int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "hash");
            int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "address_setting");
            int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(query, "address");
            int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(query, "address_name");
            // Sized from getCount, so with 3 matching rows the array has length 3 and i runs 0 to
            // 2.
            AddressEntry[] addressEntryArr = new AddressEntry[query.getCount()];
            int i = 0;
            while (query.moveToNext()) {
                AddressEntry addressEntry = new AddressEntry();
                addressEntry.rowId = query.getInt(columnIndexOrThrow);
                // Each string column keeps SQL NULL as Java null instead of calling getString on
                // it.
                if (query.isNull(columnIndexOrThrow2)) {
                    addressEntry.hash = null;
                } else {
                    addressEntry.hash = query.getString(columnIndexOrThrow2);
                }
                if (query.isNull(columnIndexOrThrow3)) {
                    addressEntry.addressSetting = null;
                } else {
                    addressEntry.addressSetting = query.getString(columnIndexOrThrow3);
                }
                if (query.isNull(columnIndexOrThrow4)) {
                    addressEntry.address = null;
                } else {
                    addressEntry.address = query.getString(columnIndexOrThrow4);
                }
                if (query.isNull(columnIndexOrThrow5)) {
                    addressEntry.addressName = null;
                } else {
                    addressEntry.addressName = query.getString(columnIndexOrThrow5);
                }
                addressEntryArr[i] = addressEntry;
                i++;
            }
            return addressEntryArr;
        } finally {
            // Both run even if mapping throws; release hands the query object back to Room's pool.
            query.close();
            acquire.release();
        }
    }
}
