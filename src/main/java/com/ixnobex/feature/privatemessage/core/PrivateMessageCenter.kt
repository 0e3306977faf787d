/*
 * Acts as the app's single entry point for private messaging. It owns one lazily built WebSocket
 * connection and routes UI calls (send, resend, mark read, delete, paging) through the message
 * cache, the packet sender and the resend presenter, then pushes copies of cache state to
 * registered listeners. Incoming sync data arrives through msgSyncListener, which writes it into
 * the cache on the connection's coroutine scope and fans out change events. init must run before
 * anything else. notifyLogin starts the connection and reloads cached chats, while notifyLogout
 * stops it and clears the per-user stores.
 */
package com.ixnobex.feature.privatemessage.core

import android.content.Context
import com.ixnobex.feature.base.publish.EventLogger
import com.ixnobex.feature.base.publish.ServiceLocator
import com.ixnobex.feature.common.ApiPaths
import com.ixnobex.feature.privatemessage.core.block.BlockModel
import com.ixnobex.feature.privatemessage.core.block.MessageIds
import com.ixnobex.feature.privatemessage.core.block.MessageModel
import com.ixnobex.feature.privatemessage.core.block.SeqIdCache
import com.ixnobex.feature.privatemessage.core.block.UserModel
import com.ixnobex.feature.privatemessage.core.protocol.ResultCode
import com.ixnobex.feature.privatemessage.core.request.PacketRecvHandler
import com.ixnobex.feature.privatemessage.core.request.PacketSendHandler
import com.ixnobex.feature.privatemessage.core.request.PrivateMessageCallback
import com.ixnobex.feature.privatemessage.core.util.MsgLogger
import com.ixnobex.feature.privatemessage.data.BaseMessageEntity
import com.ixnobex.feature.privatemessage.data.ChangeType
import com.ixnobex.feature.privatemessage.data.ChatEntity
import com.ixnobex.feature.privatemessage.data.MessageGroup
import com.ixnobex.feature.privatemessage.data.MessageStatus
import com.ixnobex.feature.privatemessage.data.NoticeEntity
import com.ixnobex.feature.privatemessage.data.NoticeListType
import com.ixnobex.feature.privatemessage.data.StatusEntity
import com.ixnobex.feature.privatemessage.data.UserInfo
import com.ixnobex.feature.websocket.connect.WebSocketClient
import com.ixnobex.feature.websocket.client.WebSocketClient as WebSocketManager
import com.ixnobex.feature.websocket.model.ConnectionState
import com.ixnobex.feature.websocket.model.ResultCode as WsResultCode
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Singleton with a private constructor, so instances come only through getInstance; it also
 * implements PrivateMessageCallbacks itself.
 */
class PrivateMessageCenter private constructor() : PrivateMessageCallbacks {
    companion object {
        private var instance: PrivateMessageCenter? = null
        /**
         * The first call creates the instance and stores it, and every later call returns that
         * same object.
         */
        private fun createInstance() = if (instance != null) instance!! else PrivateMessageCenter().also { instance = it }
        fun getInstance() = createInstance()
    }

    /**
     * Guards init so calls after the first return at once. It is read and written only inside the
     * synchronized init.
     */
    private var initialized = false

    /**
     * Built on first access from the ApiPaths config obtained through ServiceLocator. Both host
     * and uploadHost take getApiHost.
     */
    private val connection: WebSocketClient by lazy {
        val config = ServiceLocator.get(ApiPaths::class.java)
        WebSocketManager.Builder()
            .host(config.getApiHost())
            .serverUrl(config.getIpServerPath())
            .uploadHost(config.getApiHost())
            .uploadUrl(config.getUploadByMetaPath())
            .userInfoGetter(MessageConfigProvider())
            .build()
    }

    /**
     * Reading runScope here forces the lazy connection to be built as soon as the instance is
     * constructed.
     */
    private val scope = connection.runScope

    /**
     * The sender, receiver, cache model and resend presenter all share this one connection.
     * messageSyncer also receives this center as its callbacks.
     */
    private val requestSender = PacketSendHandler(connection)

    private val chatRequest = PacketRecvHandler(connection)
    private val cacheStore = MessageModel(connection)
    private val messageSyncer = MessageResendPresenter(connection, this)

    /**
     * Holds a single notice listener that each setMessageListener call replaces. It may stay null,
     * so every use goes through the safe-call operator.
     */
    private var messageListener: PrivateMessageCallbacks.NoticeListener? = null
    /**
     * Iterated by every dispatch method below. addListener refuses duplicates, so the same
     * listener is notified only once per event.
     */
    private val listeners = ArrayList<PrivateMessageCallbacks.MessageListener>()

    fun setLogEnabled(enabled: Boolean) {
        WebSocketManager.setLogEnabled(enabled)
        MsgLogger.setEnabled(enabled)
    }

    @Synchronized
    fun init(context: Context) {
        // The flag is set before any setup runs, so a second call never repeats connection init or
        // listener registration.
        if (initialized) return
        initialized = true
        connection.init(context)
        requestSender.release()
        chatRequest.register()
        cacheStore.release()

        messageSyncer.register()
        // Registers the sync listener so packets parsed by chatRequest reach msgSyncListener's
        // save methods.
        chatRequest.addListener(msgSyncListener)
        UserModel.addUserChangeListener(userChangeListener)

        // Cached chats load only when a user is already logged in. The coroutine runs on the
        // connection scope, so init returns without waiting for the load.
        scope.launch {
            if (!UserModel.isLoggedIn()) return@launch
            cacheStore.loadChatList()
            dispatchChange(ChangeType.LoadCache)
            dispatchTips()
        }
    }

    fun isLogin() = UserModel.isLoggedIn()

    fun notifyLogin(userInfo: UserInfo) {
        // The user is stored first; only then do the block list init, connection start and
        // resend-state reset run.
        UserModel.setCurrentUser(userInfo)
        BlockModel.init()
        connection.start()
        messageSyncer.clearDbQueried()

        scope.launch {
            // Inside one coroutine these steps run in order: the last message id is restored, then
            // the chat list loads, and only after that do listeners get LoadCache and tips.
            SeqIdCache.initLastMsgId()
            cacheStore.loadChatList()
            dispatchChange(ChangeType.LoadCache)
            dispatchTips()
        }
    }

    fun notifyLogout() {
        // The resend queue is cleared and the connection stopped before any cached data or the
        // current user is wiped. Listeners then get Logout with the chat list as it stands after
        // clearAll.
        messageSyncer.clearQueue()
        connection.stop()

        cacheStore.clearAll()
        BlockModel.clearBlockedUids()
        MessageIds.reset()
        SeqIdCache.clear()
        UserModel.clearCurrentUser()
        dispatchChange(ChangeType.Logout)
        dispatchTips()
    }

    fun addListener(listener: PrivateMessageCallbacks.MessageListener) {
        if (listeners.contains(listener)) return
        listeners.add(listener)
    }

    fun setMessageListener(listener: PrivateMessageCallbacks.NoticeListener) {
        messageListener = listener
    }

    /**
     * Returns a copy, so callers cannot change the cache's list.
     */
    fun getChatList(): List<ChatEntity> = cacheStore.chatList.toList()

    fun getChatMessages(chatId: String): List<BaseMessageEntity> = cacheStore.getMessageList(chatId).toList()

    fun getNotices(type: NoticeListType): List<NoticeEntity> = cacheStore.getNoticeList(type).toList()

    suspend fun loadChatMessageToCache(chatId: String, count: Int): List<BaseMessageEntity> {
        // Loads up to count older messages, notifies that chat's listeners with LoadCache, and
        // then returns the loaded page.
        return cacheStore.loadMoreMessages(chatId,count).also {
            dispatchChatChange(chatId, ChangeType.LoadCache)
        }
    }

    suspend fun loadNoticeMessageToCache(type: NoticeListType, count: Int): List<NoticeEntity> {
        return cacheStore.loadMoreNotices(type, count).also {
            dispatchNoticeChange(type, ChangeType.LoadCache)
        }
    }

    suspend fun setNoticeRead(type: NoticeListType) {
        val lastNoticeMsb = cacheStore.getLastNoticeMsg(type)
        // With no last notice, only tips are refreshed. Otherwise the cache is marked read first.
        // When offline, the read status is not sent and a reconnect starts instead.
        if (lastNoticeMsb == null) {
            dispatchTips()
            return
        }
        val status = StatusEntity.createNoticeReadStatus(lastNoticeMsb, type)
        cacheStore.setNoticeChatRead(type)
        if (isConnected()) {
            requestSender.sendStatusMessage(MessageIds.noticeListTypeName(type), listOf(status))
        } else {
            connection.start()
        }
        MsgLogger.debug("setNoticeRead $status")
        dispatchTips()
    }

    private fun buildSendResult(entity: BaseMessageEntity, code: Int): PrivateMessageCallbacks.SendResult {
        return PrivateMessageCallbacks.SendResult(entity.msgId, entity.chatId, code)
    }

    /**
     * Only Ready counts as connected; any other ConnectionState takes the not-ready paths.
     */
    private fun isConnected() = connection.status == ConnectionState.Ready

    suspend fun sendMessage(entity: BaseMessageEntity): PrivateMessageCallbacks.SendResult {
        // The entity enters the cache and listeners see Send before any network attempt.
        cacheStore.sendMessage(entity)
        dispatchChatChange(entity.chatId,  ChangeType.Send)
        dispatchChange(ChangeType.Send)

        // Not logged in yields UserNotLogin. Logged in but not Ready yields ConnectNotReady and
        // starts a reconnect. Otherwise the send handler's result is used. For example, a
        // logged-in send while the connection is still connecting returns ConnectNotReady without
        // transmitting.
        val result = when {
            !UserModel.isLoggedIn() -> buildSendResult(entity, ResultCode.UserNotLogin.code)
            !isConnected() -> buildSendResult(entity, ResultCode.ConnectNotReady.code).also {
                connection.start()
            }
            else -> requestSender.sendUserMessage(entity, msgSendListener)
        }
        cacheStore.onSendResult(result)
        // Any result that isSendSuccess rejects is handed to messageSyncer.onSendMessageFail and
        // logged as first_send.
        if (!isSendSuccess(result)) {
            messageSyncer.onSendMessageFail(entity)
            reportSendFail(entity, result, false)
        }
        dispatchChatChange(result.chatId, ChangeType.StatusChange)
        dispatchChange(ChangeType.StatusChange)
        return result
    }

    /**
     * Differs from sendMessage in three ways: a failure is logged as resend but not handed to
     * messageSyncer again, and only the chat's message list is notified, never the chat list.
     */
    suspend fun resendMessage(entity: BaseMessageEntity): PrivateMessageCallbacks.SendResult {
        cacheStore.resendMessage(entity)
        dispatchChatChange(entity.chatId, ChangeType.StatusChange)

        val result = when {
            !UserModel.isLoggedIn() -> buildSendResult(entity, ResultCode.UserNotLogin.code)
            !isConnected() -> buildSendResult(entity, ResultCode.ConnectNotReady.code).also {
                connection.start()
            }
            else -> requestSender.sendUserMessage(entity, msgSendListener)
        }
        cacheStore.onSendResult(result)
        if (!isSendSuccess(result)) {
            reportSendFail(entity, result, true)
        }
        dispatchChatChange(result.chatId, ChangeType.StatusChange)
        return result
    }

    suspend fun setMessageRead(msgId: Long, chatId: String)  {
        // Drops any pending upload for msgId, then applies markSendCancelled to the cache and
        // notifies that chat.
        requestSender.removeUpload(msgId)
        cacheStore.markSendCancelled(msgId, chatId).also {
            dispatchChatChange(chatId, ChangeType.StatusChange)
        }
    }

    suspend fun setChatRead(chatId: String) {
        if (!UserModel.isLoggedIn()) return

        // With no qualifying message, listeners still get StatusChange and tips, and nothing is
        // sent.
        val lastMsg = cacheStore.getLastNotSelfMsg(chatId)
        if (lastMsg == null) {
            dispatchChange(ChangeType.StatusChange)
            dispatchTips()
            return
        }

        // The Read status goes from the current uid to the sender of the last message, and carries
        // that message's sourceId and seqId.
        val status = StatusEntity(UserModel.getCurrentUid(), lastMsg.from.uid, lastMsg.sourceId, lastMsg.seqId, MessageStatus.Read).also {
            it.msgId = MessageIds.nextMsgId()
            it.group = MessageGroup.IM
        }
        val statusList = listOf(status)
        // The status is applied to the cache through the same path as incoming cmd statuses,
        // before and regardless of sending.
        cacheStore.onCmdMessageNotice(statusList)
        if (isConnected()) {
            requestSender.sendStatusMessage(chatId, statusList)
        } else {
            connection.start()
        }

        MsgLogger.debug("setChatRead $status")
        dispatchChange(ChangeType.StatusChange)
        dispatchTips()
    }

    suspend fun deleteMessage(chatId: String, entities: List<BaseMessageEntity>) {
        cacheStore.deleteMessage(chatId, entities).also {
            dispatchChatChange(chatId, ChangeType.Delete)
            dispatchChange( ChangeType.Delete)

            // When offline, the local delete stands, no delete status is sent and a reconnect
            // starts.
            if (!isConnected()) {
                connection.start()
                return@also
            }

            // Delete statuses go out in batches of at most 10. For example, 23 entities give three
            // packets of 10, 10 and 3, while 10 or fewer go in one packet.
            if (entities.size <= 10) {
                val status = entities.map { StatusEntity.createMessageDeleteStatus(it) }
                requestSender.sendStatusMessage(chatId, status)
            } else {
                for (es in entities.chunked(10)) {
                    val status = es.map { StatusEntity.createMessageDeleteStatus(it) }
                    requestSender.sendStatusMessage(chatId, status)
                }
            }
        }
    }
    suspend fun deleteChat(chatIds: List<String>) {
        cacheStore.deleteChat(chatIds).also {
            dispatchChange(ChangeType.Delete)
            dispatchTips()

            // All chat-delete statuses go in one packet with an empty chat id, whatever their
            // count.
            val status = chatIds.map { StatusEntity.createChatDeleteStatus(it) }
            if (isConnected()) {
                requestSender.sendStatusMessage("", status)
            } else {
                connection.start()
            }
        }
    }

    fun trimCacheMessage(chatId: String) {
        // Fire and forget; the caller does not wait for the trim.
        scope.launch {
            cacheStore.trimMessageCacheByChatId(chatId)
        }
    }

    fun checkConnection() {
        // Restarts the connection only when a user is logged in and the state is not Ready.
        if (isLogin() && !isConnected()) {
            connection.start()
        }
    }

    private fun dispatchSyncProgress(msgId: Long, chatId: Long, seqId: Long) {
        for (l in listeners) {
            l.onSeqChanged(msgId, chatId, seqId)
        }
    }

    private fun dispatchChange(type: ChangeType) {
        // Each dispatch takes one snapshot of the cache and hands that same copy to every
        // listener.
        val chatList = cacheStore.chatList.toMutableList()
        for (l in listeners) {
            l.onChatListChanged(chatList, type)
        }
    }

    private fun dispatchChatChange(chatId: String, type: ChangeType) {
        val messages = cacheStore.getMessageList(chatId).toList()
        for (l in listeners) {
            l.onMessagesChanged(chatId, messages, type)
        }
    }

    private fun dispatchNoticeChange(type: NoticeListType, changeType: ChangeType) {
        val messages = cacheStore.getNoticeList(type).toList()
        for (l in listeners) {
            l.onNoticeListChanged(type, messages, changeType)
        }
    }

    private fun dispatchTips() {
        val tips = cacheStore.getMessageTips()
        for (l in listeners) {
            l.onTipsReceived(tips)
        }
    }

    private fun isSendSuccess(result: PrivateMessageCallbacks.SendResult): Boolean {
        // Accepts the success code of either the websocket ResultCode or the private-message
        // ResultCode.
        return result.code == WsResultCode.Success.code || result.code == ResultCode.Success.code
    }

    private fun reportSendFail(entity : BaseMessageEntity, result: PrivateMessageCallbacks.SendResult, isResend: Boolean) {
        // The event records the message key, the numeric code as a string, the entity type name
        // and first_send or resend.
        EventLogger.event("msg_send_fail")
            .put("item_id", MessageIds.messageKey(entity))
            .put("reason", result.code.toString())
            .put("item_type", entity.type.name)
            .put("ser_type", if (isResend) "resend" else "first_send")
            .send()
    }

    fun addConnectionListener(listener: WebSocketClient.StatusListener) {
        connection.addStatusListener(listener)
    }

    fun removeConnectionListener(listener: WebSocketClient.StatusListener) {
        connection.removeStatusListener(listener)
    }

    /**
     * A user update lets the cache recompute the affected chat and then notifies it. A block
     * update only re-dispatches the chat keyed by MessageIds.uidKey(uid) and the chat list.
     */
    private val userChangeListener = object : UserModel.UserChangeListener {
        override fun onUserUpdated(userInfo: UserInfo) {
            scope.launch {
                val chatId = cacheStore.onUserInfoUpdate(userInfo)
                dispatchChatChange(chatId, ChangeType.UserUpdate)
                dispatchChange(ChangeType.UserUpdate)
            }
        }

        override fun onUserBlocked(userInfo: UserInfo) {
            scope.launch {
                val chatId = MessageIds.uidKey(userInfo.uid)
                dispatchChatChange(chatId, ChangeType.BlockUpdate)
                dispatchChange(ChangeType.BlockUpdate)
            }
        }
    }

    private val msgSendListener = object : PrivateMessageCallbacks.MessageAckListener {

        // Relays each ack's msgId, chatId and seqId to every listener through onSeqChanged.
        override fun onSendAcked(msgId: Long, chatId: Long, seqId: Long) {
            dispatchSyncProgress(msgId, chatId, seqId)
        }
    }

    private val msgSyncListener = object : PrivateMessageCallback {
        // Collects the coroutines launched for first-batch saves (isFirst) so that
        // setLoading(true) can wait for them.
        private val jobs = ArrayList<Job>()

        override fun setLoading(loading: Boolean) {
            // Only loading=true acts. The pending jobs are copied and cleared, and onStart fires
            // at once if there were none. Otherwise it fires after all of them join; with two
            // first-batch saves still running, onStart comes after both finish.
            if (!loading) return
            val jobList = if (jobs.isEmpty()) null else ArrayList(jobs).also { jobs.clear() }
            if (jobList.isNullOrEmpty()) {
                messageListener?.onStart()
            } else {
                scope.launch {
                    for (j in jobList) {
                        j.join()
                    }
                    messageListener?.onStart()
                }
            }
        }

        override fun saveNotices(syncData: List<NoticeEntity>, isFirst: Boolean) {
            val job = scope.launch {
                MsgLogger.debug("onSysMessageNotice ${syncData.joinToString()}")
                // The cache returns the notice types touched, and each of them gets its own
                // Receive dispatch.
                val types = cacheStore.onSysMessageNotice(syncData, isFirst)
                for (t in types) {
                    dispatchNoticeChange(t, ChangeType.Receive)
                }
                dispatchTips()
                dispatchChange(ChangeType.Receive)
                messageListener?.onNoticesLoaded(syncData.toMutableList(), isFirst)
            }
            if (isFirst) {
                jobs.add(job)
            }
        }

        override fun saveMessages(imData: List<BaseMessageEntity>, cmdData: List<StatusEntity>, isFirst: Boolean) {
            val job = scope.launch {
                MsgLogger.debug("onImAndCmdNotice ${imData.joinToString()} and ${cmdData.joinToString()} and isFirst=$isFirst")
                // The change type is Receive when any IM message arrived, StatusChange when only
                // cmd statuses did, and null when both are empty; in the null case only tips are
                // dispatched.
                var changeType: ChangeType? = null
                val changeChatIds = HashSet<String>()
                if (imData.isNotEmpty()) {
                    changeType = ChangeType.Receive
                    changeChatIds.addAll(cacheStore.onImMessageNotice(imData))
                    messageListener?.onMessagesLoaded(imData.toMutableList(), isFirst)
                }
                if (cmdData.isNotEmpty()) {
                    changeType = changeType ?: ChangeType.StatusChange
                    changeChatIds.addAll(cacheStore.onCmdMessageNotice(cmdData))
                }
                // On a first batch, changed chats whose unread count is now 0 are reported through
                // onIdsRemoved.
                if (isFirst && changeChatIds.isNotEmpty()) {
                    val needRemoveChatIds = changeChatIds.filter { cacheStore.getUnreadCount(it) == 0 }
                    messageListener?.onIdsRemoved(needRemoveChatIds)
                }
                if (changeType != null) {
                    for (id in changeChatIds) {
                        dispatchChatChange(id, changeType)
                    }
                    dispatchChange(changeType)
                }
                dispatchTips()
            }
            if (isFirst) {
                jobs.add(job)
            }
        }

        override fun setBlockStatus(seqId: Long, blocked: Boolean) {
            // Stores seqId as the last seq id in SeqIdCache.
            SeqIdCache.setLastSeqId(seqId)
        }
    }
}
