/*
 * Implements the fax-job data access on fax_table with one database instance shared by two
 * insertion adapters and a reusable delete-by-hash statement, all created in the constructor. Each
 * write opens its own transaction and commits only after the SQL call returns, so an exception
 * leaves fax_table unchanged. Reads acquire a pooled query, map cursor rows column by column onto
 * FaxJob objects, then close the cursor and release the query in a finally block. Each method
 * asserts it is not inside a suspending transaction before using the database.
 */
package app.db;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.print.model2.FaxJob;
import cpb.jp.co.canon.oip.android.cms.appolon.infrastructure.sql.CNDEAppolonSQLDatabase_Impl;

public final class FaxDaoImpl extends FaxDao {
    /**
     * Every adapter and statement here is built on this instance, so their work runs inside the
     * transactions opened on it.
     */
    public final CNDEAppolonSQLDatabase_Impl database;

    /**
     * Runs INSERT OR IGNORE into fax_table. Used only by insertIgnore.
     */
    public final FaxInsertIgnoreAdapter insertIgnoreAdapter;

    /**
     * Runs INSERT OR REPLACE into fax_table. Used only by insertReplace.
     */
    public final FaxInsertReplaceAdapter insertReplaceAdapter;

    /**
     * Compiled once and reused. deleteByHash must release it after each acquire.
     */
    public final FaxDeleteByHashStatement deleteByHashStatement;

    public FaxDaoImpl(@NonNull final CNDEAppolonSQLDatabase_Impl __db) {
        database = __db;
        insertIgnoreAdapter = new FaxInsertIgnoreAdapter(__db);
        insertReplaceAdapter = new FaxInsertReplaceAdapter(__db);
        deleteByHashStatement = new FaxDeleteByHashStatement(__db);
        new FaxDeleteAllStatement(__db);
    }

    /**
     * Adds a fax job unless it conflicts with an existing row on a unique column. In that case the
     * existing row stays and the caller is not told.
     */
    @Override
    public final void insertIgnore(final FaxJob fax) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            insertIgnoreAdapter.insert(fax);
            // Reached only if insert returned normally. Otherwise endTransaction rolls the
            // transaction back.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Adds a fax job and replaces any row it conflicts with. The old row is deleted, so no field
     * is carried over from it, and nulls on the new object stay null.
     */
    @Override
    public final void insertReplace(final FaxJob fax) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            insertReplaceAdapter.insert(fax);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Removes the fax_table rows whose hash column equals the argument, inside a transaction.
     */
    @Override
    public final void deleteByHash(final String hash) {
        database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = deleteByHashStatement.acquire();
        // A null hash binds NULL. Since hash = NULL is never true in SQL, that call deletes
        // nothing.
        if (hash == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindString(1, hash);
        }
        // Binding happens before the transaction. The outer finally releases the statement even if
        // beginTransaction throws.
        try {
            database.beginTransaction();
            try {
                // The deleted-row count is ignored, so a hash with no match finishes without
                // error.
                _stmt.executeUpdateDelete();
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } finally {
            deleteByHashStatement.release(_stmt);
        }
    }

    /**
     * Returns up to ten fax jobs. With no ORDER BY, SQLite decides which ten and their order.
     */
    @Override
    public final FaxJob[] getFaxes() {
        final String _sql = "select * from fax_table limit 10";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            // Indexes are resolved once per query. A renamed or missing column makes
            // getColumnIndexOrThrow throw before any row is read.
            final int _cursorIndexOfHash = CursorUtil.getColumnIndexOrThrow(_cursor, "hash");
            final int _cursorIndexOfOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "order");
            final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfPreset = CursorUtil.getColumnIndexOrThrow(_cursor, "preset");
            final int _cursorIndexOfPresetName = CursorUtil.getColumnIndexOrThrow(_cursor, "preset_name");
            final int _cursorIndexOfFaxNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "fax_number");
            final int _cursorIndexOfAddressName = CursorUtil.getColumnIndexOrThrow(_cursor, "address_name");
            final int _cursorIndexOfTwoSideOriginal = CursorUtil.getColumnIndexOrThrow(_cursor, "two_side_original");
            final int _cursorIndexOfTwoSideOriginalType = CursorUtil.getColumnIndexOrThrow(_cursor, "two_side_original_type");
            final int _cursorIndexOfDocumentSize = CursorUtil.getColumnIndexOrThrow(_cursor, "document_size");
            final int _cursorIndexOfAutoDocumentSize = CursorUtil.getColumnIndexOrThrow(_cursor, "auto_document_size");
            final int _cursorIndexOfManualDocumentSize = CursorUtil.getColumnIndexOrThrow(_cursor, "manual_document_size");
            final int _cursorIndexOfResolution = CursorUtil.getColumnIndexOrThrow(_cursor, "resolution");
            final int _cursorIndexOfScanDensityType = CursorUtil.getColumnIndexOrThrow(_cursor, "scan_density_type");
            final int _cursorIndexOfDensityValue = CursorUtil.getColumnIndexOrThrow(_cursor, "density_value");
            // Sized from the cursor's row count, at most 10 because of LIMIT. Zero rows give an
            // empty array.
            final FaxJob[] _result = new FaxJob[_cursor.getCount()];
            int _index = 0;
            while (_cursor.moveToNext()) {
                final FaxJob _item;
                _item = new FaxJob();
                // The hash column fills jobId. Like every nullable text column, a NULL cell is
                // kept as null.
                if (_cursor.isNull(_cursorIndexOfHash)) {
                    _item.jobId = null;
                } else {
                    _item.jobId = _cursor.getString(_cursorIndexOfHash);
                }
                // order and preset are read as primitive ints without an isNull check.
                _item.order = _cursor.getInt(_cursorIndexOfOrder);
                if (_cursor.isNull(_cursorIndexOfVersion)) {
                    _item.version = null;
                } else {
                    _item.version = _cursor.getString(_cursorIndexOfVersion);
                }
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _item.name = null;
                } else {
                    _item.name = _cursor.getString(_cursorIndexOfName);
                }
                _item.preset = _cursor.getInt(_cursorIndexOfPreset);
                if (_cursor.isNull(_cursorIndexOfPresetName)) {
                    _item.presetName = null;
                } else {
                    _item.presetName = _cursor.getString(_cursorIndexOfPresetName);
                }
                if (_cursor.isNull(_cursorIndexOfFaxNumber)) {
                    _item.faxNumber = null;
                } else {
                    _item.faxNumber = _cursor.getString(_cursorIndexOfFaxNumber);
                }
                if (_cursor.isNull(_cursorIndexOfAddressName)) {
                    _item.addressName = null;
                } else {
                    _item.addressName = _cursor.getString(_cursorIndexOfAddressName);
                }
                if (_cursor.isNull(_cursorIndexOfTwoSideOriginal)) {
                    _item.twoSideOriginal = null;
                } else {
                    _item.twoSideOriginal = _cursor.getString(_cursorIndexOfTwoSideOriginal);
                }
                if (_cursor.isNull(_cursorIndexOfTwoSideOriginalType)) {
                    _item.twoSideOriginalType = null;
                } else {
                    _item.twoSideOriginalType = _cursor.getString(_cursorIndexOfTwoSideOriginalType);
                }
                if (_cursor.isNull(_cursorIndexOfDocumentSize)) {
                    _item.documentSize = null;
                } else {
                    _item.documentSize = _cursor.getString(_cursorIndexOfDocumentSize);
                }
                if (_cursor.isNull(_cursorIndexOfAutoDocumentSize)) {
                    _item.autoDocumentSize = null;
                } else {
                    _item.autoDocumentSize = _cursor.getString(_cursorIndexOfAutoDocumentSize);
                }
                if (_cursor.isNull(_cursorIndexOfManualDocumentSize)) {
                    _item.manualDocumentSize = null;
                } else {
                    _item.manualDocumentSize = _cursor.getString(_cursorIndexOfManualDocumentSize);
                }
                if (_cursor.isNull(_cursorIndexOfResolution)) {
                    _item.resolution = null;
                } else {
                    _item.resolution = _cursor.getString(_cursorIndexOfResolution);
                }
                if (_cursor.isNull(_cursorIndexOfScanDensityType)) {
                    _item.scanDensityType = null;
                } else {
                    _item.scanDensityType = _cursor.getString(_cursorIndexOfScanDensityType);
                }
                if (_cursor.isNull(_cursorIndexOfDensityValue)) {
                    _item.densityValue = null;
                } else {
                    _item.densityValue = _cursor.getString(_cursorIndexOfDensityValue);
                }
                // Rows are stored in cursor order. _index never exceeds the array length because
                // both come from this cursor.
                _result[_index] = _item;
                _index++;
            }
            return _result;
        } finally {
            // Also covers a failed column lookup, so the cursor is closed and the query returns to
            // the pool.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Counts all rows in fax_table, not just the ten that getFaxes reads.
     */
    @Override
    public final int count() {
        final String _sql = "select count(*) from fax_table";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            final int _result;
            // count(*) yields one row even for an empty table (holding 0), so the else branch
            // covers only a cursor with no rows.
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
