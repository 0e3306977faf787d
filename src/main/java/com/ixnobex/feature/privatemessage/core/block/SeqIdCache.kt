/*
 * Maps message sequence ids to chat ids and message ids through two LRU caches of 100 entries
 * each. On a cache miss it looks the row up in the database by sequence id and fills both caches
 * from that one row. It also holds the last sequence id in memory, storing each new value with a
 * timestamp and loading it from the database only while the field still holds -1. clear puts both
 * ids back to -1 and empties both caches.
 */
package com.ixnobex.feature.privatemessage.core.block

import android.util.LruCache
import com.ixnobex.feature.privatemessage.core.db.DbSeqId
import com.ixnobex.feature.privatemessage.core.db.MessageDataBase

object SeqIdCache {
    private val seqIdChatIdCache by lazy {
        LruCache<Long, String>(100)
    }
    private val seqIdMsgIdCache by lazy {
        LruCache<Long, Long>(100)
    }

    private var lastSeqId = -1L
    private var lastMsgId = -1L

    /**
     * A null or empty cached value counts as a miss. One query then fills both caches, but if no
     * row exists the result is "" and nothing is cached, so the next call queries again.
     */
    fun getChatId(seqId: Long): String {
        var chatId = seqIdChatIdCache.get(seqId) ?: ""
        if (chatId.isNullOrEmpty()) {
            val message = MessageDataBase.instance().messageDao().queryMessageBySeqId(seqId)
            if (message != null) {
                chatId = message.chatId
                seqIdChatIdCache.put(seqId, chatId)
                seqIdMsgIdCache.put(seqId, message.msgId)
            }
        }
        return chatId ?: ""
    }

    fun getMsgId(seqId: Long): Long {
        var msgId = seqIdMsgIdCache.get(seqId)
        // A cached 0 is treated like null and triggers a database lookup. If no row is found the
        // result is 0.
        if (msgId == null || msgId == 0L) {
            val message = MessageDataBase.instance().messageDao().queryMessageBySeqId(seqId)
            if (message != null) {
                msgId = message.msgId
                seqIdMsgIdCache.put(seqId, msgId)
                seqIdChatIdCache.put(seqId, message.chatId)
            }
        }
        return msgId ?: 0
    }

    fun putChatId(seqId: Long, chatId: String) {
        seqIdChatIdCache.put(seqId, chatId)
    }

    fun putMsgId(seqId: Long, msgId: Long) {
        seqIdMsgIdCache.put(seqId, msgId)
    }

    fun setLastSeqId(seqId: Long) {
        lastSeqId = seqId
        MessageDataBase.instance().seqIdDao().insertOrUpdate(DbSeqId(lastSeqId, System.currentTimeMillis()))
    }

    /**
     * -1 means not loaded yet. With no stored row the value becomes 0, and that stays until
     * setLastSeqId or clear.
     */
    fun getLastSeqId(): Long {
        if (lastSeqId == -1L) {
            lastSeqId = MessageDataBase.instance().seqIdDao().queryLastUpdateSeqId()?.seqId ?: 0
        }
        return lastSeqId
    }

    fun getLastMsgId(): Long {
        return lastMsgId
    }

    /**
     * Seeds lastMsgId from the last sequence id, but only while it is still -1. Before this call
     * getLastMsgId returns -1.
     */
    fun initLastMsgId() {
        if (lastMsgId == -1L) {
            lastMsgId = getLastSeqId()
        }
    }

    fun clear() {
        lastSeqId = -1L
        lastMsgId = -1L
        seqIdChatIdCache.evictAll()
        seqIdMsgIdCache.evictAll()
    }
}
