/*
 * Declares how a chat notification is assembled: an Intent aimed at one chat by id and type,
 * RemoteViews built from title, text, bitmap and a video flag, and an id.
 */
package com.ixnobex.feature.ui.callback

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.widget.RemoteViews
import com.ixnobex.feature.privatemessage.data.ChatEntity

interface NotificationFactory {

    fun createChatIntent(
        context: Context,
        chatId: String,
        chatType: ChatEntity.ChatType
            ): Intent

    fun createNotification(
        context: Context,
        title: String,
        text: String,
        bitmap: Bitmap,
        isVideo: Boolean
            ): RemoteViews

    fun getNotificationId(): Int

}
