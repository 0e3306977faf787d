/*
 * Room access to recent users: insertOrUpdate replaces the row with the same uid, delete removes
 * by uid, and loadRecentUser returns at most count rows, newest time first.
 */
package com.lanreza.starhalo.db;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface RecentUserDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertOrUpdate(RecentUser user);

    @Delete
    void delete(RecentUser user);

    @Query("SELECT * FROM RecentUser ORDER BY time DESC LIMIT :count")
    List<RecentUser> loadRecentUser(int count);
}
