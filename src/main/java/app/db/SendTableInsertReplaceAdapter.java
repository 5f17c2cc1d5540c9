/*
 * Writes a SendJob into send_table, overwriting on conflict. Room's EntityInsertionAdapter runs
 * createQuery's SQL after bind has filled the eighteen placeholders from the job. With OR REPLACE,
 * SQLite deletes any existing row that clashes on a uniqueness constraint and then inserts this
 * one. As a result, every stored column of that row comes from the new job.
 */
package app.db;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.print.model2.SendJob;

public final class SendTableInsertReplaceAdapter extends EntityInsertionAdapter<SendJob> {
  public SendTableInsertReplaceAdapter(RoomDatabase database) {
    super(database);
  }

  @Override
  @NonNull
  public String createQuery() {
    // Same eighteen columns in the same order as the insert-ignore adapter; only the conflict
    // clause differs, so each bind must stay in step with its own column list.
    return "INSERT OR REPLACE INTO `send_table` (`hash`,`order`,`version`,`name`,`preset`,`preset_name`,`filename`,`subject`,`body`,`color`,`two_side_original`,`two_side_original_type`,`document_size`,`auto_document_size`,`manual_document_size`,`resolution`,`file_format`,`original_images_direction`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public void bind(@NonNull SupportSQLiteStatement stmt, SendJob value) {
    // jobId goes to position 1, the hash column, which deleteByHash also matches on. String fields
    // bind SQL NULL when null because bindString rejects null.
    if (value.jobId == null) {
      stmt.bindNull(1);
    } else {
      stmt.bindString(1, value.jobId);
    }
    // order at 2 and preset at 5 bind as longs from ints, so a replacing row always gets concrete
    // numbers for them, even where the old row held NULL.
    stmt.bindLong(2, value.order);
    if (value.version == null) {
      stmt.bindNull(3);
    } else {
      stmt.bindString(3, value.version);
    }
    if (value.name == null) {
      stmt.bindNull(4);
    } else {
      stmt.bindString(4, value.name);
    }
    stmt.bindLong(5, value.preset);
    if (value.presetName == null) {
      stmt.bindNull(6);
    } else {
      stmt.bindString(6, value.presetName);
    }
    if (value.filename == null) {
      stmt.bindNull(7);
    } else {
      stmt.bindString(7, value.filename);
    }
    if (value.subject == null) {
      stmt.bindNull(8);
    } else {
      stmt.bindString(8, value.subject);
    }
    if (value.body == null) {
      stmt.bindNull(9);
    } else {
      stmt.bindString(9, value.body);
    }
    if (value.color == null) {
      stmt.bindNull(10);
    } else {
      stmt.bindString(10, value.color);
    }
    if (value.twoSideOriginal == null) {
      stmt.bindNull(11);
    } else {
      stmt.bindString(11, value.twoSideOriginal);
    }
    if (value.twoSideOriginalType == null) {
      stmt.bindNull(12);
    } else {
      stmt.bindString(12, value.twoSideOriginalType);
    }
    if (value.documentSize == null) {
      stmt.bindNull(13);
    } else {
      stmt.bindString(13, value.documentSize);
    }
    if (value.autoDocumentSize == null) {
      stmt.bindNull(14);
    } else {
      stmt.bindString(14, value.autoDocumentSize);
    }
    if (value.manualDocumentSize == null) {
      stmt.bindNull(15);
    } else {
      stmt.bindString(15, value.manualDocumentSize);
    }
    if (value.resolution == null) {
      stmt.bindNull(16);
    } else {
      stmt.bindString(16, value.resolution);
    }
    if (value.fileFormat == null) {
      stmt.bindNull(17);
    } else {
      stmt.bindString(17, value.fileFormat);
    }
    // Position 18 is the last placeholder, matching original_images_direction at the end of the
    // column list.
    if (value.originalImagesDirection == null) {
      stmt.bindNull(18);
    } else {
      stmt.bindString(18, value.originalImagesDirection);
    }
  }
}
