/*
 * Opens an SQLite database only to remove its capability table. Creating the database adds
 * nothing, and an upgrade drops the table if it exists.
 */
package app.capability;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class LegacyCapabilityDbHelper extends SQLiteOpenHelper {

	public LegacyCapabilityDbHelper(final Context context, final String name, final SQLiteDatabase.CursorFactory factory, final int version) {
		super(context, name, factory, version);
	}

	/**
	 * A newly created database is left without tables.
	 */
	@Override public final void onCreate(final SQLiteDatabase db) {
		// nop
	}

	@Override public final void onUpgrade(final SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE);
	}

	private static final String DB_TABLE = "capability";
}
