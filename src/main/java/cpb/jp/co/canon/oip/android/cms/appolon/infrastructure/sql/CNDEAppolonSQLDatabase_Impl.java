/*
 * Implements the app's Room database at schema version 1 with four settings tables: copy, fax,
 * send and address. createOpenHelper builds a delegate that creates, drops and validates those
 * tables, wraps it in a RoomOpenHelper together with the expected identity strings, and has the
 * configured factory build the SQLite helper. The invalidation tracker watches the same four table
 * names that the delegate creates, and clearAllTables empties all of them in a single transaction.
 * Each DAO accessor creates its implementation lazily, at most once, under the instance lock, and
 * caches it in a volatile field shared across threads.
 */
package cpb.jp.co.canon.oip.android.cms.appolon.infrastructure.sql;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.db.AddressDao;
import app.db.AddressDaoImpl;
import app.db.CopyDao;
import app.db.CopyDaoImpl;
import app.db.FaxDao;
import app.db.FaxDaoImpl;
import app.db.SendDao;
import app.db.SendTableDaoImpl;

/**
 * Table names, column names, types and nullability here must agree between createAllTables and
 * onValidateSchema, because an open fails validation on the first table whose declared columns
 * differ from what SQLite reports.
 */
public final class CNDEAppolonSQLDatabase_Impl extends CNDEAppolonSQLDatabase {
    /**
     * Each DAO field stays null until its getter is first called. volatile makes an instance
     * written under the lock visible, fully constructed, to threads that read the field on the
     * unlocked fast path.
     */
    public volatile CopyDaoImpl _copyDao;
    public volatile FaxDaoImpl _faxDao;
    public volatile SendTableDaoImpl _sendDao;
    public volatile AddressDaoImpl _addressDao;

    @Override // androidx.room.RoomDatabase
    public final SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration databaseConfiguration) {
        // A builder given a null name yields an in-memory database under SupportSQLiteOpenHelper's
        // rules, so the configuration's name decides whether data is persisted.
        SupportSQLiteOpenHelper.Configuration.Builder name = SupportSQLiteOpenHelper.Configuration.builder(databaseConfiguration.context).name(databaseConfiguration.name);
        // The 1 passed here is the schema version that RoomOpenHelper compares with the stored
        // database version to choose between creating, migrating or just opening.
        RoomOpenHelper.Delegate delegate = new RoomOpenHelper.Delegate(1) {

            @Override // androidx.room.RoomOpenHelper.Delegate
            public final void createAllTables(SupportSQLiteDatabase supportSQLiteDatabase) {
                // The copy, fax and send tables all key on the text column hash, so each hash
                // holds one row per table, and order and preset must be non-null integers. Every
                // other setting is nullable TEXT.
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `copy_table` (`hash` TEXT NOT NULL, `order` INTEGER NOT NULL, `version` TEXT, `name` TEXT, `preset` INTEGER NOT NULL, `preset_name` TEXT, `copies` TEXT, `color` TEXT, `original_side` TEXT, `print_side` TEXT, `print_side_type` TEXT, `original_side_type` TEXT, `copy_ratio` TEXT, `stereotyped_zoom` TEXT, `copy_ratio_x` TEXT, `copy_ratio_y` TEXT, `collate` TEXT, `staple_type` TEXT, `staple_corner_type` TEXT, `drawer_type` TEXT, `select_drawer` TEXT, PRIMARY KEY(`hash`))");
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `fax_table` (`hash` TEXT NOT NULL, `order` INTEGER NOT NULL, `version` TEXT, `name` TEXT, `preset` INTEGER NOT NULL, `preset_name` TEXT, `fax_number` TEXT, `address_name` TEXT, `two_side_original` TEXT, `two_side_original_type` TEXT, `document_size` TEXT, `auto_document_size` TEXT, `manual_document_size` TEXT, `resolution` TEXT, `scan_density_type` TEXT, `density_value` TEXT, PRIMARY KEY(`hash`))");
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `send_table` (`hash` TEXT NOT NULL, `order` INTEGER NOT NULL, `version` TEXT, `name` TEXT, `preset` INTEGER NOT NULL, `preset_name` TEXT, `filename` TEXT, `subject` TEXT, `body` TEXT, `color` TEXT, `two_side_original` TEXT, `two_side_original_type` TEXT, `document_size` TEXT, `auto_document_size` TEXT, `manual_document_size` TEXT, `resolution` TEXT, `file_format` TEXT, `original_images_direction` TEXT, PRIMARY KEY(`hash`))");
                // Unlike the other three tables, address rows get an AUTOINCREMENT integer id, and
                // hash is an ordinary nullable column, so the same hash can appear on many address
                // rows.
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `address_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `hash` TEXT, `address_setting` TEXT, `address` TEXT, `address_name` TEXT)");
                // The master table holds one row at the fixed id 42, and INSERT OR REPLACE
                // overwrites that row instead of adding another. Its string must stay identical to
                // the first string passed to RoomOpenHelper below, or later opens will fail the
                // identity check.
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                supportSQLiteDatabase.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'f4533b23798deb805a55382957250492')");
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public final void dropAllTables(SupportSQLiteDatabase supportSQLiteDatabase) {
                // Only the four data tables are dropped. room_master_table stays, and
                // createAllTables later rewrites its single row.
                supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `copy_table`");
                supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `fax_table`");
                supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `send_table`");
                supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `address_table`");
                // mCallbacks can be null when no callbacks were registered, so the list is checked
                // before each callback is told that a destructive migration discarded the data.
                List list = CNDEAppolonSQLDatabase_Impl.this.mCallbacks;
                if (list != null) {
                    Iterator it = CNDEAppolonSQLDatabase_Impl.this.mCallbacks.iterator();
                    while (it.hasNext()) {
                        ((RoomDatabase.Callback) it.next()).onDestructiveMigration(supportSQLiteDatabase);
                    }
                }
            }

            // Runs after createAllTables on a brand-new database and only forwards the event to
            // registered callbacks.
            @Override // androidx.room.RoomOpenHelper.Delegate
            public final void onCreate(SupportSQLiteDatabase supportSQLiteDatabase) {
                List list = CNDEAppolonSQLDatabase_Impl.this.mCallbacks;
                if (list != null) {
                    Iterator it = CNDEAppolonSQLDatabase_Impl.this.mCallbacks.iterator();
                    while (it.hasNext()) {
                        ((RoomDatabase.Callback) it.next()).onCreate(supportSQLiteDatabase);
                    }
                }
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public final void onOpen(SupportSQLiteDatabase supportSQLiteDatabase) {
                // mDatabase is assigned and the invalidation tracker initialised before any onOpen
                // callback runs, so callbacks that query or observe tables see a ready database.
                CNDEAppolonSQLDatabase_Impl.this.mDatabase = supportSQLiteDatabase;
                CNDEAppolonSQLDatabase_Impl.this.internalInitInvalidationTracker(supportSQLiteDatabase);
                List list = CNDEAppolonSQLDatabase_Impl.this.mCallbacks;
                if (list != null) {
                    Iterator it = CNDEAppolonSQLDatabase_Impl.this.mCallbacks.iterator();
                    while (it.hasNext()) {
                        ((RoomDatabase.Callback) it.next()).onOpen(supportSQLiteDatabase);
                    }
                }
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public final void onPreMigrate(SupportSQLiteDatabase supportSQLiteDatabase) {
                // Removes any full-text-search sync triggers before migrations alter tables. The
                // tables created here declare no such tables.
                DBUtil.dropFtsSyncTriggers(supportSQLiteDatabase);
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public final void onPostMigrate(SupportSQLiteDatabase supportSQLiteDatabase) {
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public final RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase supportSQLiteDatabase) {
                // The map capacity equals the number of expected columns: 21 for copy_table, then
                // 16, 18 and 5 for the other tables. Each Column gives its name, SQL type, whether
                // it is NOT NULL, and its position in the primary key, where 0 means not part of
                // the key.
                HashMap hashMap = new HashMap(21);
                // hash is NOT NULL with primary-key position 1, which matches PRIMARY KEY(`hash`)
                // in the CREATE statement.
                hashMap.put("hash", new TableInfo.Column("hash", "TEXT", true, 1, null, 1));
                hashMap.put("order", new TableInfo.Column("order", "INTEGER", true, 0, null, 1));
                hashMap.put("version", new TableInfo.Column("version", "TEXT", false, 0, null, 1));
                hashMap.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
                hashMap.put("preset", new TableInfo.Column("preset", "INTEGER", true, 0, null, 1));
                hashMap.put("preset_name", new TableInfo.Column("preset_name", "TEXT", false, 0, null, 1));
                hashMap.put("copies", new TableInfo.Column("copies", "TEXT", false, 0, null, 1));
                hashMap.put("color", new TableInfo.Column("color", "TEXT", false, 0, null, 1));
                hashMap.put("original_side", new TableInfo.Column("original_side", "TEXT", false, 0, null, 1));
                hashMap.put("print_side", new TableInfo.Column("print_side", "TEXT", false, 0, null, 1));
                hashMap.put("print_side_type", new TableInfo.Column("print_side_type", "TEXT", false, 0, null, 1));
                hashMap.put("original_side_type", new TableInfo.Column("original_side_type", "TEXT", false, 0, null, 1));
                hashMap.put("copy_ratio", new TableInfo.Column("copy_ratio", "TEXT", false, 0, null, 1));
                hashMap.put("stereotyped_zoom", new TableInfo.Column("stereotyped_zoom", "TEXT", false, 0, null, 1));
                hashMap.put("copy_ratio_x", new TableInfo.Column("copy_ratio_x", "TEXT", false, 0, null, 1));
                hashMap.put("copy_ratio_y", new TableInfo.Column("copy_ratio_y", "TEXT", false, 0, null, 1));
                hashMap.put("collate", new TableInfo.Column("collate", "TEXT", false, 0, null, 1));
                hashMap.put("staple_type", new TableInfo.Column("staple_type", "TEXT", false, 0, null, 1));
                hashMap.put("staple_corner_type", new TableInfo.Column("staple_corner_type", "TEXT", false, 0, null, 1));
                hashMap.put("drawer_type", new TableInfo.Column("drawer_type", "TEXT", false, 0, null, 1));
                hashMap.put("select_drawer", new TableInfo.Column("select_drawer", "TEXT", false, 0, null, 1));
                // The expected table declares no foreign keys and no indices, so an index added to
                // the real table outside this schema makes the comparison fail.
                TableInfo tableInfo = new TableInfo("copy_table", hashMap, new HashSet(0), new HashSet(0));
                // Reads the live column, key and index metadata from SQLite. The validation fails
                // if anything differs, for example if a column is missing or its nullability has
                // changed.
                TableInfo read = TableInfo.read(supportSQLiteDatabase, "copy_table");
                if (!tableInfo.equals(read)) {
                    // Validation stops at the first mismatching table and reports both expected
                    // and found descriptions, so later tables are not checked.
                    return new RoomOpenHelper.ValidationResult(false, "copy_table(cpb.jp.co.canon.oip.android.cms.appolon.domain.jobdata.CNDEAppolonCopyJobData).\n Expected:\n" + tableInfo + "\n Found:\n" + read);
                }
                HashMap hashMap2 = new HashMap(16);
                hashMap2.put("hash", new TableInfo.Column("hash", "TEXT", true, 1, null, 1));
                hashMap2.put("order", new TableInfo.Column("order", "INTEGER", true, 0, null, 1));
                hashMap2.put("version", new TableInfo.Column("version", "TEXT", false, 0, null, 1));
                hashMap2.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
                hashMap2.put("preset", new TableInfo.Column("preset", "INTEGER", true, 0, null, 1));
                hashMap2.put("preset_name", new TableInfo.Column("preset_name", "TEXT", false, 0, null, 1));
                hashMap2.put("fax_number", new TableInfo.Column("fax_number", "TEXT", false, 0, null, 1));
                hashMap2.put("address_name", new TableInfo.Column("address_name", "TEXT", false, 0, null, 1));
                hashMap2.put("two_side_original", new TableInfo.Column("two_side_original", "TEXT", false, 0, null, 1));
                hashMap2.put("two_side_original_type", new TableInfo.Column("two_side_original_type", "TEXT", false, 0, null, 1));
                hashMap2.put("document_size", new TableInfo.Column("document_size", "TEXT", false, 0, null, 1));
                hashMap2.put("auto_document_size", new TableInfo.Column("auto_document_size", "TEXT", false, 0, null, 1));
                hashMap2.put("manual_document_size", new TableInfo.Column("manual_document_size", "TEXT", false, 0, null, 1));
                hashMap2.put("resolution", new TableInfo.Column("resolution", "TEXT", false, 0, null, 1));
                hashMap2.put("scan_density_type", new TableInfo.Column("scan_density_type", "TEXT", false, 0, null, 1));
                hashMap2.put("density_value", new TableInfo.Column("density_value", "TEXT", false, 0, null, 1));
                TableInfo tableInfo2 = new TableInfo("fax_table", hashMap2, new HashSet(0), new HashSet(0));
                TableInfo read2 = TableInfo.read(supportSQLiteDatabase, "fax_table");
                if (!tableInfo2.equals(read2)) {
                    return new RoomOpenHelper.ValidationResult(false, "fax_table(cpb.jp.co.canon.oip.android.cms.appolon.domain.jobdata.CNDEAppolonFaxJobData).\n Expected:\n" + tableInfo2 + "\n Found:\n" + read2);
                }
                HashMap hashMap3 = new HashMap(18);
                hashMap3.put("hash", new TableInfo.Column("hash", "TEXT", true, 1, null, 1));
                hashMap3.put("order", new TableInfo.Column("order", "INTEGER", true, 0, null, 1));
                hashMap3.put("version", new TableInfo.Column("version", "TEXT", false, 0, null, 1));
                hashMap3.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
                hashMap3.put("preset", new TableInfo.Column("preset", "INTEGER", true, 0, null, 1));
                hashMap3.put("preset_name", new TableInfo.Column("preset_name", "TEXT", false, 0, null, 1));
                hashMap3.put("filename", new TableInfo.Column("filename", "TEXT", false, 0, null, 1));
                hashMap3.put("subject", new TableInfo.Column("subject", "TEXT", false, 0, null, 1));
                hashMap3.put("body", new TableInfo.Column("body", "TEXT", false, 0, null, 1));
                hashMap3.put("color", new TableInfo.Column("color", "TEXT", false, 0, null, 1));
                hashMap3.put("two_side_original", new TableInfo.Column("two_side_original", "TEXT", false, 0, null, 1));
                hashMap3.put("two_side_original_type", new TableInfo.Column("two_side_original_type", "TEXT", false, 0, null, 1));
                hashMap3.put("document_size", new TableInfo.Column("document_size", "TEXT", false, 0, null, 1));
                hashMap3.put("auto_document_size", new TableInfo.Column("auto_document_size", "TEXT", false, 0, null, 1));
                hashMap3.put("manual_document_size", new TableInfo.Column("manual_document_size", "TEXT", false, 0, null, 1));
                hashMap3.put("resolution", new TableInfo.Column("resolution", "TEXT", false, 0, null, 1));
                hashMap3.put("file_format", new TableInfo.Column("file_format", "TEXT", false, 0, null, 1));
                hashMap3.put("original_images_direction", new TableInfo.Column("original_images_direction", "TEXT", false, 0, null, 1));
                TableInfo tableInfo3 = new TableInfo("send_table", hashMap3, new HashSet(0), new HashSet(0));
                TableInfo read3 = TableInfo.read(supportSQLiteDatabase, "send_table");
                if (!tableInfo3.equals(read3)) {
                    return new RoomOpenHelper.ValidationResult(false, "send_table(cpb.jp.co.canon.oip.android.cms.appolon.domain.jobdata.CNDEAppolonSendJobData).\n Expected:\n" + tableInfo3 + "\n Found:\n" + read3);
                }
                HashMap hashMap4 = new HashMap(5);
                // id is the sole primary-key column (position 1) and, like the other key columns,
                // is NOT NULL. All remaining address columns, hash included, are nullable.
                hashMap4.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                hashMap4.put("hash", new TableInfo.Column("hash", "TEXT", false, 0, null, 1));
                hashMap4.put("address_setting", new TableInfo.Column("address_setting", "TEXT", false, 0, null, 1));
                hashMap4.put("address", new TableInfo.Column("address", "TEXT", false, 0, null, 1));
                hashMap4.put("address_name", new TableInfo.Column("address_name", "TEXT", false, 0, null, 1));
                TableInfo tableInfo4 = new TableInfo("address_table", hashMap4, new HashSet(0), new HashSet(0));
                TableInfo read4 = TableInfo.read(supportSQLiteDatabase, "address_table");
                // A true result is returned only here, after all four tables have matched in turn.
                if (tableInfo4.equals(read4)) {
                    return new RoomOpenHelper.ValidationResult(true, null);
                }
                return new RoomOpenHelper.ValidationResult(false, "address_table(cpb.jp.co.canon.oip.android.cms.appolon.domain.jobdata.CNDEAppolonAddressData).\n Expected:\n" + tableInfo4 + "\n Found:\n" + read4);
            }
        };
        // The two strings are the identity values that RoomOpenHelper checks against
        // room_master_table. They must stay in step with the string written in createAllTables.
        SupportSQLiteOpenHelper.Configuration.Builder callback = name.callback(new RoomOpenHelper(databaseConfiguration, delegate, "f4533b23798deb805a55382957250492", "f4361dd5e71c5fa37f47981757ffa239"));
        // The factory only builds the helper. The file is opened later, when a readable or
        // writable database is first requested, and only then do the delegate callbacks run.
        return databaseConfiguration.sqliteOpenHelperFactory.create(callback.build());
    }

    @Override // androidx.room.RoomDatabase
    public final InvalidationTracker createInvalidationTracker() {
        HashMap hashMap = new HashMap(0);
        // No shadow tables and no views are mapped, so the tracker observes exactly the four
        // listed tables. Writes to room_master_table are not tracked.
        return new InvalidationTracker(this, hashMap, new HashMap(0), "copy_table", "fax_table", "send_table", "address_table");
    }

    @Override // androidx.room.RoomDatabase
    public final void clearAllTables() {
        // The call fails on the main thread because the deletes and the VACUUM below do blocking
        // disk I/O.
        assertNotMainThread();
        SupportSQLiteDatabase writableDatabase = getOpenHelper().getWritableDatabase();
        try {
            // The four DELETEs commit together or not at all. If one throws, endTransaction in
            // finally rolls all of them back.
            beginTransaction();
            writableDatabase.execSQL("DELETE FROM `copy_table`");
            writableDatabase.execSQL("DELETE FROM `fax_table`");
            writableDatabase.execSQL("DELETE FROM `send_table`");
            writableDatabase.execSQL("DELETE FROM `address_table`");
            setTransactionSuccessful();
        } finally {
            endTransaction();
            // The finally block runs even after a failed delete. The FULL checkpoint writes
            // write-ahead-log content back into the main file before VACUUM rebuilds it.
            writableDatabase.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite rejects VACUUM inside a transaction, so it is skipped when this call was
            // nested in an outer transaction that is still open.
            if (!writableDatabase.inTransaction()) {
                writableDatabase.execSQL("VACUUM");
            }
        }
    }

    @Override // androidx.room.RoomDatabase
    public final Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        // Each DAO maps to an empty list, so none of them requires a type converter.
        HashMap hashMap = new HashMap();
        hashMap.put(CopyDao.class, Collections.emptyList());
        hashMap.put(FaxDao.class, Collections.emptyList());
        hashMap.put(SendDao.class, Collections.emptyList());
        hashMap.put(AddressDao.class, Collections.emptyList());
        return hashMap;
    }

    @Override // androidx.room.RoomDatabase
    public final Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        // No auto-migration specs are required. Together with the empty list below, this means the
        // database contributes no automatic migrations of its own.
        return new HashSet();
    }

    @Override // androidx.room.RoomDatabase
    public final List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        return new ArrayList();
    }

    @Override // cpb.jp.co.canon.oip.android.cms.appolon.infrastructure.sql.CNDEAppolonSQLDatabase
    public final CopyDao copyDao() {
        CopyDaoImpl copyDaoImpl;
        // Fast path: once the DAO exists, it is returned without taking the lock.
        if (this._copyDao != null) {
            return this._copyDao;
        }
        synchronized (this) {
            // The second null check under the lock stops two threads that both missed the fast
            // path from each building a CopyDaoImpl. The local variable returns the instance read
            // while the lock is held.
            if (this._copyDao == null) {
                this._copyDao = new CopyDaoImpl(this);
            }
            copyDaoImpl = this._copyDao;
        }
        return copyDaoImpl;
    }

    @Override // cpb.jp.co.canon.oip.android.cms.appolon.infrastructure.sql.CNDEAppolonSQLDatabase
    public final FaxDao faxDao() {
        FaxDaoImpl faxDaoImpl;
        // Same double-checked pattern as copyDao: an unlocked read first, then creation at most
        // once under the instance lock.
        if (this._faxDao != null) {
            return this._faxDao;
        }
        synchronized (this) {
            if (this._faxDao == null) {
                this._faxDao = new FaxDaoImpl(this);
            }
            faxDaoImpl = this._faxDao;
        }
        return faxDaoImpl;
    }

    @Override // cpb.jp.co.canon.oip.android.cms.appolon.infrastructure.sql.CNDEAppolonSQLDatabase
    public final SendDao sendDao() {
        SendTableDaoImpl sendTableDaoImpl;
        // Same double-checked pattern as copyDao, creating a SendTableDaoImpl at most once.
        if (this._sendDao != null) {
            return this._sendDao;
        }
        synchronized (this) {
            if (this._sendDao == null) {
                this._sendDao = new SendTableDaoImpl(this);
            }
            sendTableDaoImpl = this._sendDao;
        }
        return sendTableDaoImpl;
    }

    @Override // cpb.jp.co.canon.oip.android.cms.appolon.infrastructure.sql.CNDEAppolonSQLDatabase
    public final AddressDao addressDao() {
        AddressDaoImpl addressDaoImpl;
        // Same double-checked pattern as copyDao, creating an AddressDaoImpl at most once.
        if (this._addressDao != null) {
            return this._addressDao;
        }
        synchronized (this) {
            if (this._addressDao == null) {
                this._addressDao = new AddressDaoImpl(this);
            }
            addressDaoImpl = this._addressDao;
        }
        return addressDaoImpl;
    }
}
