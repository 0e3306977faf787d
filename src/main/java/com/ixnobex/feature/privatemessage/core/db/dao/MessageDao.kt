/*
 * Room DAO for local messages, keyed by msgId and also looked up by seqId. MessageStatusConverter
 * is registered for the whole class, but updateRead and queryMessage take raw status ints, so
 * callers convert those lists themselves.
 */
package com.ixnobex.feature.privatemessage.core.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.TypeConverters
import com.ixnobex.feature.privatemessage.core.db.DbMessage
import com.ixnobex.feature.privatemessage.core.db.converter.MessageStatusConverter
import com.ixnobex.feature.privatemessage.data.MessageStatus

@Dao
@TypeConverters(MessageStatusConverter::class)
abstract class MessageDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertOrUpdate(messages: List<DbMessage>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertOrUpdate(message: DbMessage)

    /**
     * Returns up to count messages in the chat with msgId strictly below the given one, newest
     * first; passing the smallest msgId loaded fetches the next older page.
     */
    @Query("SELECT * FROM message WHERE msgId < :msgId AND chatId = :chatId ORDER BY msgId DESC LIMIT :count")
    abstract fun queryMessages(chatId: String, msgId: Long, count: Int): Array<DbMessage>?

    @Query(
        "SELECT * FROM message WHERE msgId < ${Long.MAX_VALUE} AND chatId = :chatId AND fromUid != :filterUid ORDER BY msgId DESC LIMIT 1"
    )
    /**
     * Returns the newest message in the chat not sent by filterUid; the Long.MAX_VALUE bound only
     * excludes a row whose msgId equals it.
     */
    abstract fun queryLastMessagesByFilterUid(chatId: String, filterUid: String): DbMessage?

    @Query("SELECT * FROM message WHERE msgId in (:msgIds)")
    abstract fun queryMessageByMsgIds(msgIds: List<Long>): Array<DbMessage>?

    @Query("SELECT * FROM message WHERE msgId = :msgId")
    abstract fun queryMessageByMsgId(msgId: Long): DbMessage?

    @Query("SELECT * FROM message WHERE seqId = :seqId")
    abstract fun queryMessageBySeqId(seqId: Long): DbMessage?

    @Query("SELECT * FROM message WHERE seqId in (:seqIds)")
    abstract fun queryMessageBySeqIds(seqIds: List<Long>): Array<DbMessage>?

    @Query("DELETE FROM message WHERE chatId in (:chatIds)")
    abstract fun deleteByChatIds(chatIds: List<String>)

    @Delete
    abstract fun delete(messages: List<DbMessage>)

    /**
     * Returns the whole newest row, or null when the table is empty.
     */
    @Query("SELECT * FROM message ORDER BY msgId DESC LIMIT 1")
    abstract fun queryMaxMsgId(): DbMessage?

    @Query("DELETE FROM message WHERE msgId in (:msgIds)")
    abstract fun deleteByIds(msgIds: List<Long>): Int

    @Query("UPDATE message SET status = :status WHERE msgId = :msgId")
    abstract fun updateMsgStatusByMsgId(msgId: Long, status: MessageStatus): Int

    /**
     * update local database read status
     */
    @Query(
        "UPDATE message SET status = :status WHERE " +
            "chatId = :chatId AND msgId <= :msgId AND fromUid = :fromUid AND " +
            "status in (:conditions)"
    )
    /**
     * Only rows from fromUid at or below msgId whose current status int is listed in conditions
     * change; returns the number updated.
     */
    abstract fun updateRead(
        status: MessageStatus,
        chatId: String,
        msgId: Long,
        fromUid: String,
        conditions: List<Int>
    ): Int

    @Query(
        "SELECT * FROM message WHERE status in (:status_conditions) ORDER BY msgId ASC LIMIT :count"
    )
    /**
     * Scans all chats oldest-first for messages whose status int is listed, capped at count.
     */
    abstract fun queryMessage(count: Int, status_conditions: List<Int>): Array<DbMessage>?
}
