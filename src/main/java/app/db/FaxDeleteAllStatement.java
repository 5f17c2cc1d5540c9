/*
 * Holds a reusable statement that removes every row of fax_table, with no parameters to bind.
 */
package app.db;

import androidx.annotation.NonNull;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class FaxDeleteAllStatement extends SharedSQLiteStatement {
    public FaxDeleteAllStatement(final RoomDatabase database) {
        super(database);
    }

    @Override
    @NonNull
    public final String createQuery() {
        return "delete from fax_table";
    }
}
