/*
 * Exposes the private-message engine to the UI as LiveData streams and fire-and-forget actions,
 * through one lazily created shared instance. Construction configures PrivateMessageCenter and
 * registers a single listener whose callbacks post chat lists, per-chat messages, notice lists,
 * tips and upload progress into LiveData held in fields and maps. Screens obtain per-chat,
 * per-notice-type and per-upload LiveData through the observe methods, which create map entries
 * that the callbacks later look up; entries drop out when their last observer is removed. Sends,
 * deletes and read marks run on IO coroutines, while block, unblock and report results arrive
 * through BlockModel and UserReporter callbacks into reusable Boolean LiveData.
 */
package com.ixnobex.feature.privatemessage

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.ixnobex.feature.base.publish.EventLogger
import com.ixnobex.feature.base.publish.ServiceLocator
import com.ixnobex.feature.common.AppInfoProvider
import com.ixnobex.feature.privatemessage.ChatMessageSource.ChatDataWrapper
import com.ixnobex.feature.privatemessage.ChatMessageSource.MessageDataWrapper
import com.ixnobex.feature.privatemessage.ChatMessageSource.MessageProgress
import com.ixnobex.feature.privatemessage.ChatMessageSource.MessageResultCallback
import com.ixnobex.feature.privatemessage.ChatMessageSource.NoticeDataWrapper
import com.ixnobex.feature.privatemessage.core.PrivateMessageCallbacks
import com.ixnobex.feature.privatemessage.core.PrivateMessageCenter
import com.ixnobex.feature.privatemessage.core.block.BlockModel
import com.ixnobex.feature.privatemessage.core.block.MessageIds
import com.ixnobex.feature.privatemessage.core.block.UserModel
import com.ixnobex.feature.privatemessage.core.block.UserReporter
import com.ixnobex.feature.privatemessage.core.util.MsgLogger
import com.ixnobex.feature.privatemessage.data.BaseMessageEntity
import com.ixnobex.feature.privatemessage.data.ChangeType
import com.ixnobex.feature.privatemessage.data.ChatEntity
import com.ixnobex.feature.privatemessage.data.MessageStatus
import com.ixnobex.feature.privatemessage.data.MessageTipsEntity
import com.ixnobex.feature.privatemessage.data.NoticeEntity
import com.ixnobex.feature.privatemessage.data.NoticeListType
import com.ixnobex.feature.privatemessage.data.msg.ImageMessageEntity
import com.ixnobex.feature.privatemessage.data.msg.TextMessageEntity
import com.ixnobex.library.base.util.FileDeleteUtils
import com.ixnobex.library.base.util.ImageUtils
import top.zibin.luban.Luban
import java.io.File
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MessagePresenter private constructor() : ChatMessageSource {
    /**
     * Single shared stream for the chat list; fed both by the initial cache load in getMessages
     * and by every onChatListChanged callback.
     */
    private val chatListLiveData by lazy { MutableLiveData<ChatDataWrapper>() }
    private val messageTipsLiveData by lazy { MutableLiveData<MessageTipsEntity>() }
    /**
     * Upload progress streams keyed by message id; an entry exists only while something observes
     * that message's upload.
     */
    private val progressLiveDataHashMap by lazy { ConcurrentHashMap<Long, MutableLiveData<MessageProgress>>() }
    // Holds both chat message and notice list live data, keyed by "msg_" / "notice_" prefixes
    private val messageLiveDataHashMap by lazy { ConcurrentHashMap<String, Any>() }
    /**
     * Tri-state result: null means no outcome yet, true means success and false means failure of
     * the latest block or unblock request.
     */
    private val blockLiveData by lazy { MutableLiveData<Boolean?>() }
    /**
     * Same tri-state convention as blockLiveData, but for report requests.
     */
    private val reportLiveData by lazy { MutableLiveData<Boolean?>() }

    /**
     * Runs once, because the only instance comes from the companion's lazy property, so the
     * listener below is registered a single time.
     */
    init {
        val appInfoProvider = ServiceLocator.getService(AppInfoProvider::class.java)
        PrivateMessageCenter.getInstance().setLogEnabled(appInfoProvider.isDebug())
        PrivateMessageCenter.getInstance().init(appInfoProvider.getContext())
        // Callbacks may come from any thread, so each one uses postValue; LiveData keeps only the
        // latest pending posted value, so rapid updates can merge before reaching the main thread.
        PrivateMessageCenter.getInstance().addListener(object : PrivateMessageCallbacks.MessageListener {
            override fun onChatListChanged(chatListData: MutableList<ChatEntity>, changeType: ChangeType) {
                MsgLogger.debug("onChatListChange-chatListData:${chatListData.joinToString()}")
                chatListLiveData.postValue(ChatDataWrapper(chatListData, changeType))
            }

            override fun onMessagesChanged(chatId: String, messageListData: List<BaseMessageEntity>, changeType: ChangeType) {
                MsgLogger.debug("onMessageListChange-chatId:$chatId messageList->${messageListData.joinToString()}")
                // The find variant returns null when no screen has opened this chat, so changes to
                // unobserved chats are dropped instead of creating a new map entry.
                val livedata = findChatMessageLiveData(chatId)
                livedata?.postValue(MessageDataWrapper(messageListData, changeType))
            }

            override fun onNoticeListChanged(type: NoticeListType, noticeListData: List<NoticeEntity>, changeType: ChangeType) {
                MsgLogger.debug("onNoticeListChange-type:${type.name} noticeListData->${noticeListData.joinToString()}")
                val livedata = findNoticeListLiveData(type)
                livedata?.postValue(NoticeDataWrapper(noticeListData.toMutableList(), changeType))
            }

            override fun onTipsReceived(messageTips: MessageTipsEntity) {
                MsgLogger.debug("onMessageTipsChange-messageTips:$messageTips")
                messageTipsLiveData.postValue(messageTips)
            }

            override fun onSeqChanged(msgId: Long, progress: Long, total: Long) {
                // Logs an integer percentage, for example progress 512 of total 2048 gives 100 *
                // 512 / 2048 = 25.
                MsgLogger.debug("onUploadProgress-upload progress: ${100 * progress / total}%")
                // Progress is forwarded only if observeUploadProgress registered a stream for this
                // message id.
                val progressLiveData = findUploadProgressLiveData(msgId)
                progressLiveData?.postValue(MessageProgress(progress, total))
            }
        })
    }

    /**
     * Reads the cached chat list synchronously but delivers it with postValue, so observers get it
     * asynchronously, tagged LoadCache, after this method returns the shared stream.
     */
    override fun getMessages(): LiveData<ChatDataWrapper> {
        val messageList = PrivateMessageCenter.getInstance().getChatList()
        chatListLiveData.postValue(ChatDataWrapper(messageList.toMutableList(), ChangeType.LoadCache))
        return chatListLiveData
    }

    override fun deleteChat(chatIds: List<String>) {
        GlobalScope.launch(Dispatchers.IO) {
            PrivateMessageCenter.getInstance().deleteChat(chatIds)
            // save_num records how many chats were in the request, for example three ids give "3".
            EventLogger.event("conversation_delete").addParam("save_num", chatIds.size.toString()).send()
        }
    }

    fun setChatMessageRead(chatId: String) {
        GlobalScope.launch(Dispatchers.IO) {
            PrivateMessageCenter.getInstance().setChatRead(chatId)
        }
    }

    fun setNoticeRead(type: NoticeListType) {
        GlobalScope.launch(Dispatchers.IO) {
            PrivateMessageCenter.getInstance().setNoticeRead(type)
        }
    }

    /**
     * Registers the per-chat stream first, so engine callbacks for this chat are forwarded, then
     * seeds it with the cached messages tagged LoadCache.
     */
    fun observeChatMessages(chatId: String): LiveData<MessageDataWrapper> {
        val livedata = createChatMessageLiveData(chatId)
        val messageList = PrivateMessageCenter.getInstance().getChatMessages(chatId)
        livedata.postValue(MessageDataWrapper(messageList, ChangeType.LoadCache))
        return livedata
    }

    /**
     * Asks the engine to pull 20 more messages into its cache; the loaded messages themselves
     * reach the UI through onMessagesChanged, not through this callback.
     */
    fun loadMessageListMore(chatId: String, msgId: Long, callback: MessageResultCallback?) {
        GlobalScope.launch(Dispatchers.IO) {
            val messageList = PrivateMessageCenter.getInstance().loadChatMessageToCache(chatId, 20)
            withContext(Dispatchers.Main) {
                // Reports on the main thread whether the load returned null or nothing, so true
                // means no further messages were loaded.
                callback?.onResult(messageList.isNullOrEmpty())
            }
        }
    }

    fun observeUploadProgress(msgId: Long): MutableLiveData<MessageProgress> {
        return createUploadProgressLiveData(msgId)
    }

    fun sendTextMessage(chatId: String, toUid: String, text: String) {
        // Sending without a logged-in user is silently ignored; the later non-null assertion on
        // the current user relies on this check.
        if (!UserModel.isLoggedIn()) return
        GlobalScope.launch(Dispatchers.IO) {
            val fromUser = UserModel.getCurrentUser()!!
            val toUser = UserModel.getUser(toUid)
            val message = TextMessageEntity(fromUser, toUser, text).apply {
                status = MessageStatus.Sending
                this.chatId = chatId
                this.msgId = MessageIds.nextMsgId()
                // Timestamps are stored in whole seconds, for example 12_345 ms becomes 12.
                time = System.currentTimeMillis() / 1000
            }
            val sendResult = PrivateMessageCenter.getInstance().sendMessage(message)
            MsgLogger.debug("send text message result $sendResult")
        }
    }

    fun sendImgMessage(chatId: String, toUid: String, path: String) {
        if (!UserModel.isLoggedIn()) return
        GlobalScope.launch(Dispatchers.IO) {
            val fromUser = UserModel.getCurrentUser()!!
            val toUser = UserModel.getUser(toUid)
            val message = ImageMessageEntity(fromUser, toUser).apply {
                status = MessageStatus.Sending
                this.chatId = chatId
                this.msgId = MessageIds.nextMsgId()
                time = System.currentTimeMillis() / 1000
                // Stores the compressed copy's path, which falls back to the original path when
                // compression is skipped or fails.
                this.path = compressImage(path)
                // Width and height are taken from the caller's original path, read as the first
                // and second entries of the returned array.
                val imageSize = ImageUtils.getImageSize(path)
                this.width = imageSize[0]
                this.height = imageSize[1]
            }
            MsgLogger.debug("compress img path = ${message.path}")

            val sendResult = PrivateMessageCenter.getInstance().sendMessage(message)
            MsgLogger.debug("send image message result $sendResult")
        }
    }

    /**
     * Returns a path to send: remote paths and cases with no usable cache directory pass through
     * unchanged, otherwise Luban writes a compressed copy into the image cache directory.
     */
    private fun compressImage(path: String): String {
        if (FileDeleteUtils.isRemote(path)) {
            return path
        }
        val appInfoProvider = ServiceLocator.getService(AppInfoProvider::class.java)
        val context = appInfoProvider.getContext()
        val localPath = getImageCacheDir(context)

        if (localPath.isNullOrEmpty()) {
            return path
        }

        // An IOException from Luban is logged and turned into null, so the caller still gets the
        // original path rather than an exception.
        val file = try {
            Luban.with(context).setTargetDir(localPath).get(path)
        } catch (e: IOException) {
            MsgLogger.error("compress error: $e")
            null
        }
        return file?.absolutePath ?: path
    }

    /**
     * Prefers the app's external files directory and falls back to internal filesDir; returns null
     * only when neither yields an existing or creatable im_img_cache directory.
     */
    private fun getImageCacheDir(context: Context, isNeedCreateIfNotExist: Boolean = true): String? {
        var cacheFolder: File? = null
        try {
            // getExternalFilesDir can throw or return null, for example when external storage is
            // unavailable; both cases lead to the internal fallback.
            cacheFolder = context.getExternalFilesDir(null)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        var path: String? = ensureCacheDir(cacheFolder, isNeedCreateIfNotExist)
        if (path.isNullOrEmpty()) {
            path = ensureCacheDir(context.filesDir, isNeedCreateIfNotExist)
            if (path.isNullOrEmpty()) return null
        }
        return path
    }

    private fun ensureCacheDir(cacheFolder: File?, isNeedCreateIfNotExist: Boolean): String? {
        if (cacheFolder == null) return null
        val file = File(cacheFolder, "im_img_cache")
        val success = if (isNeedCreateIfNotExist) {
            // mkdirs returns false when the directory already exists, so the
            // exists-and-is-directory check keeps an existing cache folder counting as success.
            file.mkdirs() || file.exists() && file.isDirectory
        } else {
            file.exists() && file.isDirectory
        }
        if (success) {
            return file.absolutePath
        }
        return null
    }

    /**
     * Marks the caller's entity as Sending before handing it to the engine, so any UI holding that
     * object sees the new status.
     */
    fun resendMessage(message: BaseMessageEntity) {
        GlobalScope.launch(Dispatchers.IO) {
            EventLogger.event("tap_to_retry").addParam("item_type", message.type.name).send()
            message.status = MessageStatus.Sending
            val sendResult = PrivateMessageCenter.getInstance().resendMessage(message)
            MsgLogger.debug("resend message result $sendResult")
        }
    }

    fun deleteMessage(chatId: String, msgDatas: List<BaseMessageEntity>) {
        GlobalScope.launch(Dispatchers.IO) {
            PrivateMessageCenter.getInstance().deleteMessage(chatId, msgDatas)
            EventLogger.event("msg_delete").addParam("save_num", msgDatas.size.toString()).send()
        }
    }

    /**
     * Only asks the engine to mark this message as read in its chat; no send is interrupted here.
     */
    fun cancelSendMessage(chatId: String, msgId: Long) {
        GlobalScope.launch(Dispatchers.IO) {
            PrivateMessageCenter.getInstance().setMessageRead(msgId, chatId)
        }
    }

    /**
     * Mirrors observeChatMessages for notices: registers the stream for this type, then posts the
     * cached notices tagged LoadCache.
     */
    fun observeNoticeList(type: NoticeListType): LiveData<NoticeDataWrapper> {
        val livedata = createNoticeListLiveData(type)
        val noticeList = PrivateMessageCenter.getInstance().getNotices(type)
        livedata.postValue(NoticeDataWrapper(noticeList.toMutableList(), ChangeType.LoadCache))
        return livedata
    }

    fun loadNoticeListMore(type: NoticeListType, noticeId: String, callback: MessageResultCallback?) {
        GlobalScope.launch(Dispatchers.IO) {
            // Loads 20 more notices into the engine cache; the callback again gets true when
            // nothing came back.
            val noticeList = PrivateMessageCenter.getInstance().loadNoticeMessageToCache(type, 20)
            withContext(Dispatchers.Main) {
                callback?.onResult(noticeList.isNullOrEmpty())
            }
        }
    }

    fun observeMessageTips(): LiveData<MessageTipsEntity> {
        return messageTipsLiveData
    }

    /**
     * Looks up without creating, so progress callbacks for message ids nobody observes are
     * ignored.
     */
    private fun findUploadProgressLiveData(msgId: Long): MutableLiveData<MessageProgress>? {
        return if (progressLiveDataHashMap.containsKey(msgId)) {
            createUploadProgressLiveData(msgId)
        } else {
            null
        }
    }

    /**
     * Returns the existing stream or creates one; putIfAbsent makes concurrent callers for the
     * same id end up sharing whichever instance was stored first.
     */
    private fun createUploadProgressLiveData(msgId: Long): MutableLiveData<MessageProgress> {
        var liveData = progressLiveDataHashMap[msgId]
        if (liveData == null) {
            liveData = object : MutableLiveData<MessageProgress>() {
                // LiveData calls removeObserver also when an observing lifecycle is destroyed, so
                // the map entry disappears once the last observer of this upload is gone.
                override fun removeObserver(observer: Observer<in MessageProgress>) {
                    super.removeObserver(observer)
                    if (!hasObservers()) {
                        progressLiveDataHashMap.remove(msgId)
                    }
                }
            }
            val old = progressLiveDataHashMap.putIfAbsent(msgId, liveData)
            if (old != null) {
                liveData = old
            }
        }
        return liveData
    }

    private fun findChatMessageLiveData(chatId: String): MutableLiveData<MessageDataWrapper>? {
        val key = buildMessageKey(chatId)
        return if (messageLiveDataHashMap.containsKey(key)) {
            createChatMessageLiveData(chatId)
        } else {
            null
        }
    }

    /**
     * Same create-or-reuse pattern as uploads, stored under the msg_ key so it cannot collide with
     * notice keys in the shared map.
     */
    private fun createChatMessageLiveData(chatId: String): MutableLiveData<MessageDataWrapper> {
        val key = buildMessageKey(chatId)
        var liveData = messageLiveDataHashMap[key]
        if (liveData == null) {
            liveData = object : MutableLiveData<MessageDataWrapper>() {
                override fun removeObserver(observer: Observer<in MessageDataWrapper>) {
                    super.removeObserver(observer)
                    // When the last observer of a chat leaves, the stream is dropped and the
                    // engine is told to trim its cached messages for that msg_ key, so reopening
                    // the chat starts a fresh stream.
                    if (!hasObservers()) {
                        messageLiveDataHashMap.remove(key)
                        PrivateMessageCenter.getInstance().trimCacheMessage(key)
                    }
                }
            }
            val old = messageLiveDataHashMap.putIfAbsent(key, liveData)
            if (old != null) {
                liveData = old
            }
        }
        // The unchecked cast holds because only this method stores values under msg_ keys.
        return liveData as MutableLiveData<MessageDataWrapper>
    }

    /**
     * Returns null when no screen observes this notice type, so its updates are dropped.
     */
    private fun findNoticeListLiveData(type: NoticeListType): MutableLiveData<NoticeDataWrapper>? {
        val key = buildNoticeKey(type)
        return if (messageLiveDataHashMap.containsKey(key)) {
            createNoticeListLiveData(type)
        } else {
            null
        }
    }

    private fun createNoticeListLiveData(type: NoticeListType): MutableLiveData<NoticeDataWrapper> {
        val key = buildNoticeKey(type)
        var liveData = messageLiveDataHashMap[key]
        if (liveData == null) {
            liveData = object : MutableLiveData<NoticeDataWrapper>() {
                override fun removeObserver(observer: Observer<in NoticeDataWrapper>) {
                    super.removeObserver(observer)
                    if (!hasObservers()) {
                        // Unlike the chat stream, removing the last notice observer only drops the
                        // map entry and leaves the engine cache untouched.
                        messageLiveDataHashMap.remove(buildNoticeKey(type))
                    }
                }
            }
            val old = messageLiveDataHashMap.putIfAbsent(key, liveData)
            if (old != null) {
                liveData = old
            }
        }
        // Only this method stores values under notice_ keys, which keeps the cast valid.
        return liveData as MutableLiveData<NoticeDataWrapper>
    }

    /**
     * For example chat id "42" maps to "msg_42".
     */
    private fun buildMessageKey(chatId: String): String {
        return "msg_$chatId"
    }

    /**
     * For example a type named SYSTEM maps to "notice_SYSTEM".
     */
    private fun buildNoticeKey(type: NoticeListType): String {
        return "notice_${type.name}"
    }

    /**
     * Clears the previous outcome so a new observer does not replay a stale true or false;
     * setValue here requires calling from the main thread.
     */
    fun observeBlockState(): LiveData<Boolean?> {
        blockLiveData.value = null
        return blockLiveData
    }

    /**
     * Blocks the user derived from the chat id through BlockModel, posting true and logging
     * profile_block on success, or posting false on failure.
     */
    override fun requestMessagesFrom(chatId: String, referer: String?) {
        val chatUid = MessageIds.chatIdKey(chatId)
        BlockModel.blockUserV2(chatUid, object : BlockModel.BlockActionListener {
            override fun onSuccess() {
                blockLiveData.postValue(true)
                EventLogger.event("profile_block")
                        .addParam("item_id", chatUid)
                        .addParam("referer", referer ?: "")
                        .send()
            }

            override fun onFailure() {
                blockLiveData.postValue(false)
            }
        })
    }

    /**
     * Unblocks through BlockModel and reports into the same blockLiveData as blocking, so
     * observers must know which action they started.
     */
    fun unblockUser(chatId: String, referer: String?) {
        val chatUid = MessageIds.chatIdKey(chatId)
        BlockModel.unblockUserV2(chatUid, object : BlockModel.BlockActionListener {
            override fun onSuccess() {
                blockLiveData.postValue(true)
                EventLogger.event("profile_unblock")
                        .addParam("item_id", chatUid)
                        .addParam("referer", referer ?: "")
                        .send()
            }

            override fun onFailure() {
                blockLiveData.postValue(false)
            }
        })
    }

    /**
     * Only chatId and listener are passed on; BlockModel delivers the block status to the
     * listener.
     */
    fun registerMessageListener(chatId: String, chatUid: String?, listener: BlockModel.BlockStatusListener?) {
        BlockModel.getBlockStatus(chatId, listener)
    }

    /**
     * The chat id is not used; this only asks BlockModel to refresh.
     */
    override fun requestMessages(chatId: String?) {
        BlockModel.refresh()
    }

    /**
     * Resets the report outcome to null for the same reason as observeBlockState, and likewise
     * must run on the main thread.
     */
    fun observeReportState(): LiveData<Boolean?> {
        this.reportLiveData.value = null
        return reportLiveData
    }

    /**
     * Sends the report for the user derived from the chat id; reportType is also logged as a
     * string, for example 2 becomes "2".
     */
    fun reportChat(chatId: String, reportType: Int, reason: String) {
        val chatUid = MessageIds.chatIdKey(chatId)
        UserReporter
                .reportUser(chatUid, reportType, reason, object : UserReporter.ReportCallback {
                    override fun onSuccess() {
                        reportLiveData.postValue(true)
                        EventLogger.event("profile_report")
                                .addParam("item_id", chatUid)
                                .addParam("item_type", reportType.toString())
                                .send()
                    }

                    override fun onFailure() {
                        reportLiveData.postValue(false)
                    }
                })
    }

    /**
     * Only asks the engine to check its connection; no messages or LiveData are cleared here.
     */
    override fun clearMessages() {
        PrivateMessageCenter.getInstance().checkConnection()
    }

    companion object {
        /**
         * SYNCHRONIZED lazy initialization guarantees one instance even when first accessed from
         * several threads, and with it a single engine init and listener registration.
         */
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { MessagePresenter() }
    }
}
