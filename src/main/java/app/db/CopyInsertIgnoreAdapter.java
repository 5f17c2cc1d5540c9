/*
 * Turns a CopyJob into the 21 parameters of an insert into copy_table that is skipped when it
 * conflicts with an existing row. bind fills the placeholders in the column order written in
 * createQuery, one field per column, so adding or moving a column means changing both lists in
 * step.
 */
package app.db;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.print.model2.CopyJob;

/**
 * Room's EntityInsertionAdapter calls bind once per inserted entity on the statement built from
 * createQuery.
 */
public final class CopyInsertIgnoreAdapter extends EntityInsertionAdapter<CopyJob> {
    public CopyInsertIgnoreAdapter(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }
    @Override
    @NonNull
    public final String createQuery() {
        // Unlike the address adapters there is no nullif and no id column: the first value goes
        // into hash as given. OR IGNORE keeps the existing row untouched when the new one
        // conflicts.
        return "INSERT OR IGNORE INTO `copy_table` (`hash`,`order`,`version`,`name`,`preset`,`preset_name`,`copies`,`color`,`original_side`,`print_side`,`print_side_type`,`original_side_type`,`copy_ratio`,`stereotyped_zoom`,`copy_ratio_x`,`copy_ratio_y`,`collate`,`staple_type`,`staple_corner_type`,`drawer_type`,`select_drawer`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }
    @Override
    public final void bind(@NonNull SupportSQLiteStatement supportSQLiteStatement, CopyJob copyJob) {
        // Position 1, the hash column, takes jobId; a null jobId is bound as SQL NULL like every
        // other string here.
        String str = copyJob.jobId;
        if (str == null) {
            supportSQLiteStatement.bindNull(1);
        } else {
            supportSQLiteStatement.bindString(1, str);
        }
        // order here and preset at 5 are the only fields bound with bindLong, and they have no
        // null case.
        supportSQLiteStatement.bindLong(2, copyJob.order);
        String str2 = copyJob.version;
        if (str2 == null) {
            supportSQLiteStatement.bindNull(3);
        } else {
            supportSQLiteStatement.bindString(3, str2);
        }
        String str3 = copyJob.name;
        if (str3 == null) {
            supportSQLiteStatement.bindNull(4);
        } else {
            supportSQLiteStatement.bindString(4, str3);
        }
        supportSQLiteStatement.bindLong(5, copyJob.preset);
        String str4 = copyJob.presetName;
        if (str4 == null) {
            supportSQLiteStatement.bindNull(6);
        } else {
            supportSQLiteStatement.bindString(6, str4);
        }
        // Settings such as copies are strings bound as text, so a copies value of "2" binds '2' at
        // position 7.
        String str5 = copyJob.copies;
        if (str5 == null) {
            supportSQLiteStatement.bindNull(7);
        } else {
            supportSQLiteStatement.bindString(7, str5);
        }
        String str6 = copyJob.color;
        if (str6 == null) {
            supportSQLiteStatement.bindNull(8);
        } else {
            supportSQLiteStatement.bindString(8, str6);
        }
        // original_side at 9 through stereotyped_zoom at 14 follow the field names in order.
        String str7 = copyJob.originalSide;
        if (str7 == null) {
            supportSQLiteStatement.bindNull(9);
        } else {
            supportSQLiteStatement.bindString(9, str7);
        }
        String str8 = copyJob.printSide;
        if (str8 == null) {
            supportSQLiteStatement.bindNull(10);
        } else {
            supportSQLiteStatement.bindString(10, str8);
        }
        String str9 = copyJob.printSideType;
        if (str9 == null) {
            supportSQLiteStatement.bindNull(11);
        } else {
            supportSQLiteStatement.bindString(11, str9);
        }
        String str10 = copyJob.originalSideType;
        if (str10 == null) {
            supportSQLiteStatement.bindNull(12);
        } else {
            supportSQLiteStatement.bindString(12, str10);
        }
        String str11 = copyJob.copyRatio;
        if (str11 == null) {
            supportSQLiteStatement.bindNull(13);
        } else {
            supportSQLiteStatement.bindString(13, str11);
        }
        String str12 = copyJob.stereotypedZoom;
        if (str12 == null) {
            supportSQLiteStatement.bindNull(14);
        } else {
            supportSQLiteStatement.bindString(14, str12);
        }
        // zoomValue is written to the copy_ratio_x column at position 15.
        String str13 = copyJob.zoomValue;
        if (str13 == null) {
            supportSQLiteStatement.bindNull(15);
        } else {
            supportSQLiteStatement.bindString(15, str13);
        }
        // zoomUnit is written to the copy_ratio_y column at position 16.
        String str14 = copyJob.zoomUnit;
        if (str14 == null) {
            supportSQLiteStatement.bindNull(16);
        } else {
            supportSQLiteStatement.bindString(16, str14);
        }
        // Positions 17 to 21 cover collate, staple, drawer and select_drawer in the order listed
        // in createQuery.
        String str15 = copyJob.collate;
        if (str15 == null) {
            supportSQLiteStatement.bindNull(17);
        } else {
            supportSQLiteStatement.bindString(17, str15);
        }
        String str16 = copyJob.stapleType;
        if (str16 == null) {
            supportSQLiteStatement.bindNull(18);
        } else {
            supportSQLiteStatement.bindString(18, str16);
        }
        String str17 = copyJob.stapleCornerType;
        if (str17 == null) {
            supportSQLiteStatement.bindNull(19);
        } else {
            supportSQLiteStatement.bindString(19, str17);
        }
        String str18 = copyJob.drawerType;
        if (str18 == null) {
            supportSQLiteStatement.bindNull(20);
        } else {
            supportSQLiteStatement.bindString(20, str18);
        }
        // selectDrawer fills placeholder 21, the last one; the number of binds must stay equal to
        // the number of placeholders.
        String str19 = copyJob.selectDrawer;
        if (str19 == null) {
            supportSQLiteStatement.bindNull(21);
        } else {
            supportSQLiteStatement.bindString(21, str19);
        }
    }
}
