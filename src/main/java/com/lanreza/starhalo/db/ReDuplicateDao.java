/*
 * Room access to the table of items already shown: a batch insert that refreshes rows by itemId, a
 * purge of rows whose seconds timestamp is below a cutoff, and a paged, newest-first list of item
 * ids for one feed type.
 */
package com.lanreza.starhalo.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface ReDuplicateDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertOrUpdate(List<ReDuplicate> items);

    /**
     * Removes the rows older than time (seconds).
     */
    @Query("DELETE FROM ReDuplicate WHERE time < :time")
    void deleteHistoryByTime(int time);

    /**
     * Newest first.
     */
    @Query("SELECT itemId FROM ReDuplicate WHERE type = :type ORDER BY time DESC LIMIT :limit OFFSET :offset")
    List<String> getItemIdsByTypeAndPage(int type, int limit, int offset);
}
