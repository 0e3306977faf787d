/*
 * Creates chat destination fragments, each with an arguments bundle that is filled before the
 * fragment is returned. Notice lists open a NoticeListFragment, while both the user entry and the
 * chat-id entry open a MessageFragment. The two MessageFragment paths differ only in which key the
 * bundle carries.
 */
package com.ixnobex.feature.ui

import android.os.Bundle
import com.ixnobex.feature.base.publish.ui.PageTrackFragment
import com.ixnobex.feature.privatemessage.data.NoticeListType
import com.ixnobex.feature.privatemessage.data.UserInfo
import com.ixnobex.feature.ui.chatlist.ChatArguments

class ChatPageFactoryImpl : ChatArguments.ChatArgumentsFactory {

    /**
     * Each factory stores the referer plus exactly one payload under a ChatArguments key,
     * so the receiving fragment reads it with the same key.
     */
    override fun createForNotice(noticeListType: NoticeListType, prePageReferer: String): ChatArguments {
        // The notice type is stored as a Parcelable, so NoticeListType must stay Parcelable.
        return NoticeListFragment().apply {
            arguments = Bundle().also {
                PageTrackFragment.setPrePageReferer(it, prePageReferer)
                it.putParcelable(ChatArguments.noticeTypeKey, noticeListType)
            }
        }
    }

    /**
     * Stores the whole UserInfo; no chat id is put in the bundle.
     */
    override fun createForUser(userInfo: UserInfo, prePageReferer: String): ChatArguments {
        return MessageFragment().apply {
            arguments = Bundle().also {
                PageTrackFragment.setPrePageReferer(it, prePageReferer)
                it.putParcelable(ChatArguments.userInfoKey, userInfo)
            }
        }
    }

    /**
     * Same fragment type as createForUser, but only a chat id string is stored and no UserInfo.
     */
    override fun createForChat(chatId: String, prePageReferer: String): ChatArguments {
        return MessageFragment().apply {
            arguments = Bundle().also {
                PageTrackFragment.setPrePageReferer(it, prePageReferer)
                it.putString(ChatArguments.chatIdKey, chatId)
            }
        }
    }
}
