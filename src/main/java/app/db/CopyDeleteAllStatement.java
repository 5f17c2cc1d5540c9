/*
 * Holds reusable SQL that empties copy_table; it takes no parameters, so nothing is bound before
 * it runs.
 */
package app.db;

import androidx.annotation.NonNull;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class CopyDeleteAllStatement extends SharedSQLiteStatement {
    public CopyDeleteAllStatement(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }
    @Override
    @NonNull
    public final String createQuery() {
        return "delete from copy_table";
    }
}
