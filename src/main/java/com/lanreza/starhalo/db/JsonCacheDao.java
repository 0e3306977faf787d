/*
 * Room access to JsonCache rows by their int key: insertOrUpdate replaces any row with the same
 * keyHashCode, delete removes by that key, and loadBykeyHashCode returns the row or null.
 */
package com.lanreza.starhalo.db;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

@Dao
public interface JsonCacheDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertOrUpdate(JsonCache entity);

    @Delete
    void delete(JsonCache entity);

    @Query("SELECT * FROM JsonCache WHERE keyHashCode = :keyHashCode")
    JsonCache loadBykeyHashCode(int keyHashCode);
}
