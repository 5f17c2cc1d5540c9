/*
 * Implements the copy-job data access on copy_table with two insertion adapters, a reusable
 * delete-by-hash statement, and raw queries whose cursor rows are mapped onto CopyJob objects. All
 * helpers are built once in the constructor from the same database instance and reused on every
 * call. Each write opens its own transaction and commits only after its SQL call returns, so a
 * thrown exception leaves the table unchanged. Each method asserts it is not inside a suspending
 * transaction before using the database. Statements and queries acquired directly are released in
 * finally blocks, so pooled objects go back even when SQL fails.
 */
package app.db;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.print.model2.CopyJob;
import cpb.jp.co.canon.oip.android.cms.appolon.infrastructure.sql.CNDEAppolonSQLDatabase_Impl;

public final class CopyDaoImpl extends CopyDao {
    /**
     * Every adapter and statement below is built on this instance, so their work joins the
     * transactions opened on it here.
     */
    public final CNDEAppolonSQLDatabase_Impl database;

    /**
     * Used only by insertIgnore to write one CopyJob.
     */
    public final CopyInsertIgnoreAdapter insertIgnoreAdapter;

    /**
     * Used only by insertOrReplace to write one CopyJob.
     */
    public final CopyInsertReplaceAdapter insertReplaceAdapter;

    /**
     * Compiled once and reused; deleteByHash acquires it, binds the hash to parameter 1, and must
     * release it after each acquire.
     */
    public final CopyDeleteByHashStatement deleteByHashStatement;

    /**
     * Builds every helper against the same database, so the adapters and the delete statement
     * share its connection and transactions.
     */
    public CopyDaoImpl(@NonNull final CNDEAppolonSQLDatabase_Impl __db) {
        database = __db;
        insertIgnoreAdapter = new CopyInsertIgnoreAdapter(__db);
        insertReplaceAdapter = new CopyInsertReplaceAdapter(__db);
        deleteByHashStatement = new CopyDeleteByHashStatement(__db);
        new CopyDeleteAllStatement(__db);
    }

    /**
     * Writes one copy job in its own transaction. If the adapter throws, setTransactionSuccessful
     * is skipped and endTransaction rolls the write back. How a key conflict is handled depends on
     * the adapter's SQL.
     */
    @Override
    public final void insertIgnore(final CopyJob copy) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            insertIgnoreAdapter.insert(copy);
            // Must follow the insert, so an insert that throws is never marked for commit.
            database.setTransactionSuccessful();
        } finally {
            // Runs on success and failure alike, so the transaction begun above is always closed.
            database.endTransaction();
        }
    }

    /**
     * Uses the same transaction pattern as insertIgnore but goes through the replace adapter, so a
     * conflicting row is handled by that adapter's conflict rule.
     */
    @Override
    public final void insertOrReplace(final CopyJob copy) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            insertReplaceAdapter.insert(copy);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Runs the shared delete statement in a transaction, with the given hash as its only
     * parameter.
     */
    @Override
    public final void deleteByHash(final String hash) {
        database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = deleteByHashStatement.acquire();
        // A null hash is bound as SQL NULL instead of being passed to bindString.
        if (hash == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindString(1, hash);
        }
        // The outer finally returns the statement even if beginTransaction or the delete throws.
        // The inner finally closes the transaction, committing only when the delete completed.
        try {
            database.beginTransaction();
            try {
                // The count of affected rows is discarded, so callers cannot tell whether any row
                // matched.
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
     * Reads at most ten rows and maps each onto a new CopyJob. With no ORDER BY, SQLite decides
     * which rows come back and in what order.
     */
    @Override
    public final CopyJob[] findFirst10() {
        final String _sql = "select * from copy_table limit 10";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        database.assertNotSuspendingTransaction();
        // False asks DBUtil not to copy the cursor into memory, and null passes no cancellation
        // signal.
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            // Column indexes are looked up by name once, before the loop. A column missing from
            // the result makes getColumnIndexOrThrow throw, so these names must match the table
            // schema.
            final int _cursorIndexOfHash = CursorUtil.getColumnIndexOrThrow(_cursor, "hash");
            final int _cursorIndexOfOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "order");
            final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfPreset = CursorUtil.getColumnIndexOrThrow(_cursor, "preset");
            final int _cursorIndexOfPresetName = CursorUtil.getColumnIndexOrThrow(_cursor, "preset_name");
            final int _cursorIndexOfCopies = CursorUtil.getColumnIndexOrThrow(_cursor, "copies");
            final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
            final int _cursorIndexOfOriginalSide = CursorUtil.getColumnIndexOrThrow(_cursor, "original_side");
            final int _cursorIndexOfPrintSide = CursorUtil.getColumnIndexOrThrow(_cursor, "print_side");
            final int _cursorIndexOfPrintSideType = CursorUtil.getColumnIndexOrThrow(_cursor, "print_side_type");
            final int _cursorIndexOfOriginalSideType = CursorUtil.getColumnIndexOrThrow(_cursor, "original_side_type");
            final int _cursorIndexOfCopyRatio = CursorUtil.getColumnIndexOrThrow(_cursor, "copy_ratio");
            final int _cursorIndexOfStereotypedZoom = CursorUtil.getColumnIndexOrThrow(_cursor, "stereotyped_zoom");
            final int _cursorIndexOfCopyRatioX = CursorUtil.getColumnIndexOrThrow(_cursor, "copy_ratio_x");
            final int _cursorIndexOfCopyRatioY = CursorUtil.getColumnIndexOrThrow(_cursor, "copy_ratio_y");
            final int _cursorIndexOfCollate = CursorUtil.getColumnIndexOrThrow(_cursor, "collate");
            final int _cursorIndexOfStapleType = CursorUtil.getColumnIndexOrThrow(_cursor, "staple_type");
            final int _cursorIndexOfStapleCornerType = CursorUtil.getColumnIndexOrThrow(_cursor, "staple_corner_type");
            final int _cursorIndexOfDrawerType = CursorUtil.getColumnIndexOrThrow(_cursor, "drawer_type");
            final int _cursorIndexOfSelectDrawer = CursorUtil.getColumnIndexOrThrow(_cursor, "select_drawer");
            // The array is sized from the cursor's row count, which LIMIT caps at 10. An empty
            // table yields a zero-length array, not null.
            final CopyJob[] _result = new CopyJob[_cursor.getCount()];
            int _index = 0;
            while (_cursor.moveToNext()) {
                final CopyJob _item;
                _item = new CopyJob();
                // The hash column fills jobId. Each nullable text column is checked with isNull
                // first, so a NULL cell becomes a null field.
                if (_cursor.isNull(_cursorIndexOfHash)) {
                    _item.jobId = null;
                } else {
                    _item.jobId = _cursor.getString(_cursorIndexOfHash);
                }
                // order and preset are primitive ints read with no isNull check, so those fields
                // never hold null.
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
                if (_cursor.isNull(_cursorIndexOfCopies)) {
                    _item.copies = null;
                } else {
                    _item.copies = _cursor.getString(_cursorIndexOfCopies);
                }
                if (_cursor.isNull(_cursorIndexOfColor)) {
                    _item.color = null;
                } else {
                    _item.color = _cursor.getString(_cursorIndexOfColor);
                }
                if (_cursor.isNull(_cursorIndexOfOriginalSide)) {
                    _item.originalSide = null;
                } else {
                    _item.originalSide = _cursor.getString(_cursorIndexOfOriginalSide);
                }
                if (_cursor.isNull(_cursorIndexOfPrintSide)) {
                    _item.printSide = null;
                } else {
                    _item.printSide = _cursor.getString(_cursorIndexOfPrintSide);
                }
                if (_cursor.isNull(_cursorIndexOfPrintSideType)) {
                    _item.printSideType = null;
                } else {
                    _item.printSideType = _cursor.getString(_cursorIndexOfPrintSideType);
                }
                if (_cursor.isNull(_cursorIndexOfOriginalSideType)) {
                    _item.originalSideType = null;
                } else {
                    _item.originalSideType = _cursor.getString(_cursorIndexOfOriginalSideType);
                }
                if (_cursor.isNull(_cursorIndexOfCopyRatio)) {
                    _item.copyRatio = null;
                } else {
                    _item.copyRatio = _cursor.getString(_cursorIndexOfCopyRatio);
                }
                if (_cursor.isNull(_cursorIndexOfStereotypedZoom)) {
                    _item.stereotypedZoom = null;
                } else {
                    _item.stereotypedZoom = _cursor.getString(_cursorIndexOfStereotypedZoom);
                }
                // copy_ratio_x fills zoomValue and copy_ratio_y fills zoomUnit. Column and field
                // names differ here, so check this mapping before renaming either side.
                if (_cursor.isNull(_cursorIndexOfCopyRatioX)) {
                    _item.zoomValue = null;
                } else {
                    _item.zoomValue = _cursor.getString(_cursorIndexOfCopyRatioX);
                }
                if (_cursor.isNull(_cursorIndexOfCopyRatioY)) {
                    _item.zoomUnit = null;
                } else {
                    _item.zoomUnit = _cursor.getString(_cursorIndexOfCopyRatioY);
                }
                if (_cursor.isNull(_cursorIndexOfCollate)) {
                    _item.collate = null;
                } else {
                    _item.collate = _cursor.getString(_cursorIndexOfCollate);
                }
                if (_cursor.isNull(_cursorIndexOfStapleType)) {
                    _item.stapleType = null;
                } else {
                    _item.stapleType = _cursor.getString(_cursorIndexOfStapleType);
                }
                if (_cursor.isNull(_cursorIndexOfStapleCornerType)) {
                    _item.stapleCornerType = null;
                } else {
                    _item.stapleCornerType = _cursor.getString(_cursorIndexOfStapleCornerType);
                }
                if (_cursor.isNull(_cursorIndexOfDrawerType)) {
                    _item.drawerType = null;
                } else {
                    _item.drawerType = _cursor.getString(_cursorIndexOfDrawerType);
                }
                if (_cursor.isNull(_cursorIndexOfSelectDrawer)) {
                    _item.selectDrawer = null;
                } else {
                    _item.selectDrawer = _cursor.getString(_cursorIndexOfSelectDrawer);
                }
                // _index is the next free slot. It cannot pass the array length because both come
                // from the same cursor.
                _result[_index] = _item;
                _index++;
            }
            return _result;
        } finally {
            // Also runs after a failed column lookup or mapping step, so the cursor is closed and
            // the query returns to Room's pool.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Counts every row in copy_table, not just the ten findFirst10 reads.
     */
    @Override
    public final int count2() {
        final String _sql = "select count(*) from copy_table";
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
