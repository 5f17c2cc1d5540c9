/*
 * Room DAO for address_table rows, keyed by id and looked up by hash.
 */
package app.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import app.print.model2.AddressEntry;

@Dao
public abstract class AddressDao {
    /**
     * Overwrites any row whose key conflicts with the entry.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insertOrReplace(final AddressEntry entry);

    /**
     * 存在しない場合だけ登録する
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    public abstract void insertIgnore(final AddressEntry entry);

    @Query("delete from address_table where id = :id")
    public abstract void deleteById(final int id);

    /**
     * Returns all matching rows as an array, which may be empty.
     */
    @Query("select * from address_table where hash = :hash")
    public abstract AddressEntry[] findByHash(final String hash);
}
