/*
 * Turns private-message and notice events from PrivateMessageCenter into notification contents and
 * hands them to one registered listener. Messages from a first load are held per chat until
 * onStart flushes them, while later loads are filtered and shown at once. Filtering skips the chat
 * set through setChatId, messages sent by the current user, and items already marked as
 * FCM-notified. A message whose sender has no user info yet waits in a buffer keyed by sender uid
 * until UserModel reports that user as updated. Each content is built in a coroutine on the main
 * dispatcher, which first suspends to load any bitmap and then calls onShow.
 */
package com.ixnobex.feature.privatemessage

import android.content.Context
import android.graphics.Bitmap
import com.ixnobex.feature.base.publish.ServiceLocator
import com.ixnobex.feature.common.AppInfoProvider
import com.ixnobex.feature.privatemessage.core.PrivateMessageCallbacks
import com.ixnobex.feature.privatemessage.core.PrivateMessageCenter
import com.ixnobex.feature.privatemessage.core.block.SeqIdCache
import com.ixnobex.feature.privatemessage.core.block.UserModel
import com.ixnobex.feature.privatemessage.core.util.MsgLogger
import com.ixnobex.feature.privatemessage.data.BaseMessageEntity
import com.ixnobex.feature.privatemessage.data.ChatEntity
import com.ixnobex.feature.privatemessage.data.MessageType
import com.ixnobex.feature.privatemessage.data.NoticeEntity
import com.ixnobex.feature.privatemessage.data.NoticeType
import com.ixnobex.feature.privatemessage.data.UserInfo
import com.ixnobex.feature.privatemessage.data.msg.TextMessageEntity
import com.ixnobex.library.base.imageloader.ImageLoadCallback
import com.ixnobex.library.base.imageloader.ImageLoaderHolder
import com.ixnobex.library.base.imageloader.ImageOptions
import com.ixnobex.library.base.imageloader.ImageOptionsFactory
import com.lanreza.starhalo.utils.ScreenUtil
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class NotificationPresenter private constructor(): NotificationCenter {

    companion object {
        /**
         * The synchronized lazy delegate runs the constructor once, so the init block registers
         * the message and user listeners only once even if several threads reach this first.
         */
        val instance: NotificationPresenter by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            NotificationPresenter()
        }
    }

    /**
     * Resolved when the instance is created, so AppInfoProvider must already be registered with
     * ServiceLocator before instance is first read.
     */
    private val context: Context = ServiceLocator.get(AppInfoProvider::class.java).getContext()

    /**
     * Stays null until setView is called; while it is null, sendNotice and sendMessage return at
     * once, and those items are dropped rather than queued.
     */
    private var view: NotificationCenter.NotificationListener? = null
    private var currentChatId: String = ""
    /**
     * Keyed by chatId, so within one first load a later message for the same chat replaces the
     * earlier one, and the flush shows at most one per chat.
     */
    private val firstMsgMap: ConcurrentHashMap<String, BaseMessageEntity> = ConcurrentHashMap()
    /**
     * Keyed by sender uid, not chat id: a second message from the same unresolved sender
     * overwrites the first, so only the latest is shown once that user resolves.
     */
    private val awaitBuffer: ConcurrentHashMap<String, BaseMessageEntity> = ConcurrentHashMap()

    init {
        PrivateMessageCenter.getInstance().init(context)
        PrivateMessageCenter.getInstance().setMessageListener(object :
            PrivateMessageCallbacks.NoticeListener {
            override fun onNoticesLoaded(noticeListData: MutableList<NoticeEntity>, isFirst: Boolean) {
                // skip the first load while no message id has been stored yet
                if (isFirst && SeqIdCache.getLastMsgId() <= 0) return

                sendNotices(noticeListData)
            }

            // First-load messages are stashed rather than shown and wait for onStart; every other
            // load goes through sendMessages immediately.
            override fun onMessagesLoaded(messageListData: MutableList<out BaseMessageEntity>, isFirst: Boolean) {
                if (isFirst) messageListData.forEach {
                    firstMsgMap[it.chatId] = it
                }
                else {
                    sendMessages(messageListData)
                }
            }

            // Only the pending first-load entries are dropped here, so a flush will not show
            // removed chats; awaitBuffer is left as it is.
            override fun onIdsRemoved(chatIdList: List<String>) {
                chatIdList.forEach { chatId ->
                    firstMsgMap.remove(chatId)
                }
            }

            // Stashed messages pass through the same filters as live ones and are then cleared, so
            // each stashed message is flushed at most once.
            override fun onStart() {
                if (firstMsgMap.isEmpty()) return

                sendMessages(firstMsgMap.values)
                firstMsgMap.clear()
            }
        })

        UserModel.addUserChangeListener(object :
            UserModel.UserChangeListener {
            override fun onUserUpdated(userInfo: UserInfo) {
                if (!awaitBuffer.containsKey(userInfo.uid)) return

                // The null check covers a message that was removed between containsKey and remove,
                // for example by removeChat on another thread.
                val msg = awaitBuffer.remove(userInfo.uid) ?: return

                // The sender is replaced with the fresh info so the content gets a nickname and
                // avatar; sendMessage is called directly because the message already passed the
                // filters when it was buffered.
                msg.from = userInfo
                MsgLogger.debug("show notification user update success!")
                sendMessage(msg)
            }

            override fun onUserBlocked(userInfo: UserInfo) {
            }
        })
    }

    fun setView(view: NotificationCenter.NotificationListener) {
        this.view = view
    }

    private fun sendNotices(notices: Collection<NoticeEntity>) {
        notices.forEach {
            // return@forEach works as a continue, so one skipped notice does not stop the rest.
            if (isCurrentChat(it.chatId)) return@forEach

            if (it.isFcmNotified) {
                MsgLogger.debug("notice has been sent via fcm")
                return@forEach
            }

            sendNotice(it)
        }
    }

    private fun sendNotice(notice: NoticeEntity) {
        val listener = view ?: return

        // Launched on the main dispatcher, so onShow runs on the main thread while bitmap loading
        // suspends without blocking it.
        GlobalScope.launch(Dispatchers.Main) {
            // Nothing is shown when the content builder returns null.
            val content = getNotificationContent(notice) ?: return@launch
            listener.onShow(content)
        }
    }

    private fun sendMessages(messages: Collection<BaseMessageEntity>) {
        messages.forEach {
            if (isCurrentChat(it.chatId)) return@forEach

            if (isSelfUser(it.from.uid)) return@forEach

            if (it.isFcmNotified) {
                MsgLogger.debug("message has been sent via fcm")
                return@forEach
            }

            // A sender with no user info is parked until onUserUpdated supplies it.
            if (it.from.isEmptyUser()) {
                awaitBuffer[it.from.uid] = it
                MsgLogger.debug("show notification user is empty!")
                return@forEach
            }

            sendMessage(it)
        }
    }

    private fun sendMessage(msg: BaseMessageEntity) {
        val listener = view ?: return

        GlobalScope.launch(Dispatchers.Main) {
            val content = getNotificationContent(msg)
            listener.onShow(content)
        }
    }

    /**
     * Synchronized together with isCurrentChat, so the loader threads calling the filters see the
     * latest chat id.
     */
    @Synchronized
    override fun setChatId(chatId: String) {
        currentChatId = chatId
    }

    @Synchronized
    private fun isCurrentChat(chatId: String): Boolean {
        return currentChatId == chatId
    }

    private fun isSelfUser(uid: String): Boolean {
        val userInfo = UserModel.getCurrentUser()
        // When there is no current user, the right side is null, so a message with a non-null uid
        // is not treated as the user's own.
        return uid == userInfo?.uid
    }

    private suspend fun getNotificationContent(msg: BaseMessageEntity): NotificationCenter.NotificationContent {
        val user = msg.from
        // The uid is used as the title when the nickname is null or empty.
        val title = if (user.nickname.isNullOrEmpty()) user.uid else user.nickname!!
        val text = getMessageText(msg)
        val image = if (user.getMidAvatar().isNotEmpty()) {
            // Avatars are requested at size 256, whereas notice images pass size 0 and get corner
            // rounding only.
            loadBitmap(user.getMidAvatar(), 256)
        } else null

        return NotificationCenter.NotificationContent(
            chatId = msg.chatId,
            title = title,
            text = text ?: "",
            icon = image,
            bitmap = null,
            isVideo = false,
            chatType = ChatEntity.ChatType.CHAT
        )
    }

    /**
     * suspendCoroutine turns the callback API into a suspend call; the resume wrapper logs the
     * IllegalStateException raised if the loader calls back a second time.
     */
    private suspend fun loadBitmap(url: String, size: Int = 0): Bitmap? = suspendCoroutine {
        val options = getImageOptions(size)
        ImageLoaderHolder.getInstance().getLoader().loadBitmap(url, options, object: ImageLoadCallback {
            override fun onLoadFailed(key: String, e: Exception?) {
                MsgLogger.error("load image fail $e")
                resume(null)
            }
            override fun onLoadSuccess(key: String, bitmap: Bitmap?) {
                resume(bitmap)
            }

            // the continuation may already have been resumed
            private fun resume(res: Bitmap?) {
                try {
                    it.resume(res)
                } catch (e: IllegalStateException) {
                    MsgLogger.error("download image resume exception $e")
                }
            }
        })
    }

    private fun getImageOptions(size: Int): ImageOptions {
        // The 2dp corner radius is converted to pixels for the density of the current screen.
        val cornerRadiusPixels = ScreenUtil.dpToPx(context, 2f)
        return if (size == 0) ImageOptionsFactory.withRoundedCorners(0, cornerRadiusPixels)
        else ImageOptionsFactory.withSizeAndRoundedCorners(0, cornerRadiusPixels ,size)
    }

    /**
     * The when covers every MessageType, and the Text branch casts to TextMessageEntity; a null
     * content becomes an empty text in the caller.
     */
    private fun getMessageText(msg: BaseMessageEntity): String? {
        return when (msg.type) {
            MessageType.Unknown -> {
                context.getString(R.string.notification_unknown)
            }
            MessageType.Text -> {
                (msg as TextMessageEntity).content
            }
            MessageType.Image -> {
                context.getString(R.string.image_text_content)
            }
        }
    }

    private suspend fun getNotificationContent(notice: NoticeEntity): NotificationCenter.NotificationContent? {
        val title = getNoticeTitle(notice)
        if (title == null) {
            MsgLogger.error("notice cannot parse title: $notice")
            return null
        }

        val text = getNoticeText(notice)
        val imageurl = getNoticeImage(notice)
        var image: Bitmap? = null

        // An image is loaded only for a non-empty URL and goes into bitmap, not icon, which is the
        // reverse of chat messages.
        if (!imageurl.isNullOrEmpty()) {
            image = loadBitmap(imageurl)
        }

        return NotificationCenter.NotificationContent(
            chatId = notice.chatId,
            title = title,
            text = text ?: "",
            icon = null,
            bitmap = image,
            isVideo = false,
            chatType = ChatEntity.ChatType.NOTICE
        )
    }

    /**
     * Falls back to the generic user string when there is no userinfo or its nickname is blank.
     */
    private fun getNoticeUserName(notice: NoticeEntity): String {
        var userName = context.getString(R.string.notification_user)
        val user = notice.actualData?.userinfo
        if (user != null && !user.nickname.isNullOrEmpty()) {
            userName = user.nickname!!
        }

        return userName
    }

    private fun getNoticeTitle(notice: NoticeEntity): String? {
        // user name followed by the action, depending on the notice type
        var name: String? = getNoticeUserName(notice)
        // For example, CONTENT_COMMENT gives the name, a space, then the commented string;
        // FOLLOWED replaces the title with a fixed string; NOTICE_INFO and CONTENT_REVIEW keep
        // only the name.
        when (notice.noticeType) {
            NoticeType.CONTENT_UP -> {
                name += " " + context.getString(R.string.like_post)
            }
            NoticeType.CONTENT_COMMENT -> {
                name += " " + context.getString(R.string.commented_on_your_post)
            }
            NoticeType.COMMENT_UP -> {
                name += " " + context.getString(R.string.like_comment)
            }
            NoticeType.COMMENT_REPLY -> {
                name += " " + context.getString(R.string.replied_to_your_comment)
            }
            NoticeType.FOLLOWED -> {
                name = context.getString(R.string.content_like_title)
            }
            NoticeType.NOTICE_INFO -> {
            }
            NoticeType.CONTENT_REVIEW -> {
            }
        }
        return name
    }

    private fun getNoticeText(notice: NoticeEntity): String? {
        return when (notice.noticeType) {
            // For FOLLOWED the user name moves into the text because the title is fixed; other
            // types prefer the text, then the title, and a null result becomes an empty text
            // later.
            NoticeType.FOLLOWED -> {
                getNoticeUserName(notice) + " " + context.getString(R.string.following_you)
            }
            else -> {
                notice.actualData?.text ?: notice.actualData?.title
            }
        }
    }

    private fun getNoticeImage(notice: NoticeEntity): String? {
        return notice.actualData?.img?.img
    }

    /**
     * Pending messages for the chat are discarded first, then the view is asked to cancel what it
     * already shows for that chat.
     */
    override fun onChatRemoved(chatId: String) {
        removeChat(chatId)
        view?.onCancel(chatId)
    }

    private fun removeChat(chatId: String) {
        // Because awaitBuffer is keyed by uid, entries are matched by the chat id of the message;
        // removing through the values view also removes the map entry.
        awaitBuffer.values.removeAll { it.chatId == chatId }
        firstMsgMap.remove(chatId)
    }

    override fun clearAll() {
        // The pending buffers are emptied before the view is told to clear its notifications.
        clearBuffers()
        view?.onClear()
    }

    private fun clearBuffers() {
        awaitBuffer.clear()
        firstMsgMap.clear()
    }
}
