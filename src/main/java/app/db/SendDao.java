/*
 * Declares send-job access on send_table in the same shape as the fax contract: ignoring and
 * replacing single-row inserts, a delete by hash, a read of at most ten rows, and a row count.
 */
package app.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import app.print.model2.SendJob;

@Dao
public abstract class SendDao {
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    public abstract void insertIgnore(SendJob send);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insertReplace(SendJob send);

    @Query("delete from send_table where hash = :hash")
    public abstract void deleteByHash(String hash);

    @Query("select * from send_table limit 10")
    public abstract SendJob[] getSends();

    @Query("select count(*) from send_table")
    public abstract int count();
}
