/*
 * Defines a Room migration from schema 1 to 2 for copy_table, kept in a static field next to two
 * static slots for a helper instance and the app database. The migration adds four TEXT columns,
 * then fills them and rewrites older values so that rows written under schema 1 match what schema
 * 2 expects.
 */
package app.job.dialog;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import app.version.AppVersionUtil;
import cpb.jp.co.canon.oip.android.cms.appolon.infrastructure.sql.CNDEAppolonSQLDatabase;

public final class CopyDatabaseHelper
{

	
	/**
	 * Starts as null; nothing in this class assigns it.
	 */
	public static CopyDatabaseHelper instance = null;
	public static CNDEAppolonSQLDatabase database = null;

	/**
	 * Room calls migrate when it opens a database stored at schema 1 and the target is schema 2;
	 * the ALTER statements must run before the updates that write to the new columns.
	 */
	public static final Migration copyTableMigration = new Migration(1, 2) 
    {
        @Override
        public final void migrate(SupportSQLiteDatabase supportsqlitedatabase)
        {
            
                // Added columns are nullable TEXT, so existing rows hold NULL in them until the
                // updates below run.
                supportsqlitedatabase.execSQL("ALTER TABLE copy_table ADD COLUMN copy_ratio_x TEXT");
                supportsqlitedatabase.execSQL("ALTER TABLE copy_table ADD COLUMN copy_ratio_y TEXT");
                supportsqlitedatabase.execSQL("ALTER TABLE copy_table ADD COLUMN drawer_type TEXT");
                supportsqlitedatabase.execSQL("ALTER TABLE copy_table ADD COLUMN select_drawer TEXT");
                // Only rows whose color is 'ACS_BLACK_AND_WHITE' are changed to 'ACS_GRAY_SCALE';
                // rows with any other color keep it.
                supportsqlitedatabase.execSQL("update copy_table set color = 'ACS_GRAY_SCALE' where color = 'ACS_BLACK_AND_WHITE'");
                // These updates have no WHERE clause, so every existing row gets ratio '1000' on
                // both axes, drawer type 'AUTO' and drawer 'NONE'.
                supportsqlitedatabase.execSQL("update copy_table set copy_ratio_x = '1000'");
                supportsqlitedatabase.execSQL("update copy_table set copy_ratio_y = '1000'");
                supportsqlitedatabase.execSQL("update copy_table set drawer_type = 'AUTO'");
                supportsqlitedatabase.execSQL("update copy_table set select_drawer = 'NONE'");
                // The version code is joined unquoted into the SQL; for example, code 42 gives
                // "update copy_table set version = 42" for every row.
                String s = String.valueOf(AppVersionUtil.getVersionCode());
                StringBuilder stringbuilder = new StringBuilder();
                stringbuilder.append("update copy_table set version = ");
                stringbuilder.append(s);
                supportsqlitedatabase.execSQL(stringbuilder.toString());
                stringbuilder = new StringBuilder();
                stringbuilder.append("update copy_table set version = ");
                stringbuilder.append(s);
                supportsqlitedatabase.execSQL(stringbuilder.toString());
                stringbuilder = new StringBuilder();
                stringbuilder.append("update copy_table set version = ");
                stringbuilder.append(s);
                supportsqlitedatabase.execSQL(stringbuilder.toString());
            
        }
    };
}
