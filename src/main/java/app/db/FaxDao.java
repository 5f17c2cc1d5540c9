/*
 * Declares fax-job access on fax_table: two single-row inserts that differ only in conflict
 * handling, a delete by hash, a read of at most ten rows, and a row count.
 */
package app.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import app.print.model2.FaxJob;

@Dao
public abstract class FaxDao {
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    public abstract void insertIgnore(FaxJob fax);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insertReplace(FaxJob fax);

    @Query("delete from fax_table where hash = :hash")
    public abstract void deleteByHash(String hash);

    @Query("select * from fax_table limit 10")
    public abstract FaxJob[] getFaxes();

    @Query("select count(*) from fax_table")
    public abstract int count();
}
