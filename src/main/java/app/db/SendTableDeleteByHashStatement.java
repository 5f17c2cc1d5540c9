/*
 * Supplies the SQL that deletes the send_table rows whose hash equals one bound argument, as a
 * reusable Room shared statement.
 */
package app.db;

import androidx.annotation.NonNull;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class SendTableDeleteByHashStatement extends SharedSQLiteStatement {
  public SendTableDeleteByHashStatement(RoomDatabase database) {
    super(database);
  }

  @Override
  @NonNull
  public String createQuery() {
    return "delete from send_table where hash = ?";
  }
}
