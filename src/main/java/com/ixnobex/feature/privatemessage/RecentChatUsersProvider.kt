/*
 * Turns the private-message chat list into SortableUserInfo entries: chats of type CHAT with a
 * user and a non-empty nickname are kept, each user's profile fields are copied, and the chat time
 * becomes the sort key.
 */
package com.ixnobex.feature.privatemessage

import com.ixnobex.feature.privatemessage.core.PrivateMessageCenter
import com.ixnobex.feature.privatemessage.data.ChatEntity
import com.ixnobex.feature.publish.ISPIMRecentChatUserGetter

class RecentChatUsersProvider : ISPIMRecentChatUserGetter {
  override fun getRecentChatUsers(): MutableList<ISPIMRecentChatUserGetter.SortableUserInfo> {
    var chatList = PrivateMessageCenter.getInstance().getChatList()
    // The 100 cap is applied before filtering, so fewer than 100 users may come back even when
    // more chats exist.
    if (chatList.size > 100) {
      chatList = chatList.subList(0, 100)
    }
    return chatList.filter {
      it.chatType == ChatEntity.ChatType.CHAT && it.userInfo != null && !it.userInfo?.nickname.isNullOrEmpty()
    }.map {
      ISPIMRecentChatUserGetter.SortableUserInfo().apply {
        setSortKey(it.time)
        it.userInfo?.let { userInfo ->
          avatar = userInfo.avatar
          uid = userInfo.uid
          nickname = userInfo.nickname
          sexual = userInfo.sexual
          verified = userInfo.verified
        }
      }
    }.toMutableList()
  }
}
