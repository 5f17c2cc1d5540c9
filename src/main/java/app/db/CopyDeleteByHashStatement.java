/*
 * Holds reusable SQL deleting copy_table rows whose hash equals the one bound parameter; a NULL
 * parameter matches nothing.
 */
package app.db;

import androidx.annotation.NonNull;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class CopyDeleteByHashStatement extends SharedSQLiteStatement {
    public CopyDeleteByHashStatement(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }
    @Override
    @NonNull
    public final String createQuery() {
        return "delete from copy_table where hash = ?";
    }
}
