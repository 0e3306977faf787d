/*
 * Describes arguments for a chat screen, which a nested factory builds for one of three targets: a
 * chat id, a notice list type or a user, each with a referrer. The companion exposes three fixed
 * key strings.
 */
package com.ixnobex.feature.ui.chatlist

import com.ixnobex.feature.base.publish.ui.FragmentProvider
import com.ixnobex.feature.privatemessage.data.NoticeListType
import com.ixnobex.feature.privatemessage.data.UserInfo

interface ChatArguments: FragmentProvider {
    companion object ChatArgumentKeys {
        val noticeTypeKey = "noticeType"
        val chatIdKey = "ChatID"
        val userInfoKey = "UserInfo"
    }

    interface ChatArgumentsFactory {
        fun createForChat(chatId: String, referrer: String): ChatArguments
        fun createForNotice(noticeType: NoticeListType, referrer: String): ChatArguments
        fun createForUser(user: UserInfo, referrer: String): ChatArguments
    }
}
