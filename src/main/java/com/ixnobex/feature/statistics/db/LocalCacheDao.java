/*
 * Room access to the cache table: insert replaces any row with the same time index, queryFirst
 * returns the oldest row or null, and deleteBefore removes rows up to and including the given
 * index.
 */
package com.ixnobex.feature.statistics.db;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

@Dao
public interface LocalCacheDao {

    @Query("DELETE FROM LocalCache WHERE time_index <= :timeIndex")
    int deleteBefore(long timeIndex);

    @Query("SELECT * FROM LocalCache ORDER BY time_index ASC LIMIT 1")
    LocalCache queryFirst();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(LocalCache item);

    @Delete
    void delete(LocalCache item);
}
