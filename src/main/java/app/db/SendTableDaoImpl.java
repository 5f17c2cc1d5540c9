/*
 * Stores and reads SendJob records in the send_table SQLite table through Room. The constructor
 * builds one insert adapter per conflict policy and a shared delete statement, all tied to the
 * same database object. The write methods wrap each use of these in a transaction of their own,
 * while getSends and count run a one-off query through DBUtil. Every method first checks that it
 * is not being called from inside a suspending transaction. Each method then closes or releases
 * the statement and cursor it acquired in a finally block.
 */
package app.db;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.print.model2.SendJob;
import cpb.jp.co.canon.oip.android.cms.appolon.infrastructure.sql.CNDEAppolonSQLDatabase_Impl;

public final class SendTableDaoImpl extends SendDao {
  /**
   * Database that every adapter, statement and query in this class runs against; the transaction
   * calls below go to it directly.
   */
  public final CNDEAppolonSQLDatabase_Impl database;

  /**
   * Writes a SendJob with INSERT OR IGNORE, so a row that clashes with a stored row on a
   * uniqueness constraint is dropped and the stored row is kept.
   */
  public final SendTableInsertIgnoreAdapter insertIgnoreAdapter;

  /**
   * Writes a SendJob with INSERT OR REPLACE, so a clashing stored row is removed and the new one
   * is written in its place.
   */
  public final SendTableInsertReplaceAdapter insertReplaceAdapter;

  /**
   * Reused through acquire and release rather than built on each call.
   */
  public final SendTableDeleteByHashStatement deleteByHashStatement;

  public SendTableDaoImpl(@NonNull CNDEAppolonSQLDatabase_Impl __db) {
    this.database = __db;
    this.insertIgnoreAdapter = new SendTableInsertIgnoreAdapter(__db);
    this.insertReplaceAdapter = new SendTableInsertReplaceAdapter(__db);
    this.deleteByHashStatement = new SendTableDeleteByHashStatement(__db);
    new SendTableDeleteAllStatement(__db);
  }

  @Override
  public void insertIgnore(final SendJob row) {
    // Fails fast if called from inside a suspending (coroutine) transaction, before any database
    // work begins.
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      // If insert throws, setTransactionSuccessful is skipped and endTransaction in the finally
      // rolls the transaction back, so a failed write leaves the table untouched.
      insertIgnoreAdapter.insert(row);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public void insertReplace(final SendJob row) {
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      // Same pattern as insertIgnore; only the adapter, and so the conflict clause, differs.
      insertReplaceAdapter.insert(row);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public void deleteByHash(final String id) {
    this.database.assertNotSuspendingTransaction();
    // Borrows the shared statement, which is handed back through release in the outer finally.
    final SupportSQLiteStatement _stmt = deleteByHashStatement.acquire();
    int _argIndex = 1;
    // A null id binds SQL NULL, and since hash = NULL is never true in SQL, such a call deletes no
    // rows.
    if (id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, id);
    }
    try {
      // The transaction covers only the delete itself; if executeUpdateDelete throws,
      // setTransactionSuccessful is skipped and the delete is rolled back.
      this.database.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        this.database.setTransactionSuccessful();
      } finally {
        this.database.endTransaction();
      }
    } finally {
      deleteByHashStatement.release(_stmt);
    }
  }

  @Override
  public SendJob[] getSends() {
    // The limit caps the result at ten rows, so a table holding 25 rows still yields an array of
    // length 10.
    final String _sql = "select * from send_table limit 10";
    // Takes zero bound arguments because the SQL has no placeholders; the query object comes from
    // Room's pool and goes back to it with release in the finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    this.database.assertNotSuspendingTransaction();
    // The false and null arguments ask for the live cursor without copying it and without a
    // cancellation signal.
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      // Column indexes are looked up once, before the loop. getColumnIndexOrThrow throws if a
      // column is absent, so a table missing any of these eighteen names fails here rather than
      // yielding partly filled jobs. The hash column fills jobId.
      final int _cursorIndexOfJobId = CursorUtil.getColumnIndexOrThrow(_cursor, "hash");
      final int _cursorIndexOfOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "order");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfPreset = CursorUtil.getColumnIndexOrThrow(_cursor, "preset");
      final int _cursorIndexOfPresetName = CursorUtil.getColumnIndexOrThrow(_cursor, "preset_name");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "filename");
      final int _cursorIndexOfSubject = CursorUtil.getColumnIndexOrThrow(_cursor, "subject");
      final int _cursorIndexOfBody = CursorUtil.getColumnIndexOrThrow(_cursor, "body");
      final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
      final int _cursorIndexOfTwoSideOriginal = CursorUtil.getColumnIndexOrThrow(_cursor, "two_side_original");
      final int _cursorIndexOfTwoSideOriginalType = CursorUtil.getColumnIndexOrThrow(_cursor, "two_side_original_type");
      final int _cursorIndexOfDocumentSize = CursorUtil.getColumnIndexOrThrow(_cursor, "document_size");
      final int _cursorIndexOfAutoDocumentSize = CursorUtil.getColumnIndexOrThrow(_cursor, "auto_document_size");
      final int _cursorIndexOfManualDocumentSize = CursorUtil.getColumnIndexOrThrow(_cursor, "manual_document_size");
      final int _cursorIndexOfResolution = CursorUtil.getColumnIndexOrThrow(_cursor, "resolution");
      final int _cursorIndexOfFileFormat = CursorUtil.getColumnIndexOrThrow(_cursor, "file_format");
      final int _cursorIndexOfOriginalImagesDirection = CursorUtil.getColumnIndexOrThrow(_cursor, "original_images_direction");
      // The array is sized from the cursor's row count, at most ten here, and _index fills it in
      // cursor order, one slot per row.
      final SendJob[] _result = new SendJob[_cursor.getCount()];
      int _index = 0;
      while (_cursor.moveToNext()) {
        final SendJob _item;
        _item = new SendJob();
        // Each text column is checked for SQL NULL first, so a NULL cell becomes a null field.
        if (_cursor.isNull(_cursorIndexOfJobId)) {
          _item.jobId = null;
        } else {
          _item.jobId = _cursor.getString(_cursorIndexOfJobId);
        }
        // order and preset are read as plain ints with no null check, unlike the text columns.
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
        if (_cursor.isNull(_cursorIndexOfFileName)) {
          _item.filename = null;
        } else {
          _item.filename = _cursor.getString(_cursorIndexOfFileName);
        }
        if (_cursor.isNull(_cursorIndexOfSubject)) {
          _item.subject = null;
        } else {
          _item.subject = _cursor.getString(_cursorIndexOfSubject);
        }
        if (_cursor.isNull(_cursorIndexOfBody)) {
          _item.body = null;
        } else {
          _item.body = _cursor.getString(_cursorIndexOfBody);
        }
        if (_cursor.isNull(_cursorIndexOfColor)) {
          _item.color = null;
        } else {
          _item.color = _cursor.getString(_cursorIndexOfColor);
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
        if (_cursor.isNull(_cursorIndexOfFileFormat)) {
          _item.fileFormat = null;
        } else {
          _item.fileFormat = _cursor.getString(_cursorIndexOfFileFormat);
        }
        if (_cursor.isNull(_cursorIndexOfOriginalImagesDirection)) {
          _item.originalImagesDirection = null;
        } else {
          _item.originalImagesDirection = _cursor.getString(_cursorIndexOfOriginalImagesDirection);
        }
        _result[_index] = _item;
        _index++;
      }
      return _result;
    } finally {
      // The cursor is closed and the query released even when a column lookup throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int count() {
    // count(*) yields exactly one row, even on an empty table, where that row holds 0.
    final String _sql = "select count(*) from send_table";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    this.database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _result;
      // Falls back to 0 when the cursor has no row, instead of reading a missing one.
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
