/*
 * Declares the navigation actions that message rows look up through ServiceLocator. Avatar taps
 * call openUserProfile, and web links in text call openLink. Every method accepts a nullable
 * Context.
 */
package com.ixnobex.feature.ui.callback

import android.content.Context
import com.ixnobex.feature.base.host.entity.UserEntity
import com.ixnobex.feature.privatemessage.data.NoticeListType
import com.ixnobex.feature.privatemessage.data.UserInfo

interface ISPMessage {
    fun openUserCard(context: Context?, uid: String)

    fun openUserProfile(
        context: Context?,
        uid: String,
        referrer: String
    )

    fun openChat(
        context: Context?,
        chatId: String,
        referrer: String
    )

    fun openChatWithUser(
        context: Context?,
        targetUser: UserInfo,
        referrer: String
    )

    /**
     * Unlike the other methods, url may be null; the text row only ever passes a non-null link.
     */
    fun openLink(context: Context?, url: String?)
    fun openNoticeList(
        context: Context?,
        noticeType: NoticeListType,
        pageId: String,
        referrer: String
    )

    fun openUserEntity(
        context: Context?,
        user: UserEntity?,
        referrer: String
    )
}
