/*
 * Room queries for favourites: add or replace by item id, delete, look up one item, and page
 * through or count one tab.
 */
package com.lanreza.starhalo.db;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface FeedFavoriteDao {

    /**
     * REPLACE overwrites a row with the same itemId, which updates its type and time.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertOrUpdate(FeedFavorite favorite);

    @Delete
    void delete(FeedFavorite favorite);

    @Query("SELECT * FROM FeedFavorite WHERE itemId = :itemId")
    FeedFavorite getFavoriteByItemId(String itemId);

    /**
     * Newest first.
     */
    @Query("SELECT * FROM FeedFavorite WHERE type = :type ORDER BY time DESC LIMIT :limit OFFSET :offset")
    List<FeedFavorite> getAllByTypeAndPage(int type, int limit, int offset);

    @Query("SELECT COUNT(*) FROM FeedFavorite WHERE type = :type")
    int getCountByType(int type);
}
