/*
 * Room access for banner show records: look up one record or several by id, insert a record and
 * replace any row with the same id, and delete old rows.
 */
package com.lanreza.starhalo.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface TrendingBannerRecordDao {
    @Query("SELECT * FROM TrendingBannerRecord WHERE id = :id")
    suspend fun queryBannerRecord(id: String): TrendingBannerRecord?

    @Query("SELECT * FROM TrendingBannerRecord WHERE id IN (:ids)")
    suspend fun queryBannerRecords(ids: List<String>): List<TrendingBannerRecord>?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertOrUpdate(entry: TrendingBannerRecord)

    /**
     * Compares against the current Unix time in seconds, so update_time must be stored in seconds;
     * rows older than 30 days (2,592,000 s) are removed.
     */
    @Query("DELETE FROM TrendingBannerRecord WHERE update_time < (strftime('%s','now') - 3600 * 24 * 30)")//清除30天前的展示数据
    suspend fun deleteOverdue()
}
