/*
 * Wraps the MessageDataBase DAOs for messages, chats and notices. It converts entities through
 * MessageConverter before each write and after each read. Several reads turn a null DAO result
 * into an empty list. loadChats runs the chat query and its conversion, which makes more queries,
 * inside one database transaction.
 */
package com.ixnobex.feature.privatemessage.core.block

import com.ixnobex.feature.privatemessage.core.db.DbMessage
import com.ixnobex.feature.privatemessage.core.db.MessageDataBase
import com.ixnobex.feature.privatemessage.core.db.converter.MessageStatusConverter
import com.ixnobex.feature.privatemessage.core.db.converter.NoticeTypeConverter
import com.ixnobex.feature.privatemessage.data.BaseMessageEntity
import com.ixnobex.feature.privatemessage.data.ChatEntity
import com.ixnobex.feature.privatemessage.data.MessageStatus
import com.ixnobex.feature.privatemessage.data.NoticeEntity
import com.ixnobex.feature.privatemessage.data.NoticeListType
import com.ixnobex.feature.privatemessage.data.StatusEntity
import com.ixnobex.feature.privatemessage.data.getNoticeType

object MessageRepository {

    // 传给 updateRead 的状态值
    private val statusCodes = listOf(MessageStatus.Sent, MessageStatus.Received).map { MessageStatusConverter().messageStatusToInt(it) }

    fun insertMessage(message: BaseMessageEntity) {
        // insertMessage, updateMessage and saveMessage all convert the message and call the same
        // insertOrUpdate method.
        MessageDataBase.instance().messageDao().insertOrUpdate(MessageConverter.toDbMessage(message))
    }

    fun updateMessage(message: BaseMessageEntity) {
        MessageDataBase.instance().messageDao().insertOrUpdate(MessageConverter.toDbMessage(message))
    }

    fun deleteMessagesByIds(msgIds: List<Long>) {
        MessageDataBase.instance().messageDao().deleteByIds(msgIds)
    }

    // 当删除聊天的时候，删除消息和chat
    fun deleteChats(chatIds: List<String>) {
        // The chat rows are deleted first, then every message in those chats.
        MessageDataBase.instance().chatDao().deleteChatsByIds(chatIds)
        MessageDataBase.instance().messageDao().deleteByChatIds(chatIds)
    }

    fun clearUnreadCount(chatId: String) {
        // Sets the stored new-message count of that chat to 0.
        MessageDataBase.instance().chatDao().setMsgCount(0, chatId)
    }

    fun loadChats(lastTime: Long, limit: Int): List<ChatEntity> {
        var result: List<ChatEntity>? = null
        try {
            // The conversion runs inside the transaction too, so its lookups of last messages and
            // notices are part of the same transaction.
            MessageDataBase.instance().runInTransaction(Runnable {
                result = MessageDataBase.instance().chatDao()
                    .loadChatsByLastTime(lastTime, limit)
                    ?.let { MessageConverter.toChatEntities(it) }
            })
        } catch (_: Exception) {
        }
        // A null DAO result, or any exception caught above, yields an empty list.
        return result ?: emptyList()
    }

    fun loadMessages(chatId: String, lastMsgId: Long, limit: Int): List<BaseMessageEntity> {
        val listBaseMessageEntity: MutableList<BaseMessageEntity> = mutableListOf()
        MessageDataBase.instance().messageDao().queryMessages(chatId, lastMsgId, limit)?.forEach {
            listBaseMessageEntity.add(MessageConverter.toMessageEntity(it))
        }
        // Returns the DAO rows in reverse order. For example, rows returned as [30, 29, 28] come
        // back as [28, 29, 30].
        return listBaseMessageEntity.reversed()
    }

    fun loadNotices(type: NoticeListType, lastTime: Long, limit: Int): List<NoticeEntity> {
        // The list type is expanded into its notice types and converted to strings before
        // querying.
        val typeStrings = NoticeTypeConverter().noticeTypesToStrings(getNoticeType(type))
        return MessageDataBase.instance().noticeDao()
            .queryNotices(typeStrings, lastTime, limit)
            ?.map { MessageConverter.toNoticeEntity(it) } ?: emptyList()
    }

    fun saveChat(chatEntity: ChatEntity) {
        MessageDataBase.instance().chatDao().insertOrUpdate(MessageConverter.toDbChat(chat = chatEntity))
    }

    fun saveMessages(messages: List<BaseMessageEntity>) {
        MessageDataBase.instance().messageDao().insertOrUpdate(messages.map { MessageConverter.toDbMessage(it) })
    }

    fun saveNotices(noticeData: List<NoticeEntity>) {
        MessageDataBase.instance().noticeDao().insertNotices(noticeData.map { MessageConverter.toDbNotice(it) })
    }

    fun saveMessage(message: BaseMessageEntity) {
        MessageDataBase.instance().messageDao().insertOrUpdate(MessageConverter.toDbMessage(message))
    }

    /**
     * Returns the Int from the DAO call. Read calls updateRead with the Sent and Received codes,
     * Deleted deletes that one msgId, and every other status updates it in place.
     */
    fun applyStatus(statusEntity: StatusEntity): Int {
        return when (statusEntity.status) {
            MessageStatus.Read -> MessageDataBase.instance().messageDao()
                .updateRead(statusEntity.status, statusEntity.chatId, statusEntity.msgId, statusEntity.to, statusCodes)
            MessageStatus.Deleted -> MessageDataBase.instance().messageDao()
                .deleteByIds(listOf(statusEntity.msgId))
            else -> MessageDataBase.instance().messageDao()
                .updateMsgStatusByMsgId(statusEntity.msgId, statusEntity.status)
        }
    }

    fun loadLatestMessage(chatId: String): BaseMessageEntity? {
        // Asks for one message with Long.MAX_VALUE as lastMsgId. Reversing a single row changes
        // nothing, and an empty chat gives null.
        return loadMessages(chatId, Long.MAX_VALUE, 1).firstOrNull()
    }

    fun loadLastMessage(chatId: String): BaseMessageEntity? {
        // Passes the current uid to the DAO as a filter, and converts the single row if one comes
        // back.
        return MessageDataBase.instance().messageDao()
            .queryLastMessagesByFilterUid(
                chatId,
                UserModel.getCurrentUid()
            )?.let { MessageConverter.toMessageEntity(it) }
    }

    fun queryMessagesBySeqIds(seqIds: List<Long>): Array<DbMessage>? {
        // Returns the raw DbMessage rows without converting them to entities.
        return MessageDataBase.instance().messageDao().queryMessageBySeqIds(seqIds)

    }

    // 从db中加载指定状态的消息
    fun loadMessagesByStatus(limit: Int, status: List<MessageStatus>): List<BaseMessageEntity>? {
        // Statuses are converted to ints with MessageStatusConverter.converter. A null DAO result
        // stays null here instead of becoming an empty list.
        return MessageDataBase.instance().messageDao().queryMessage(limit, status.map {
            MessageStatusConverter.converter.messageStatusToInt(
                it
            )
        })?.map { MessageConverter.toMessageEntity(it) }
    }
}
