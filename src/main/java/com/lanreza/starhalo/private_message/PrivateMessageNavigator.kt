/*
 * Implements the messaging feature's ISPMessage navigation callbacks by sending each one to a host
 * screen. Notice lists open in FragmentContainerActivity, chats in PrivateMessageActivity and
 * profiles through UserProfileFragment. Links go through the web and deep-link helpers. Chat and
 * notice fragments come from the ChatArgumentsFactory service, resolved through AppJoint on each
 * call.
 */
package com.lanreza.starhalo.private_message

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.ixnobex.feature.base.host.entity.UserEntity
import com.ixnobex.feature.privatemessage.data.NoticeListType
import com.ixnobex.feature.privatemessage.data.UserInfo
import com.ixnobex.feature.ui.callback.ISPMessage
import com.ixnobex.feature.ui.chatlist.ChatArguments
import com.lanreza.starhalo.helper.DeepLinkDispatcher
import com.lanreza.starhalo.helper.WebUrlHelper
import com.lanreza.starhalo.ui.base.FragmentContainerActivity
import com.lanreza.starhalo.ui.user.UserProfileFragment
import io.github.prototypez.appjoint.AppJoint

class PrivateMessageNavigator : ISPMessage {

    override fun openNoticeList(context: Context?, type: NoticeListType, title: String, referrer: String) {
        val arguments = AppJoint.service(ChatArguments.ChatArgumentsFactory::class.java)
                .createForNotice(type, referrer)
        // The arguments object is itself the fragment.
        FragmentContainerActivity.start(context, arguments.getFragment(), title)
    }

    override fun openUserProfile(context: Context?, uid: String, referrer: String) {
        // With a null or non-Activity context nothing opens.
        if (context is Activity) {
            UserProfileFragment.open(context, uid, referrer)
        }
    }

    override fun openChat(context: Context?, chatId: String, referrer: String) {
        // A null context returns before any fragment is created, and openChatWithUser does the
        // same.
        context ?: return
        val arguments = AppJoint.service(ChatArguments.ChatArgumentsFactory::class.java)
                .createForChat(chatId, referrer)
        // FLAG_ACTIVITY_CLEAR_TOP closes activities above an existing PrivateMessageActivity in
        // the task before the new fragment is shown.
        PrivateMessageActivity.start(context, arguments.getFragment(), Intent.FLAG_ACTIVITY_CLEAR_TOP)
    }

    override fun openChatWithUser(context: Context?, userInfo: UserInfo, referrer: String) {
        context ?: return
        val arguments = AppJoint.service(ChatArguments.ChatArgumentsFactory::class.java)
                .createForUser(userInfo, referrer)
        PrivateMessageActivity.start(context, arguments.getFragment(), Intent.FLAG_ACTIVITY_CLEAR_TOP)
    }

    override fun openUserEntity(context: Context?, userEntity: UserEntity?, referrer: String) {
        userEntity ?: return
        // A null uid becomes an empty string while nickname, avatar and verified are copied as
        // they are, and the call then continues as openChatWithUser.
        val userInfo = UserInfo(userEntity.uid ?: "", userEntity.nickname, userEntity.avatar, userEntity.verified)
        openChatWithUser(context, userInfo, referrer)
    }

    override fun openLink(context: Context?, url: String?) {
        // Every web link gets the fixed referrer "tempReferer_chat".
        WebUrlHelper.openInAppPage(context, url, "tempReferer_chat");
    }

    override fun openUserCard(context: Context?, url: String) {
        // The card url is dispatched as a deep link, not opened as a web page.
        DeepLinkDispatcher.dispatchUri(context, url)
    }

}
