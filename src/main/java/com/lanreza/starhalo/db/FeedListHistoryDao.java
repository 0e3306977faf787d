package com.lanreza.starhalo.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

@Dao
public interface FeedListHistoryDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertOrUpdate(FeedListHistory entity);

    /**
     * The newest page of this list older than timeIndex, or null.
     */
    @Query("SELECT * FROM FeedListHistory WHERE api_key = :apiKey AND lang = :lang AND time_index < :timeIndex ORDER BY time_index DESC LIMIT 1")
    FeedListHistory loadLastFeedHistory(String apiKey, String lang, long timeIndex);

    @Query("DELETE FROM FeedListHistory WHERE time_index < :timeIndex")
    void deleteHistoryByTimeIndex(long timeIndex);

    /**
     * Removes the pages whose JSON matches the LIKE pattern.
     */
    @Query("DELETE FROM FeedListHistory WHERE json LIKE :pattern")
    void deleteHistoryByString(String pattern);
}
