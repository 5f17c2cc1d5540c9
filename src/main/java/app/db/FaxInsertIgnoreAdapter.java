/*
 * Writes one FaxJob into fax_table with INSERT OR IGNORE. When the new row would break a
 * uniqueness or primary-key constraint, SQLite skips it and keeps the existing row. The base
 * adapter's insert compiles the SQL from createQuery, calls bind to fill the placeholders, then
 * executes the statement. FaxDaoImpl.insertIgnore wraps that call in a transaction.
 */
package app.db;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.print.model2.FaxJob;

public final class FaxInsertIgnoreAdapter extends EntityInsertionAdapter<FaxJob> {
    public FaxInsertIgnoreAdapter(final RoomDatabase database) {
        super(database);
    }

    @Override
    @NonNull
    public final String createQuery() {
        // Sixteen columns and sixteen placeholders. Column order fixes the bind indexes, so adding
        // a column means changing this list and bind together.
        return "INSERT OR IGNORE INTO `fax_table` (`hash`,`order`,`version`,`name`,`preset`,`preset_name`,`fax_number`,`address_name`,`two_side_original`,`two_side_original_type`,`document_size`,`auto_document_size`,`manual_document_size`,`resolution`,`scan_density_type`,`density_value`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    /**
     * Fills parameters 1 to 16 in column order; for example, densityValue is the sixteenth column
     * and goes to index 16.
     */
    @Override
    public final void bind(@NonNull final SupportSQLiteStatement statement, final FaxJob fax) {
        // jobId fills the hash column. Each nullable string binds NULL when absent, instead of
        // calling bindString.
        if (fax.jobId == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, fax.jobId);
        }
        // order and preset are primitive ints widened for bindLong, so they are always bound as
        // numbers, never NULL.
        statement.bindLong(2, fax.order);
        if (fax.version == null) {
            statement.bindNull(3);
        } else {
            statement.bindString(3, fax.version);
        }
        if (fax.name == null) {
            statement.bindNull(4);
        } else {
            statement.bindString(4, fax.name);
        }
        statement.bindLong(5, fax.preset);
        if (fax.presetName == null) {
            statement.bindNull(6);
        } else {
            statement.bindString(6, fax.presetName);
        }
        if (fax.faxNumber == null) {
            statement.bindNull(7);
        } else {
            statement.bindString(7, fax.faxNumber);
        }
        if (fax.addressName == null) {
            statement.bindNull(8);
        } else {
            statement.bindString(8, fax.addressName);
        }
        if (fax.twoSideOriginal == null) {
            statement.bindNull(9);
        } else {
            statement.bindString(9, fax.twoSideOriginal);
        }
        if (fax.twoSideOriginalType == null) {
            statement.bindNull(10);
        } else {
            statement.bindString(10, fax.twoSideOriginalType);
        }
        if (fax.documentSize == null) {
            statement.bindNull(11);
        } else {
            statement.bindString(11, fax.documentSize);
        }
        if (fax.autoDocumentSize == null) {
            statement.bindNull(12);
        } else {
            statement.bindString(12, fax.autoDocumentSize);
        }
        if (fax.manualDocumentSize == null) {
            statement.bindNull(13);
        } else {
            statement.bindString(13, fax.manualDocumentSize);
        }
        if (fax.resolution == null) {
            statement.bindNull(14);
        } else {
            statement.bindString(14, fax.resolution);
        }
        if (fax.scanDensityType == null) {
            statement.bindNull(15);
        } else {
            statement.bindString(15, fax.scanDensityType);
        }
        if (fax.densityValue == null) {
            statement.bindNull(16);
        } else {
            statement.bindString(16, fax.densityValue);
        }
    }
}
