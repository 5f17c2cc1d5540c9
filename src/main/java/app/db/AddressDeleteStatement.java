/*
 * Holds reusable SQL for deleting one address_table row by id, used through acquire and release.
 */
package app.db;

import androidx.annotation.NonNull;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class AddressDeleteStatement extends SharedSQLiteStatement {
    public AddressDeleteStatement(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }
    @Override
    @NonNull
    public final String createQuery() {
        // The single placeholder takes the id.
        return "delete from address_table where id = ?";
    }
}
