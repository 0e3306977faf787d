/*
 * Abstract base for chat messages holding sender, receiver, type, ids, timestamp and delivery
 * status, with a change flag and msgId-based identity.
 */
package com.ixnobex.feature.privatemessage.data

abstract class BaseMessageEntity(fromUser: UserInfo, toUser: UserInfo, msgType: MessageType) {

    var msgId: Long = 0
    var seqId: Long = 0
        set(value) {
            field = value
            isChange = true
        }
    var sourceId: Long = 0

    var time: Long = 0
        set(value) {
            field = value
            isChange = true
        }

    var from: UserInfo = fromUser
    var to: UserInfo = toUser
    val type: MessageType = msgType
    var status: MessageStatus = MessageStatus.Sent
        set(value) {
            field = value
            isChange = true
        }

    var chatId: String = ""
    var isFcmNotified: Boolean = false
    /**
     * Set to true only by the seqId, time and status setters; nothing here resets it.
     */
    var isChange: Boolean = false

    override fun hashCode(): Int {
        return msgId.hashCode()
    }

    /**
     * Messages with the same msgId are equal, so all still at the default 0 match each other.
     */
    override fun equals(other: Any?): Boolean {
        if (other is BaseMessageEntity) {
            return other.msgId == msgId
        } else {
            return super.equals(other)
        }
    }
}
