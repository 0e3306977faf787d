/*
 * Room DAO for the chat table: upserts replace conflicting rows, chats page newest-first by
 * lastTime, deletes go by chatId or entity, and newMsgCount can be set per chat.
 */
package com.ixnobex.feature.privatemessage.core.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.ixnobex.feature.privatemessage.core.db.DbChat

@Dao
interface ChatDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertOrUpdate(chat: List<DbChat>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertOrUpdate(chat: DbChat)

    /**
     * Keyset paging: pass the lastTime of the oldest chat already loaded to get up to count older
     * ones; chats tied on that lastTime are skipped by the strict <.
     */
    @Query("SELECT * FROM chat WHERE lastTime < :lastTime ORDER BY lastTime DESC LIMIT :count")
    fun loadChatsByLastTime(lastTime: Long, count: Int): List<DbChat>?

    @Query("DELETE FROM chat WHERE chatId in (:chatIds)")
    fun deleteChatsByIds(chatIds: List<String>)

    @Delete
    fun deleteChats(chats: List<DbChat>)

    @Query("UPDATE chat SET newMsgCount = :newMsgCount WHERE chatId = :chatId")
    fun setMsgCount(newMsgCount: Int, chatId: String)
}
