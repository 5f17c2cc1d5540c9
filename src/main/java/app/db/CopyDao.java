/*
 * Room DAO for copy_table: inserts under two conflict policies, a capped read, a delete by hash
 * and a row count.
 */
package app.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import app.print.model2.CopyJob;

/**
 * findFirst10 sets no ORDER BY, so which rows fill its ten slots is left to SQLite.
 */
@Dao
public abstract class CopyDao {
    /**
     * エントリを挿入する。既に存在する場合は置き換える
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insertOrReplace(final CopyJob entry);

    /**
     * エントリを挿入する。既に存在する場合は何もしない
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    public abstract void insertIgnore(final CopyJob entry);

    /**
     * 最大10件を取得する
     */
    @Query("select * from copy_table limit 10")
    public abstract CopyJob[] findFirst10();

    /**
     * hashに該当する行を削除する
     */
    @Query("delete from copy_table where hash = :hash")
    public abstract void deleteByHash(final String hash);

    /**
     * Returns how many rows copy_table holds, 0 when it is empty.
     */
    @Query("select count(*) from copy_table")
    public abstract int count2();
}
