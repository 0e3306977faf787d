/*
 * Builds what a chat push notification needs: the tap Intent that opens HomeActivity, with a deep
 * link when an item id is given, and a RemoteViews layout with title, text, image and a play
 * marker. The messaging feature calls both through its NotificationFactory interface, imported
 * here as NotificationCreator.
 */
package com.lanreza.starhalo.private_message

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.widget.RemoteViews
import com.ixnobex.feature.privatemessage.data.ChatEntity
import com.ixnobex.feature.ui.callback.NotificationFactory as NotificationCreator
import com.lanreza.starhalo.R
import com.lanreza.starhalo.helper.DispatchEventParser
import com.lanreza.starhalo.service.MyFirebaseMessagingService
import com.lanreza.starhalo.ui.home.HomeActivity

class NotificationFactory : NotificationCreator {

    override fun createChatIntent(
        context: Context,
        itemId: String,
        chatType: ChatEntity.ChatType
    ): Intent {
        val intent = Intent(context, HomeActivity::class.java)
        // FLAG_ACTIVITY_NEW_TASK lets this Intent start HomeActivity from a Context that is not an
        // Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // With an empty itemId no data Uri is set, so HomeActivity opens without a deep link.
        if (!TextUtils.isEmpty(itemId)) {
            val deepLinkUri: String
            // Only ChatType.CHAT builds a chat link; every other chat type gets a notice link, and
            // both carry the source "message" and the current push type.
            deepLinkUri = if (ChatEntity.ChatType.CHAT == chatType) {
                DispatchEventParser.buildChatDeepLink(itemId, "message", MyFirebaseMessagingService.getPushType())
            } else {
                DispatchEventParser.buildNoticeDeepLink(itemId, "message", MyFirebaseMessagingService.getPushType())
            }
            intent.data = Uri.parse(deepLinkUri)
        }
        return intent
    }

    override fun createNotification(
        context: Context,
        title: String,
        text: String,
        bitmap: Bitmap,
        isVideo: Boolean
    ): RemoteViews {
        val remoteViews = RemoteViews(context.packageName, R.layout.remote_layout)
        remoteViews.setTextViewText(R.id.title, title)
        remoteViews.setTextViewText(R.id.text, text)
        remoteViews.setImageViewBitmap(R.id.image, bitmap)
        // Video items show the play view; all others use GONE so it takes no room in the layout.
        if (isVideo) {
            remoteViews.setViewVisibility(R.id.play, View.VISIBLE)
        } else {
            remoteViews.setViewVisibility(R.id.play, View.GONE)
        }
        return remoteViews
    }

    override fun getNotificationId(): Int {
        return R.drawable.notification
    }
}
