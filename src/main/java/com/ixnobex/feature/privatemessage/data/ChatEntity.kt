/*
 * One chat list entry, either a user chat or a notice group, tracking its last message or notice,
 * unread count and time, identified only by chatId.
 */
package com.ixnobex.feature.privatemessage.data

import com.ixnobex.feature.privatemessage.core.block.MessageIds

class ChatEntity(
        val chatId: String,
        val chatType: ChatType = ChatType.CHAT,
        var userInfo: UserInfo?
) {
    var lastMessage: BaseMessageEntity? = null
    var lastNotice: NoticeEntity? = null

    var newMsgCount: Int = 0
    var time: Long = 0

    var noticeType: NoticeListType? = null

    /**
     * Builds a notice-group entry whose chatId is derived from the list type and whose userInfo is
     * null.
     */
    constructor(type: NoticeListType) : this(MessageIds.noticeListTypeName(type), ChatType.NOTICE, null) {
        noticeType = type
    }

    override fun hashCode(): Int {
        return chatId.hashCode()
    }

    /**
     * Compares hash codes, so any non-null object whose hashCode equals the chatId hash counts as
     * equal.
     */
    override fun equals(other: Any?): Boolean {
        return if (other == null) {
            super.equals(other)
        } else {
            other.hashCode() == hashCode()
        }
    }

    override fun toString(): String {
        return "{$chatId,${chatType.name},$time}"
    }

    enum class ChatType(val typeInt: Int) {
        CHAT(0), NOTICE(1)
    }

}
