/*
 * Creates the SQLite table capability, with an integer id, a version number and two blob columns.
 * On upgrade the table is dropped and built again, so upgrading discards every stored row.
 */
package app.capability;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class CapabilityDbHelper extends SQLiteOpenHelper {

	public CapabilityDbHelper(final Context context, final String name, final SQLiteDatabase.CursorFactory factory, final int version) {
		super(context, name, factory, version);
	}

	@Override public final void onCreate(SQLiteDatabase db) {
		db.execSQL(
				"CREATE TABLE " + DB_TABLE
				+ " (_id INTEGER PRIMARY KEY,"         // ID
				+ "version INTEGER,"                   // バージョン
				+ "data BLOB,"                         // データ本体
				+ "parms BLOB);"                       // 関連変数
		);
	}

	/**
	 * SQLiteOpenHelper runs this when the requested version is higher than the stored one; old
	 * rows are lost rather than migrated.
	 */
	@Override public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE);
		// This schema must stay identical to the one in onCreate, so that fresh and upgraded
		// databases match.
		db.execSQL(
				"CREATE TABLE " + DB_TABLE
				+ " (_id INTEGER PRIMARY KEY,"         // ID
				+ "version INTEGER,"                   // バージョン
				+ "data BLOB,"                         // データ本体
				+ "parms BLOB);"                       // 関連変数
		);
	}

	private static final String DB_TABLE = "capability";
}
