/*
 * Holds the reusable delete for fax_table rows whose hash equals parameter 1.
 * FaxDaoImpl.deleteByHash acquires, binds and releases it.
 */
package app.db;

import androidx.annotation.NonNull;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class FaxDeleteByHashStatement extends SharedSQLiteStatement {
    public FaxDeleteByHashStatement(final RoomDatabase database) {
        super(database);
    }

    @Override
    @NonNull
    public final String createQuery() {
        return "delete from fax_table where hash = ?";
    }
}
