/*
 * Declares the Room data access for stored messages. Writes replace or delete one row by its key.
 * Reads select by message or item identifier, by time window, or return the whole table or its
 * largest show_time. Two of the queries treat show_time <= 0 as a message not yet shown.
 */
package com.lanreza.starhalo.db;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface FMessageDao {

    /**
     * 主键为messageId，已存在时替换
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public void insertOrUpdate(FMessage fMessage);

    @Delete
    public void delete(FMessage fMessage);

    @Query("select * from FMessage where messageId= :msgId")
    FMessage getFMessage(String msgId);

    @Query("select COUNT(*) from FMessage where messageId= :msgId")
    int getExistsNum(String msgId);

    @Query("select max(show_time) from FMessage")
    long getMaxShowTime();

    /**
     * 获取某段时间段内的已展示message
     */
    @Query("SELECT * FROM FMessage where show_time > :todayStart and notify_time <:todayEnd")
    List<FMessage> getTodayShowedMessage(long todayStart, long todayEnd);

    /**
     * Deletes only the not-yet-shown rows of the given push type; rows already shown stay.
     */
    @Query("delete from FMessage where show_time <= 0 and push_type = :pushType")
    void deleteUnshowedMessage(String pushType);

    @Query("SELECT * FROM FMessage")
    List<FMessage> getAll();

    /**
     * Rows not yet shown whose notify_time is strictly before currentTime.
     */
    @Query("SELECT * FROM FMessage where show_time <= 0 and notify_time <:currentTime")
    List<FMessage> getShouldShowMessage(long currentTime);

    @Query("select * from FMessage where item_id= :itemId")
    List<FMessage> getFMessageByItemId(String itemId);

}
