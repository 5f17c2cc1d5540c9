/*
 * Turns an AddressEntry into the parameters of an insert that skips entries conflicting with an
 * existing row; the DAO's insertIgnore runs it inside a transaction.
 */
package app.db;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.print.model2.AddressEntry;

public final class AddressInsertIgnoreAdapter extends EntityInsertionAdapter<AddressEntry> {
    public AddressInsertIgnoreAdapter(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }
    @Override
    @NonNull
    public final String createQuery() {
        // nullif(?, 0) sends a rowId of 0 as NULL rather than as id 0, while rowId 7 stays 7; OR
        // IGNORE leaves a conflicting row as it was.
        return "INSERT OR IGNORE INTO `address_table` (`id`,`hash`,`address_setting`,`address`,`address_name`) VALUES (nullif(?, 0),?,?,?,?)";
    }
    @Override
    public final void bind(@NonNull SupportSQLiteStatement supportSQLiteStatement, AddressEntry addressEntry) {
        // Positions 1 to 5 follow the column list in createQuery, and each null string field is
        // bound as SQL NULL.
        supportSQLiteStatement.bindLong(1, addressEntry.rowId);
        String str = addressEntry.hash;
        if (str == null) {
            supportSQLiteStatement.bindNull(2);
        } else {
            supportSQLiteStatement.bindString(2, str);
        }
        String str2 = addressEntry.addressSetting;
        if (str2 == null) {
            supportSQLiteStatement.bindNull(3);
        } else {
            supportSQLiteStatement.bindString(3, str2);
        }
        String str3 = addressEntry.address;
        if (str3 == null) {
            supportSQLiteStatement.bindNull(4);
        } else {
            supportSQLiteStatement.bindString(4, str3);
        }
        String str4 = addressEntry.addressName;
        if (str4 == null) {
            supportSQLiteStatement.bindNull(5);
        } else {
            supportSQLiteStatement.bindString(5, str4);
        }
    }
}
