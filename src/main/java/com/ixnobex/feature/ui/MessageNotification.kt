/*
 * Posts and removes chat notifications in response to calls from NotificationPresenter, which
 * receives this object as its view when the single lazy instance is built. Each chat id maps to
 * one notification id, so a new message for a chat replaces that chat's earlier notification.
 * Posted ids are kept so onClear can cancel all of them at once. The tap intent, small icon and
 * optional custom layout come from the NotificationFactory service.
 */
package com.ixnobex.feature.ui

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import com.ixnobex.feature.base.publish.ServiceLocator
import com.ixnobex.feature.common.AppInfoProvider
import com.ixnobex.feature.privatemessage.NotificationCenter
import com.ixnobex.feature.privatemessage.NotificationPresenter
import com.ixnobex.feature.privatemessage.core.util.MsgLogger
import com.ixnobex.feature.privatemessage.data.ChatEntity
import com.ixnobex.feature.ui.callback.NotificationFactory
import java.util.Collections
import java.util.HashSet

class MessageNotification private constructor() : NotificationCenter.NotificationListener {

    private val notifyPresenter: NotificationPresenter
    private val context: Context = ServiceLocator.getService(AppInfoProvider::class.java).getContext()
    /**
     * Wrapped by synchronizedSet so that each add, isEmpty, copy and clear takes the set's lock.
     */
    private val notificationIds: MutableSet<Int> = Collections.synchronizedSet(HashSet())

    companion object {
        private val instanceLazy: Lazy<MessageNotification> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            MessageNotification()
        }

        fun getInstance(): MessageNotification {
            return instanceLazy.value
        }
    }

    init {
        notifyPresenter = NotificationPresenter.instance
        // Registration happens here, so no callbacks arrive until getInstance has been called
        // once.
        notifyPresenter.setView(this)
    }

    override fun onShow(notificationList: NotificationCenter.NotificationContent) {
        try {
            postNotification(context, notificationList)
        } catch (e: Exception) {
            MsgLogger.error("send notification error, $e")
        }

    }

    private fun postNotification(context: Context, content: NotificationCenter.NotificationContent) {
        // Request code 0 is used with FLAG_UPDATE_CURRENT: if a matching PendingIntent already
        // exists, its extras are replaced by this chat's intent extras.
        val pendingIntent = PendingIntent.getActivity(context, 0 /* Request code */,
                createChatIntent(context, content.chatId, content.chatType), PendingIntent.FLAG_UPDATE_CURRENT)
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // setOnlyAlertOnce keeps a repost to the same id from alerting again, and setDefaults(0)
        // turns off the default sound, vibration and lights.
        val builder = NotificationCompat.Builder(context, "chat")
                .setContentTitle(content.title)
                .setContentText(content.text)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(getSmallIcon())
                .setLargeIcon(content.icon)
                .setAutoCancel(true)
                .setOnlyAlertOnce(true)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setDefaults(0)
                .setContentIntent(pendingIntent)
        // createRemoteViews asserts that the bitmap is non-null, and it is reached only through
        // this check.
        if (content.bitmap != null) {
            builder.setCustomContentView(createRemoteViews(content))
        }
        val notification = builder.build()
        val notificationId = toNotificationId(content.chatId)
        // The id is recorded before notify, so onClear still tracks it if posting throws.
        notificationIds.add(notificationId)
        try {
            notificationManager.notify(notificationId, notification)
        } catch (e: Exception) {
            MsgLogger.error("show notification exception $e")
        }

    }

    private fun toNotificationId(chatId: String): Int {
        // Equal chat ids give equal hashes, which is how onCancel reaches the notification posted
        // for that chat.
        return chatId.hashCode()
    }

    private fun createChatIntent(context: Context, chatId: String, chatType: ChatEntity.ChatType): Intent {
        val intent = ServiceLocator.getService(NotificationFactory::class.java).createChatIntent(context, chatId, chatType)
        intent.action = Intent.ACTION_VIEW
        return intent
    }

    private fun getSmallIcon(): Int {
        return ServiceLocator.getService(NotificationFactory::class.java).getNotificationId()
    }

    private fun createRemoteViews(content: NotificationCenter.NotificationContent): RemoteViews {
        return ServiceLocator.getService(NotificationFactory::class.java).createNotification(context, content.title, content.text, content.bitmap!!, content.isVideo)
    }

    override fun onCancel(chatId: String) {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The id is not removed from notificationIds, so a later onClear cancels it again, which
        // does nothing for a notification that is no longer shown.
        val notificationId = toNotificationId(chatId)
        try {
            notificationManager.cancel(notificationId)
        } catch (e: Exception) {
            MsgLogger.error("clear notification exception $e")
        }

    }

    override fun onClear() {
        if (notificationIds.isEmpty()) {
            return
        }
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The ids are copied and the set emptied before cancelling, so ids that onShow adds during
        // the loop stay tracked for the next clear.
        val idArray = ArrayList<Int>()
        idArray.addAll(notificationIds)
        notificationIds.clear()
        try {
            idArray.forEach { id -> notificationManager.cancel(id) }
        } catch (e: Exception) {
            MsgLogger.error("clear all notification exception $e")
        }
    }

}
