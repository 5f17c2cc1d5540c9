/*
 * Declares the Room database holding the copy, fax, send and address-entry tables, with one DAO
 * accessor per entity for querying them.
 */
package cpb.jp.co.canon.oip.android.cms.appolon.infrastructure.sql;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import app.print.model2.AddressEntry;
import app.print.model2.CopyJob;
import app.print.model2.FaxJob;
import app.print.model2.SendJob;

import app.db.AddressDao;
import app.db.CopyDao;
import app.db.FaxDao;
import app.db.SendDao;

/**
 * Room generates the concrete class and DAOs; changing these entities needs a higher version.
 */
@Database(entities = {CopyJob.class, FaxJob.class, SendJob.class, AddressEntry.class}, version = 1, exportSchema = false)
public abstract class CNDEAppolonSQLDatabase extends RoomDatabase {
    public abstract CopyDao copyDao();
    public abstract FaxDao faxDao();
    public abstract SendDao sendDao();
    public abstract AddressDao addressDao();
}
