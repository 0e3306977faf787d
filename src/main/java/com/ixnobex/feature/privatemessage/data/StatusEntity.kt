/*
 * Builds client-side status records for three actions: marking notices read, deleting one message,
 * and deleting a whole chat. It can also recognise a chat deletion again later. Each factory sets
 * `from` to the current uid and encodes the action in `to`, `status` and the two id fields. It
 * then assigns a fresh `msgId` from `MessageIds` and a `MessageGroup`. Callers test a record with
 * `isChatDeleteStatus` before extracting the chat id with `parseDeleteChatId`. Equality and
 * hashing cover only the constructor values, so the mutable fields set afterwards never tell two
 * records apart.
 */
package com.ixnobex.feature.privatemessage.data

import com.ixnobex.feature.privatemessage.core.block.MessageIds
import com.ixnobex.feature.privatemessage.core.block.UserModel

//消息状态变化或通知已读，客户端内部使用
data class StatusEntity(
    //如果是发送的消息状态变化，为自己uid
    //如果是通知已读，为自己uid
    val from: String,
    //如果是发送的消息状态变化，为和谁聊天
    //如果是通知已读或删除消息，为常量
    //如果是删除聊天，为前缀加会话id
    val to: String,
    //消息本地id或者通知id
    val msgSourceId: Long,
    //如果是发送的消息，服务器收到后返回的seqid，否则假id
    //如果是通知已读，为通知最后一条的seqid，否则假id
    val msgTargetId: Long,
    //已读或未读状态or删除消息or删除聊天
    val status: MessageStatus
) {
    /**
     * Every factory sets this through `MessageIds.nextMsgId()`. It is left out of `equals`,
     * `hashCode` and `toString`.
     */
    var msgId = 0L // 消息id
    
    var seqId = 0L
    var chatId = "" // 会话id

    var group = MessageGroup.Unknown

    companion object {
        /**
         * The notice-read and message-delete targets hold the same value, so `to` alone cannot
         * tell those two records apart; `status` (Read vs Deleted) does.
         */
        private const val NOTICE_READ_TO_ID = "9999999999"
        private const val MESSAGE_DELETE_TO_ID = "9999999999"
        private const val CHAT_DELETE_PREFIX = "chat_delete:"

        //通知我读
        fun createNoticeReadStatus(noticeEntity: NoticeEntity, type: NoticeListType): StatusEntity {
            return StatusEntity(
                UserModel.getCurrentUid(),
                NOTICE_READ_TO_ID,
                0,
                noticeEntity.seqId,
                MessageStatus.Read
            ).apply {
                msgId = MessageIds.nextMsgId()
                // The group comes from the notice list type instead of being fixed to IM as in the
                // delete factories.
                group = getMessageGroup(type)
            }
        }

        //我删除消息
        fun createMessageDeleteStatus(messageEntity: BaseMessageEntity): StatusEntity {
            return StatusEntity(
                UserModel.getCurrentUid(),
                MESSAGE_DELETE_TO_ID,
                messageEntity.sourceId,
                messageEntity.seqId,
                MessageStatus.Deleted
            ).apply {
                msgId = MessageIds.nextMsgId()
                group = MessageGroup.IM
            }
        }

        //我删除聊天
        fun createChatDeleteStatus(chatId: String): StatusEntity {
            // The chat id travels inside `to` behind the prefix, so chat id "42" gives
            // "chat_delete:42"; both id fields are 0.
            return StatusEntity(
                UserModel.getCurrentUid(),
                CHAT_DELETE_PREFIX + chatId,
                0,
                0,
                MessageStatus.Deleted
            ).apply {
                msgId = MessageIds.nextMsgId()
                group = MessageGroup.IM
            }
        }

        /**
         * This is true only for Deleted records whose `to` starts with the prefix, so
         * message-delete records with the constant target never match.
         */
        fun isChatDeleteStatus(statusEntity: StatusEntity): Boolean {
            return statusEntity.status == MessageStatus.Deleted
                    && statusEntity.to.startsWith(CHAT_DELETE_PREFIX)
        }

        /**
         * Call this only after `isChatDeleteStatus` returns true; "chat_delete:42" yields "42".
         */
        fun parseDeleteChatId(statusEntity: StatusEntity): String {
            return statusEntity.to.replace(CHAT_DELETE_PREFIX,"")
        }
    }

    override fun toString(): String {
        return "StatusEntity(from=$from, to=$to, seqId=$seqId, " +
                "msgSourceId=$msgSourceId, msgTargetId=$msgTargetId, status=$status, chatId=$chatId)"
    }

    /**
     * Only the five constructor values are compared; `msgId`, `seqId`, `chatId` and `group` are
     * ignored, consistent with `hashCode`.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is StatusEntity) return false

        if (from != other.from) return false
        if (to != other.to) return false
        if (msgSourceId != other.msgSourceId) return false
        if (msgTargetId != other.msgTargetId) return false
        if (status != other.status) return false

        return true
    }

    override fun hashCode(): Int {
        var result = from.hashCode()
        result = 31 * result + to.hashCode()
        result = 31 * result + msgSourceId.hashCode()
        result = 31 * result + msgTargetId.hashCode()
        result = 31 * result + status.hashCode()
        return result
    }


}
