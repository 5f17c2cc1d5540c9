/*
 * Supplies the SQL that removes every row of send_table, as a Room shared statement reused across
 * calls.
 */
package app.db;

import androidx.annotation.NonNull;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class SendTableDeleteAllStatement extends SharedSQLiteStatement {
  public SendTableDeleteAllStatement(RoomDatabase database) {
    super(database);
  }

  @Override
  @NonNull
  public String createQuery() {
    return "delete from send_table";
  }
}
