/*
 * Keeps an in-memory copy of the chat list and of each chat's message and notice lists, and writes
 * each change through MessageRepository. The load methods page older rows in from the repository.
 * The on*Notice and onSendResult methods merge pushed socket events into the cached lists and the
 * matching ChatEntity. The send, resend, delete and trim methods apply the user's own edits.
 * Message and notice lists share one LruCache of holders, while chat entries live in
 * chatListStore, which most changes re-sort by time descending; every suspend method runs under
 * one Mutex, the plain functions do not.
 */
package com.ixnobex.feature.privatemessage.core.block

import androidx.collection.LruCache
import com.ixnobex.feature.privatemessage.core.PrivateMessageCallbacks.SendResult
import com.ixnobex.feature.privatemessage.core.db.DbMessage
import com.ixnobex.feature.privatemessage.core.db.MessageDataBase
import com.ixnobex.feature.privatemessage.core.protocol.ResultCode
import com.ixnobex.feature.privatemessage.core.util.MsgLogger
import com.ixnobex.feature.privatemessage.data.BaseMessageEntity
import com.ixnobex.feature.privatemessage.data.ChatEntity
import com.ixnobex.feature.privatemessage.data.MessageGroup
import com.ixnobex.feature.privatemessage.data.MessageStatus
import com.ixnobex.feature.privatemessage.data.MessageTipsEntity
import com.ixnobex.feature.privatemessage.data.NoticeEntity
import com.ixnobex.feature.privatemessage.data.NoticeListType
import com.ixnobex.feature.privatemessage.data.StatusEntity
import com.ixnobex.feature.privatemessage.data.UserInfo
import com.ixnobex.feature.privatemessage.data.getNoticeListType
import com.ixnobex.feature.websocket.connect.WebSocketClient
import kotlinx.coroutines.sync.Mutex

/**
 * The socket client is used only by loadMoreMessages, where the Boolean from sendHeartbeat decides
 * whether a message still marked Sending in the database becomes SendFail.
 */
class MessageModel(private val manager: WebSocketClient) {
    /**
     * 这个类相当于一个小型数据库
     * 内存中维护所有的数据，进行增删改查操作后，都会更新SQLite
     */
    private var chatListEnded = false
    /**
     * A kotlinx Mutex is not reentrant: each suspend method locks it once and only calls private
     * helpers, so a locked method must never call another public suspend method of this class or
     * it suspends forever.
     */
    private val mutex = Mutex()
    private val messageDb = MessageRepository

    // 聊天列表消息缓存
    private val listDataCache: LruCache<String, LoadableHolder> by lazy {
        // Ten slots are shared by message holders (keys msg_<chatId>) and notice holders (keys
        // notice_<type name>); an evicted holder comes back empty with loadFin false on its next
        // access, so its list has to be paged in again.
        LruCache<String, LoadableHolder>(10)
    }

    /**
     * Runs without the mutex; it empties chatListStore, drops every cached holder and resets the
     * database, so the next loadChatList starts again from Long.MAX_VALUE.
     */
    fun clearAll() {
        // 聊天列表
        chatListStore.clear()
        chatListEnded = false
        // 聊天列表消息缓存
        listDataCache.evictAll()
        MessageDataBase.resetDb()
    }

    /**
     * Hands out the live chatListStore, not a copy, so callers see later additions, removals and
     * re-sorts; deleteChat refills that same instance, so the reference stays current.
     */
    val chatList: List<ChatEntity>
        get() = chatListStore

    /**
     * Creates an empty holder if the chat is not cached. deleteMessage and
     * trimMessageCacheByChatId replace the holder's list object, so a list obtained earlier stops
     * reflecting later changes.
     */
    fun getMessageList(chatId: String): List<BaseMessageEntity> {
        return getMessageHolder(chatId).listData
    }

    fun getNoticeList(type: NoticeListType): List<NoticeEntity> {
        return getNoticeHolder(type).listData
    }

    suspend fun loadChatList(): List<ChatEntity> {
		mutex.lock()
        try {
            // The store is kept newest first, so its last entry is the oldest chat and its time is
            // the paging cursor; an empty store starts from Long.MAX_VALUE. Only the page read is
            // returned, not the whole list, and duplicates are skipped using ChatEntity equality.
            val lastChat = chatListStore.lastOrNull()
            val lastTime = lastChat?.time ?: Long.MAX_VALUE
            val chats = messageDb.loadChats(
                lastTime = lastTime,
                limit = 1000
            )
            chatListEnded = chats.isEmpty()

            // 将数据库中的会话追加到内存列表
            chats.forEach { chat ->
                if (chatListStore.contains(chat).not()) {
                    chatListStore.add(chat)
                }
            }
            // The pinned COMMENT, LIKE and FOLLOW chats are added before sorting, so even an empty
            // first page leaves them in the list.
            ensureSystemChats()
            if (chatListStore.size > 1) {
                // 按时间从大到小排序
                chatListStore.sortWith(ChatTimeDescSorter())
            }

            return chats
        } finally {
			mutex.unlock()
		}
    }

    // 加载缓存中最早一条消息之前的一批消息
    suspend fun loadMoreMessages(chatId: String, count: Int): List<BaseMessageEntity> {
		mutex.lock()
        try {
            val messageHolder = getMessageHolder(chatId)

            // The holder list is oldest first, so index 0 is the oldest cached message and its
            // msgId is the lastMsgId cursor; an empty list starts from Long.MAX_VALUE to fetch the
            // newest page.
            val lastMessage = messageHolder.listData.getOrNull(0)
            val lastTime = lastMessage?.msgId ?: Long.MAX_VALUE

            val messageList = messageDb.loadMessages(
                chatId = chatId,
                lastMsgId = lastTime,
                limit = count
            ).let {
                // 排除缓存中已有的消息；仍为发送中但连接已不再发送的消息改为发送失败
                it.filter { !isSameMessageInList(it, messageHolder.listData) }
                    .apply {
                        // Only rows still marked Sending are checked; when sendHeartbeat returns
                        // false for that msgId the status becomes SendFail and is saved at once,
                        // so the database matches the cache.
                        for (messageEntity in this) {
                            if (messageEntity.status == MessageStatus.Sending) {
                                if (manager.sendHeartbeat(messageEntity.msgId).not()) {
                                    messageEntity.status = MessageStatus.SendFail
                                    messageDb.saveMessage(messageEntity)
                                }
                            }
                        }
                    }
            }

            // loadFin is judged on the batch left after the duplicate filter; a non-empty batch
            // goes in front of the cached messages as one block.
            val loadFin = messageList.isEmpty()
            if (loadFin.not()) {
                // 这里简单处理下，把前面的数据全部插入
                messageHolder.listData.addAll(0, messageList)
            }
            messageHolder.loadFin = loadFin

            return messageList
        } finally {
			mutex.unlock()
		}
    }

    /**
     * Notice lists are newest first because onSysMessageNotice inserts at index 0, so the last
     * cached notice is the oldest and its tm is the cursor. Example: with cached tm 90 and 80, the
     * page read with cursor 80 is appended after 80.
     */
    suspend fun loadMoreNotices(type: NoticeListType, count: Int): List<NoticeEntity> {
		mutex.lock()
        try {
            val noticeList = getNoticeHolder(type)
            val lastNotice = noticeList.listData.lastOrNull()
            val lastTm = lastNotice?.tm ?: Long.MAX_VALUE

            val notices = messageDb.loadNotices(
                type = type,
                lastTime = lastTm,
                limit = count
            )
            val loadFin = notices.isEmpty()
            if (loadFin.not()) {
                noticeList.listData.addAll(notices)
            }
            noticeList.loadFin = loadFin
            return notices
        } finally {
			mutex.unlock()
		}
    }

    /**
     * Two messages count as the same when both seqId and time match. This is a linear scan, so
     * filtering k rows against n cached messages takes up to k×n comparisons.
     */
    private fun isSameMessageInList(
        messageEntity: BaseMessageEntity,
        messageList: List<BaseMessageEntity>
    ): Boolean {
        messageList.forEach { message ->
            if (messageEntity.seqId == message.seqId && messageEntity.time == message.time) {
                return true
            }
        }
        return false
    }

    /**
     * A null array from queryMessagesBySeqIds counts as nothing persisted, so every message in the
     * group is kept for insertion.
     */
    private fun isPersisted(item: BaseMessageEntity, persisted: Array<DbMessage>?): Boolean {
        if (persisted == null) {
            return false
        }
        persisted.forEach {
            if (it.seqId == item.seqId && it.time == item.time) {
                // 只对比 seqId 和 time 这2个字段
                return true
            }
        }
        return false
    }

    /**
     * Returns every chatId in the input, including chats whose messages were all filtered out as
     * already stored.
     */
    suspend fun onImMessageNotice(messageList: List<BaseMessageEntity>): Set<String> {
		mutex.lock()
        try {
            // 先按chatId分组
            val messageGroups = messageList.groupBy { it.chatId }
            messageGroups.forEach { entry ->
                val chatId = entry.key

                // 拿到消息指针
                val messageHolder = getMessageHolder(chatId)

                // 1.查询所有的 seqId，排除已经持久化的消息
                val seqIdList = entry.value.map { it.seqId }
                // One repository query per chat group; a pushed message whose seqId and time both
                // match a stored row is skipped, so a repeated push is not inserted twice.
                val persisted = messageDb.queryMessagesBySeqIds(seqIdList)

                // 1.排除已经持久化的消息
                val insertList = entry.value
                    .filter { isPersisted(it, persisted).not() } // 排除已经持久化的消息
                    .sortedWith(MessageTimeAscSorter())
                // nextMsgId is called in ascending time order, and the messages are then appended
                // to the end of the holder, keeping the cached list oldest first as long as pushes
                // are newer than what is cached.
                insertList.forEach {
                    // 分配消息的msgId
                    it.msgId =
                        MessageIds.nextMsgId()
                }
                messageHolder.listData.addAll(insertList)

                // 处理Chat列表数据
                if (messageHolder.listData.isNotEmpty()) {
                    // 更新chat
                    val chat = getOrCreateChat(chatId)
                    // The chat is updated whenever the holder has messages, even if nothing new
                    // was inserted; getOrCreateChat may first create it at index 3, and its time
                    // follows the holder's tail message.
                    chat.lastMessage = messageHolder.listData.lastOrNull()
                    chat.time =
                        chat.lastMessage?.time ?: (System.currentTimeMillis() / 1000)
                    // 非自己发送的消息计入未读数
                    insertList.forEach {
                        // Only inserted messages are counted, so filtered duplicates never raise
                        // the unread count. Example: 3 new messages, 1 sent by the current user,
                        // raise newMsgCount by 2.
                        if (UserModel.isCurrentUser(it.from.uid).not()) {
                            chat.newMsgCount += 1
                        }
                    }
                    messageDb.saveChat(chat)
                }
                // 数据库-来自IM消息通知
                messageDb.saveMessages(insertList)
            }

            // Sorted once after all groups, newest first; the pinned notice chats keep their
            // near-Long.MAX_VALUE times and stay on top.
            if (chatListStore.size > 1) {
                // 按时间从大到小排序
                chatListStore.sortWith(ChatListSorter())
            }

            return messageGroups.keys
        } finally {
			mutex.unlock()
		}
    }

    /**
     * Returns the chatIds whose view must be redrawn, including chats removed by a chat-delete
     * status; statuses outside the IM group are ignored.
     */
    suspend fun onCmdMessageNotice(statusList: List<StatusEntity>): Set<String> {
		mutex.lock()
        try {
            // 需要（刷新界面）的会话id
            val needRefreshedChatIdSet = mutableSetOf<String>()
            // 遍历状态列表
            for (it in statusList) {
                // 不处理Notice，Manager消息
                if (it.group != MessageGroup.IM) continue

                // 是否是自己发出的状态
                val isSelfMessage =
                    UserModel.isCurrentUser(it.from)
                // 获取关联消息的seqId
                val seqId = if (isSelfMessage) {
                    // For a status produced by the current user, msgTargetId names the related
                    // message; otherwise msgSourceId does. That seqId is resolved to chatId and
                    // msgId through SeqIdCache, which onSendResult fills on success.
                    it.msgTargetId
                } else {
                    it.msgSourceId
                }

                // 设置SeqId  从ChatId  映射关系
                it.chatId = SeqIdCache.getChatId(seqId)
                // 设置SeqId  从MsgId  映射关系
                it.msgId = (SeqIdCache.getMsgId(seqId))

                // 找到聊天消息缓存
                val messageHolder =
                    getMessageHolder(it.chatId)

                // A Read status also upgrades other messages: during the scan, before the matching
                // msgId is reached, any cached message from the uid in it.to that is still Sent or
                // Received takes the Read status.
                val isRead = it.status == MessageStatus.Read

                // 需要删除Chat
                if (StatusEntity.isChatDeleteStatus(it)) {
                    // 是聊天会话删除
                    val chatIdDeleted = StatusEntity.parseDeleteChatId(it)
                    // A chat-delete status drops the chat's cached messages and its chat row in
                    // memory and in the database, and the chat is still added to the refresh set.
                    if (chatIdDeleted != null) {
                        removeMessageHolder(chatIdDeleted)
                        removeChat(chatIdDeleted)
                        // 刷新会话列表
                        needRefreshedChatIdSet.add(chatIdDeleted)
                    }
                } else {
                    // 聊天消息
                    if (it.chatId.isEmpty()) {
                        // An empty chatId means the status cannot be tied to a chat; it is logged
                        // and skipped with no database write.
                        MsgLogger.error("onCmdMessageNotice chatId is Null or Empty!")
                        continue
                    }

                    // 更新ChatRoom中内存中的消息
                    for (message in messageHolder.listData) {
                        // 更新isRead

                        // 已读状态：根据uid更新该用户发出的已发送/已接收消息
                        if (isRead && it.to == message.from.uid && (message.status == MessageStatus.Sent || message.status == MessageStatus.Received)) {
                            message.status =
                                it.status
                        }
                        // 更新单个消息的状态
                        if (message.msgId == it.msgId) {
                            message.status =
                                it.status
                            // 如果是删除状态，移除消息
                            if (it.status == MessageStatus.Deleted) {
                                // Removing while iterating works only because the loop breaks
                                // right after; continuing would throw
                                // ConcurrentModificationException on a standard mutable list.
                                messageHolder.listData.remove(message)
                            }
                            // 退出循环
                            break
                        }
                    }

                    // The value returned here is subtracted from the chat's unread count below
                    // when the current user has read messages.
                    val updateResult = messageDb.applyStatus(it) // 修改持久化层的消息状态

                    val chat = getOrCreateChat(it.chatId)

                    // 更新ChatEntity 更新未读信息和最后一条消息状态
                    if (isRead && isSelfMessage) {
                        // 更新chat 的时候，更新未读数，
                        chat.newMsgCount = chat.newMsgCount - updateResult
                        // Clamped at zero. Example: newMsgCount 2 minus a result of 5 gives -3,
                        // which is stored as 0.
                        if (chat.newMsgCount < 0) {
                            chat.newMsgCount = 0
                        }
                        messageDb.saveChat(chat)
                    } else if (it.status == MessageStatus.Deleted) {
                        // 更新ChatEntity 最后一条消息和时间
                        chat.lastMessage = messageHolder.listData.lastOrNull()
                        // Once the deleted message has left the holder, the chat shows the new
                        // tail; if the holder is empty, lastMessage becomes null and time falls
                        // back to now, in seconds.
                        chat.time =
                            chat.lastMessage?.time ?: (System.currentTimeMillis() / 1000)
                        messageDb.saveChat(chat)
                    }

                    // 该消息刚好是最新的消息，需要修改chat中lastMessage 中的status
                    val chatMsg: BaseMessageEntity? = chat.lastMessage
                    // lastMessage can be a different object from the cached list entry, so its
                    // status is synced separately when the msgIds match and the statuses differ.
                    if (chatMsg != null && chatMsg.msgId == it.msgId && chatMsg.status != it.status) {
                        chatMsg.status = it.status
                    }

                    // 需要刷新的会话id
                    needRefreshedChatIdSet.add(it.chatId)
                }
            }
            return needRefreshedChatIdSet
        } finally {
			mutex.unlock()
		}
    }

    /**
     * Success accepts either the websocket model's or the protocol ResultCode's success code.
     * Returns null when the chat has no lastMessage, and Unit otherwise, whether or not that
     * message matched.
     */
    suspend fun onSendResult(sendResult: SendResult): Unit? {
		mutex.lock()
        try {
            val isSuccess =
                sendResult.code == com.ixnobex.feature.websocket.model.ResultCode.Success.code || sendResult.code == ResultCode.Success.code

            if (isSuccess) {
                // 建立 seqId 与 chatId、msgId 的映射关系
                SeqIdCache.putChatId(sendResult.seqId, sendResult.chatId)
                SeqIdCache.putMsgId(sendResult.seqId, sendResult.msgId)
            }

            val messages = getMessageHolder(sendResult.chatId)
            for (message in messages.listData) {
                if (message.msgId == sendResult.msgId) {
                    // On success the server seqId and time replace the local ones, so
                    // isSameMessageInList and isPersisted can match this message against later
                    // server data; only the first matching msgId is updated and saved.
                    if (isSuccess) {
                        // 更新 seqid time
                        message.seqId = sendResult.seqId
                        message.time = sendResult.time
                        message.status = MessageStatus.Sent
                    } else {
                        // 更新状态
                        message.status = MessageStatus.SendFail
                    }
                    // 数据库保存消息
                    messageDb.saveMessage(message)
                    break
                }
            }

            // 更新Chat里的消息信息
            val chat = getOrCreateChat(sendResult.chatId)
            return chat.lastMessage?.run {
                if (msgId == sendResult.msgId) {
                    if (isSuccess) {
                        status = MessageStatus.Sent
                    } else {
                        status = MessageStatus.SendFail
                    }
                }
            }
        } finally {
			mutex.unlock()
		}
    }

    suspend fun onSysMessageNotice(noticeList: List<NoticeEntity>, initLoad: Boolean): Set<NoticeListType> {
		mutex.lock()
        try {
            // 先按tm从小到大排序，再过滤掉没有noticeId的通知
            val newNoticeList: List<NoticeEntity> =
                noticeList.sortedWith(NoticeTmAscSorter())
                    .filter { notice ->
                        (notice.noticeId.isNotEmpty())
                    }

            // Sorting ascending and then inserting each notice at index 0 leaves the cached list
            // newest first. Example: pushed tm 5, 9, 3 are sorted to 3, 5, 9 and inserted one by
            // one, giving 9, 5, 3 ahead of older entries.
            val changedNoticeTypeSet = mutableSetOf<NoticeListType>()
            // When initLoad is true and SeqIdCache.getLastMsgId() is at or below 0, notices are
            // stored without raising unread counts; every other call adds 1 per notice to its
            // type's chat.
            val msgIncrement = if (initLoad && SeqIdCache.getLastMsgId() <= 0L) {
                // 首次加载且还没有消息id时，不计入未读数
                0
            } else {
                1
            }
            newNoticeList.forEach { notice ->
                val noticeType = getNoticeListType(notice.noticeType)
                getNoticeHolder(noticeType).listData.add(0, notice)
                // 更新(时间，未读消息数，消息实体)
                getOrCreateNoticeChat(noticeType).run {
                    newMsgCount += msgIncrement
                    lastNotice = notice
                    // Only MANAGER notice chats take the notice time; the other notice chats keep
                    // the time they were created with.
                    if (this.noticeType == NoticeListType.MANAGER) {
                        time = notice.tm //通知类型MANAGER，视为聊天会话，因为得排序
                    }
                    messageDb.saveChat(this)
                }
                // 设置需要返回改变的未读列表
                changedNoticeTypeSet.add(noticeType)
            }

            // Newest first; notice chats whose time changed, or that were just appended by
            // getOrCreateNoticeChat, move into place here.
            if (chatListStore.size > 1) {
                // 按时间从大到小排序
                chatListStore.sortWith(NoticeChatSorter())
            }

            // 新通知存库
            messageDb.saveNotices(newNoticeList)
            return changedNoticeTypeSet
        } finally {
			mutex.unlock()
		}
    }

    // 取消发送
    fun markSendCancelled(msgId: Long, chatId: String) {
        val messages = getMessageHolder(chatId)
        messages.listData.forEach {
            if (it.msgId == msgId) {
                it.status = MessageStatus.Canceled
                messageDb.saveMessage(it)
                return
            }
        }
    }

    // 获取未读数量
    fun getMessageTips(): MessageTipsEntity {
        // CHAT and MANAGER counts are summed into message, while COMMENT, LIKE and FOLLOW are
        // assigned, not summed. Example: chats with 3 and 4 unread plus a MANAGER chat with 2 give
        // message 9. Runs without the mutex over a snapshot copy.
        val outputTipsEntity = MessageTipsEntity()
        // 复制一份再遍历
        chatListStore
            .toList()
            .forEach { chat ->
                when (chat.chatType) {
                    ChatEntity.ChatType.CHAT -> {
                        outputTipsEntity.message = outputTipsEntity.message + chat.newMsgCount
                    }

                    ChatEntity.ChatType.NOTICE -> {
                        when (chat.noticeType) {
                            NoticeListType.COMMENT -> {
                                outputTipsEntity.comment = chat.newMsgCount
                            }

                            NoticeListType.LIKE -> {
                                outputTipsEntity.like = chat.newMsgCount
                            }

                            NoticeListType.FOLLOW -> {
                                outputTipsEntity.follow = chat.newMsgCount
                            }

                            NoticeListType.MANAGER -> {
                                outputTipsEntity.message = outputTipsEntity.message + chat.newMsgCount
                            }

                            else -> {
                            }
                        }
                    }
                }
            }
        return outputTipsEntity
    }

    // 获取最后一条不是自己发送的消息，缓存中没有则从数据库取
    suspend fun getLastNotSelfMsg(chatId: String): BaseMessageEntity? {
		mutex.lock()
        try {
            val messages = getMessageHolder(chatId)
            // Scans from the newest cached message backwards; if the cache is empty or holds only
            // the user's own messages, the repository's loadLastMessage result is returned
            // instead.
            for (index in messages.listData.size - 1 downTo 0) {
                if (!isSelfMessage(messages.listData[index])) {
                    return messages.listData[index]
                }
            }
            return messageDb.loadLastMessage(chatId)
        } finally {
			mutex.unlock()
		}
    }

    // 获取通知会话的最后一条通知
    suspend fun getLastNoticeMsg(type: NoticeListType): NoticeEntity? {
		mutex.lock()
        try {
            // May create and append a notice chat for this type, in which case its null lastNotice
            // is returned.
            val chat = getOrCreateNoticeChat(type)
            return chat.lastNotice
        } finally {
			mutex.unlock()
		}
    }

    // 清空通知会话的未读数量
    suspend fun setNoticeChatRead(type: NoticeListType): ChatEntity {
		mutex.lock()
        try {
            val chat = getOrCreateNoticeChat(type)
            // Clears the count in memory and in the database; the returned entity is the live
            // element of chatListStore.
            chat.newMsgCount = 0
            // 更新数据库
            messageDb.clearUnreadCount(chat.chatId)
            return chat
        } finally {
			mutex.unlock()
		}
    }

    /**
     * The outgoing message is appended to the end of the cached list and becomes the chat's
     * lastMessage and time before sorting, so the chat moves up by that time; the database insert
     * comes last.
     */
    suspend fun sendMessage(messageEntity: BaseMessageEntity) {
		mutex.lock()
        try {
            val chatId = messageEntity.chatId
            getMessageHolder(chatId).listData.add(messageEntity)

            // new chat
            val chat = getOrCreateChat(chatId)
            chat.lastMessage = messageEntity
            chat.time = messageEntity.time
            messageDb.saveChat(chat)

            if (chatListStore.size > 1) {
                // 按时间从大到小排序
                chatListStore.sortWith(
                    MessageAppendSorter()
                )
            }

            // 数据库保存新消息
            messageDb.insertMessage(messageEntity)
        } finally {
			mutex.unlock()
		}
    }

    /**
     * Copies only the status onto each cached message with the same msgId, since the loop does not
     * stop at the first match; the database row is updated from the passed entity as a whole.
     */
    suspend fun resendMessage(messageEntity: BaseMessageEntity) {
		mutex.lock()
        try {
            // 内存更新状态
            getMessageHolder(messageEntity.chatId).listData.forEach {
                if (it.msgId == messageEntity.msgId) {
                    // 比如 SendFail -> Sending
                    it.status = messageEntity.status
                }
            }
            // 数据库更新消息
            messageDb.updateMessage(messageEntity)
        } finally {
			mutex.unlock()
		}
    }

    // 删除消息
    suspend fun deleteMessage(chatId: String, messages: List<BaseMessageEntity>) {
		mutex.lock()
        try {
            // The cache keeps only messages not in the given list, compared with equals, and the
            // holder gets a new list object.
            val messageHolder = getMessageHolder(chatId)
            // 删除缓存中的消息
            messageHolder.listData = (messageHolder.listData.filter { !messages.contains(it) }).toMutableList()


            // 给数据库
            messages.map { it.msgId }.also {
                messageDb.deleteMessagesByIds(it)
            }

            // 如果删除的有最后一条消息，替换最后一条消息
            // 更新chat
            val chat = getOrCreateChat(chatId)
            // The chat changes only when its lastMessage was among those deleted. The cache tail
            // is tried first, then the repository's latest message; if neither exists, the chat is
            // removed from memory and from the database.
            if (messages.contains(chat.lastMessage)) {
                chat.lastMessage = messageHolder.listData.lastOrNull()
                if (chat.lastMessage == null) chat.lastMessage =
                    messageDb.loadLatestMessage(chatId)
                // 如果为空，删除该会话
                if (chat.lastMessage == null) {
                    removeChat(chatId)
                } else {
                    chat.time =
                        chat.lastMessage!!.time
                    messageDb.saveChat(chat)
                    if (chatListStore.size > 1) {
                        // 按时间从大到小排序
                        chatListStore.sortWith(DeleteChatSorter())
                    }
                }
            }
        } finally {
			mutex.unlock()
		}
    }

    // 删除会话
    suspend fun deleteChat(chatIdList: List<String>) {
		mutex.lock()
        try {
            // 删除缓存
            chatListStore.filter { !chatIdList.contains(it.chatId) }.also {
                // Filters into a copy, then clears and refills, so chatListStore stays the same
                // object that chatList hands out.
                chatListStore.clear()
                chatListStore.addAll(it)
            }

            // 清除会话的消息缓存
            chatIdList.forEach {
                removeMessageHolder(it)
            }

            messageDb.deleteChats(chatIdList)
        } finally {
			mutex.unlock()
		}
    }

    // 消息缓存裁剪
    suspend fun trimMessageCacheByChatId(chatId: String) {
		mutex.lock()
        try {
            val messages = getMessageHolder(chatId)
            // Keeps the newest 20 messages, the tail of the oldest-first list. Example: 35 cached
            // messages become subList(15, 35), and the next loadMoreMessages pages from the new
            // first message.
            var chatSize = messages.listData.size
            if (chatSize <= 20) return
            messages.listData = messages.listData.subList(chatSize - 20, chatSize).toMutableList()
        } finally {
			mutex.unlock()
		}
    }

    // 更新用户信息
    suspend fun onUserInfoUpdate(userInfo: UserInfo): String {
		mutex.lock()
        try {
            // Only the chat keyed by MessageIds.uidKey has its cached messages updated, while
            // every chat in chatListStore whose userInfo has this uid is updated.
            val chatId = MessageIds.uidKey(userInfo.uid)
            val messages = getMessageHolder(chatId)
            // 消息缓存
            messages.listData.forEach { message ->
                if (message.from.uid == userInfo.uid) {
                    message.from = userInfo
                }
                if (message.to.uid == userInfo.uid) {
                    message.to = userInfo
                }
            }
            chatListStore.forEach { chat ->
                if (userInfo.uid == chat.userInfo?.uid) {
                    chat.userInfo = userInfo
                }
            }

            return chatId
        } finally {
			mutex.unlock()
		}
    }

    // 获取单聊会话的未读数
    fun getUnreadCount(chatId: String): Int {
        // Runs without the mutex and returns 0 when no CHAT entry has this id.
        chatListStore.forEach { chat ->
            if (chat.chatType == ChatEntity.ChatType.CHAT && chat.chatId == chatId) {
                return chat.newMsgCount
            }
        }
        return 0
    }

    // 是否是自己发的消息
    private fun isSelfMessage(messageEntity: BaseMessageEntity): Boolean {
        return messageEntity.from.uid == UserModel.getCurrentUid()
    }

    /**
     * loadFin becomes true after a page load returns nothing; new holders start at false.
     */
    open class LoadableHolder(var loadFin: Boolean)

    /**
     * listData is a var because deleteMessage and trimMessageCacheByChatId replace it; message
     * lists are kept oldest first.
     */
    class MessageListHolder(
        var listData: MutableList<BaseMessageEntity>,
        loadFin: Boolean
    ) : LoadableHolder(loadFin)

    class NoticeListHolder(
        val listData: MutableList<NoticeEntity>,
        loadFin: Boolean
    ) : LoadableHolder(loadFin)

    // 会话列表
    private val chatListStore: MutableList<ChatEntity> by lazy {
        /**
         * Kept in descending time order; COMMENT, LIKE and FOLLOW use times Long.MAX_VALUE - 1, -
         * 2 and - 3, so they stay first in that order.
         */
        mutableListOf<ChatEntity>()
    }

    // 获取或创建单聊会话
    private fun getOrCreateChat(chatId: String): ChatEntity {
        chatListStore.forEach { chat ->
            if (chat.chatType == ChatEntity.ChatType.CHAT && chat.chatId == chatId) {
                return chat
            }
        }
        // A new CHAT entry takes the current time in seconds and goes in at index 3, just after
        // the three pinned notice chats; with fewer than 3 entries it is appended.
        val newChat = ChatEntity(
            chatId,
            ChatEntity.ChatType.CHAT,
            UserModel.getUser(MessageIds.chatIdKey(chatId))
        ).apply {
            // 这里最后消息应该是空，后面会刷新下列表
            time = System.currentTimeMillis() / 1000
        }
        // 插入到前3个会话之后
        if (chatListStore.size >= 3) {
            // insert这个复杂度 O(n),尽量避免使用
            chatListStore.add(3, newChat)
        } else {
            chatListStore.add(newChat)
        }

        return newChat
    }


    // 删除会话
    private fun removeChat(chatId: String) {
        // Removes only the first entry with this chatId, of either chat type, and breaks at once
        // so the iteration does not continue after the removal; the database delete runs even if
        // nothing matched.
        for (chat in chatListStore) {
            if (chat.chatId == chatId) {
                chatListStore.remove(chat)
                break
            }
        }

        // 数据库操作
        messageDb.deleteChats(listOf(chatId))
    }

    // 获取或创建通知会话
    private fun getOrCreateNoticeChat(type: NoticeListType): ChatEntity {
        chatListStore.forEach { chat ->
            if (chat.chatType == ChatEntity.ChatType.NOTICE && chat.noticeType == type) {
                return chat
            }
        }
        // Unlike getOrCreateChat, a new notice chat is appended at the end with the current time
        // in seconds, and the next sort moves it into place.
        val newChat = ChatEntity(type).apply {
            // 这里最后消息应该是空，后面会刷新下列表
            time = System.currentTimeMillis() / 1000
        }
        chatListStore.add(newChat)

        return newChat
    }

    // 确保评论、点赞、关注三个通知会话存在
    private fun ensureSystemChats() {
        // hasNoticeChat matches by type, while the contains check matches by ChatEntity equality;
        // each missing chat is added and saved with its fixed time.
        if (!hasNoticeChat(NoticeListType.COMMENT)) {
            val commentChat = ChatEntity(NoticeListType.COMMENT).apply {
                time = Long.MAX_VALUE - 1
            }
            if (!chatListStore.contains(commentChat)) {
                chatListStore.add(commentChat)
                messageDb.saveChat(commentChat)
            }
        }
        if (!hasNoticeChat(NoticeListType.LIKE)) {
            val likeChat = ChatEntity(NoticeListType.LIKE).apply {
                time = Long.MAX_VALUE - 2
            }
            if (!chatListStore.contains(likeChat)) {
                chatListStore.add(likeChat)
                messageDb.saveChat(likeChat)
            }
        }
        if (!hasNoticeChat(NoticeListType.FOLLOW)) {
            val followChat = ChatEntity(NoticeListType.FOLLOW).apply {
                time = Long.MAX_VALUE - 3
            }
            if (!chatListStore.contains(followChat)) {
                chatListStore.add(followChat)
                messageDb.saveChat(followChat)
            }
        }
    }

    private fun hasNoticeChat(type: NoticeListType): Boolean {
        chatListStore.forEach { chat ->
            if (chat.chatType == ChatEntity.ChatType.NOTICE && chat.noticeType == type) {
                return true
            }
        }
        return false
    }

    // 聊天列表消息指针缓存
    private fun getMessageHolder(chatId: String): MessageListHolder {
        // The msg_ and notice_ prefixes keep the two holder kinds under different keys, so the
        // casts here and in getNoticeHolder always get the expected subclass.
        val cacheId = "msg_$chatId"
        var messageHolder = listDataCache.get(cacheId)
        if (messageHolder == null) {
            messageHolder = MessageListHolder(mutableListOf(), false)
            listDataCache.put(cacheId, messageHolder)
        }
        return messageHolder as MessageListHolder
    }

    // 缓存删除
    private fun removeMessageHolder(chatId: String) {
        val cacheId = "msg_$chatId"
        listDataCache.remove(cacheId)
    }

    private fun getNoticeHolder(type: NoticeListType): NoticeListHolder {
        val cacheId = "notice_${type.name}"
        var messageHolder = listDataCache.get(cacheId)
        if (messageHolder == null) {
            messageHolder = NoticeListHolder(mutableListOf(), false)
            listDataCache.put(cacheId, messageHolder)
        }
        return messageHolder as NoticeListHolder
    }

    /**
     * Ascending by tm; onSysMessageNotice uses it before inserting notices one by one at index 0.
     */
    class NoticeTmAscSorter : Comparator<NoticeEntity> {
        override fun compare(o1: NoticeEntity, o2: NoticeEntity): Int = compareValues<Long>(
            o1.tm, o2.tm
        )
    }

    /**
     * This and the other ChatEntity sorters below compare o2 with o1, so the newest time comes
     * first; all of them behave the same.
     */
    class NoticeChatSorter : Comparator<ChatEntity> {
        override fun compare(o1: ChatEntity, o2: ChatEntity): Int = compareValues<Long>(
            o2.time, o1.time
        )
    }

    /**
     * Ascending by time, oldest first, which matches the order of the holder lists.
     */
    class MessageTimeAscSorter : Comparator<BaseMessageEntity> {
        override fun compare(o1: BaseMessageEntity, o2: BaseMessageEntity): Int = compareValues<Long>(
            o1.time, o2.time
        )
    }

    class DeleteChatSorter : Comparator<ChatEntity> {
        override fun compare(o1: ChatEntity, o2: ChatEntity): Int = compareValues<Long>(
            o2.time, o1.time
        )
    }

    class MessageAppendSorter : Comparator<ChatEntity> {
        override fun compare(o1: ChatEntity, o2: ChatEntity): Int = compareValues<Long>(
            o2.time, o1.time
        )
    }

    class ChatListSorter : Comparator<ChatEntity> {
        override fun compare(o1: ChatEntity, o2: ChatEntity): Int = compareValues<Long>(
            o2.time, o1.time
        )
    }

    class ChatTimeDescSorter : Comparator<ChatEntity> {
        override fun compare(o1: ChatEntity, o2: ChatEntity): Int = compareValues<Long>(
            o2.time, o1.time
        )
    }

    fun release() {

    }
}
