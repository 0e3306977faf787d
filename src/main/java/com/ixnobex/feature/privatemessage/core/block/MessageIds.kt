/*
 * Issues locally increasing ids and builds small key and name strings for the message feature.
 * nextMsgId seeds itself once from the largest msgId and notice localId in the database, then
 * increments under the object's lock. reset clears that state, so the next call reads the database
 * again.
 */
package com.ixnobex.feature.privatemessage.core.block

import com.ixnobex.feature.privatemessage.core.db.MessageDataBase
import com.ixnobex.feature.privatemessage.data.BaseMessageEntity
import com.ixnobex.feature.privatemessage.data.NoticeListType
import com.ixnobex.feature.privatemessage.data.NoticeType
import com.ixnobex.feature.privatemessage.data.getNoticeListType
import com.ixnobex.feature.privatemessage.proto.ImMsg

object MessageIds {

    /**
     * Holds the last id handed out. It only has meaning once initialized is true.
     */
    private var lastId = 0L
    private var initialized = false

    @Synchronized
    fun nextMsgId(): Long {
        // 用数据库最大 id 初始化，保证重启后单调递增
        if (!initialized) {
            // A null result counts as 0, so an empty database starts at 1. For example, a max
            // msgId of 40 and a max localId of 55 make the first id 56.
            val maxMsgId = MessageDataBase.instance().messageDao().queryMaxMsgId()?.msgId ?: 0L
            val maxNoticeId = MessageDataBase.instance().noticeDao().queryMaxNoticeId()?.localId ?: 0L
            lastId = maxOf(maxMsgId, maxNoticeId)
            initialized = true
        }
        lastId += 1
        return lastId
    }

    /**
     * Not synchronized. The next nextMsgId call reseeds from the database.
     */
    fun reset() {
        initialized = false
        lastId = 0L
    }

    fun getPeerUid(messageHeader: ImMsg.MessageHeader): String {
        // If the current user sent the message, the peer is the recipient. Otherwise the peer is
        // the sender.
        return if (UserModel.isCurrentUser(uid = messageHeader.from)) {
            messageHeader.to
        } else {
            messageHeader.from
        }
    }

    /**
     * Gives the name of the list type that this notice type maps to.
     */
    fun noticeTypeName(noticeType: NoticeType) = getNoticeListType(noticeType).name

    fun noticeListTypeName(noticeType: NoticeListType) = noticeType.name

    fun messageKey(message: BaseMessageEntity): String {
        return joinIds(emptyList())
    }

    /**
     * Sorting first makes the key independent of input order. For example, ["b","a"] and ["a","b"]
     * both give "ab", since no separator is used.
     */
    fun joinIds(ids: List<String>): String = ids.sorted().joinToString("")

    fun chatIdKey(chatId: String): String = chatId

    fun uidKey(uid: String): String = uid
}
