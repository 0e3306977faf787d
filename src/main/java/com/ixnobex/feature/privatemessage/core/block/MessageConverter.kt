/*
 * Converts between the app's in-memory entities (messages, chats, notices, users) and their
 * database rows, in both directions. Message rows are one flat shape for every subtype: writing
 * fills fields a subtype lacks with "" or 0, and reading picks the subclass from the stored type.
 * toChatEntities reads beyond the rows it is given. It fetches the last message of CHAT rows from
 * MessageDataBase in batches, and it queries notices for NOTICE rows. Users are resolved through
 * UserModel.getUser, so every message or chat read depends on that lookup.
 */
package com.ixnobex.feature.privatemessage.core.block

import com.ixnobex.feature.privatemessage.core.util.JsonUtils
import com.ixnobex.feature.privatemessage.core.db.DbChat
import com.ixnobex.feature.privatemessage.core.db.DbMessage
import com.ixnobex.feature.privatemessage.core.db.DbNotice
import com.ixnobex.feature.privatemessage.core.db.DbUser
import com.ixnobex.feature.privatemessage.core.db.MessageDataBase
import com.ixnobex.feature.privatemessage.core.db.converter.NoticeTypeConverter
import com.ixnobex.feature.privatemessage.data.BaseMessageEntity
import com.ixnobex.feature.privatemessage.data.ChatEntity
import com.ixnobex.feature.privatemessage.data.MessageType
import com.ixnobex.feature.privatemessage.data.NoticeEntity
import com.ixnobex.feature.privatemessage.data.UserInfo
import com.ixnobex.feature.privatemessage.data.getNoticeType
import com.ixnobex.feature.privatemessage.data.msg.ImageMessageEntity
import com.ixnobex.feature.privatemessage.data.msg.TextMessageEntity
import com.ixnobex.feature.privatemessage.data.msg.UnknownMessageEntity

object MessageConverter {

    @JvmStatic
    fun toDbMessage(message: BaseMessageEntity): DbMessage {
        // Safe casts give null for other subtypes, so text messages store "" for the image fields
        // and images store "" for text. For example, an ImageMessageEntity is written with text
        // "".
        val msgEntity = message as? TextMessageEntity
        val imgEntity = message as? ImageMessageEntity
        return DbMessage(
            msgId = message.msgId,
            seqId = message.seqId,
            type = message.type,
            fromUid = message.from.uid,
            toUid = message.to.uid,
            text = msgEntity?.content ?: "",
            path = imgEntity?.path ?: "",
            imageUrl = imgEntity?.imageUrl ?: "",
            coverUrl = imgEntity?.coverUrl ?: "",
            width = imgEntity?.width ?: 0,
            height = imgEntity?.height ?: 0,
            sourceId = message.sourceId,
            status = message.status,
            chatId = message.chatId,
            time = message.time,
        )
    }

    @JvmStatic
    fun toMessageEntity(dbMessage: DbMessage): BaseMessageEntity {
        // Any stored type other than Text or Image becomes an UnknownMessageEntity, which carries
        // only the users and the common fields set below.
        val msg = when (dbMessage.type) {
            MessageType.Text -> {
                // The stored text goes in as the third positional argument, after the two users.
                TextMessageEntity(
                    from = UserModel.getUser(dbMessage.fromUid),
                    to = UserModel.getUser(dbMessage.toUid),
                    dbMessage.text
                )
            }
            MessageType.Image -> {
                ImageMessageEntity(
                    from = UserModel.getUser(dbMessage.fromUid),
                    to = UserModel.getUser(dbMessage.toUid)
                ).apply {
                    path = dbMessage.path
                    imageUrl = dbMessage.imageUrl
                    coverUrl = dbMessage.coverUrl
                    width = dbMessage.width
                    height = dbMessage.height
                }
            }
            else -> {
                UnknownMessageEntity(
                    from = UserModel.getUser(dbMessage.fromUid),
                    to = UserModel.getUser(dbMessage.toUid)
                )
            }
        }
        // The common fields are applied after construction, so they are set the same way on
        // whichever subclass was built above.
        msg.apply {
            msgId = dbMessage.msgId
            seqId = dbMessage.seqId
            sourceId = dbMessage.sourceId
            status = dbMessage.status
            chatId = dbMessage.chatId
            time = dbMessage.time
        }
        return msg
    }

    @JvmStatic
    fun toDbChat(chat: ChatEntity): DbChat {
        // A missing lastMessage is stored as lastMsgId 0 and a missing lastNotice as lastNoticeId
        // "". toChatEntities treats lastMsgId 0 as no message.
        return DbChat(
            chatId = chat.chatId,
            uid = chat.userInfo?.uid,
            chatType = chat.chatType,
            lastTime = chat.time,
            newMsgCount = chat.newMsgCount,
            lastMsgId = chat.lastMessage?.msgId ?: 0,
            lastNoticeId = chat.lastNotice?.noticeId ?: "",
            noticeType = chat.noticeType
        )
    }

    @JvmStatic
    fun toChatEntities(listDbChat: List<DbChat>): List<ChatEntity> {
        // Only the lastMsgId of CHAT rows is collected for the batch queries. A CHAT row whose
        // lastMsgId is 0 still adds a 0.
        val msgIdList = mutableListOf<Long>()
        val listMsgChat = mutableListOf<DbMessage>()
        listDbChat.forEach {
            if (it.chatType == ChatEntity.ChatType.CHAT) {
                msgIdList.add(element = it.lastMsgId)
                // Flushing at 50 keeps each queryMessageByMsgIds call to at most 50 ids. For
                // example, 120 CHAT rows give queries of 50 and 50 here and one of 20 after the
                // loop.
                if (msgIdList.size >= 50) {
                    //分批查询
                    val listMsg = MessageDataBase.instance().messageDao()
                        .queryMessageByMsgIds(msgIdList)
                    if (listMsg != null) {
                        listMsgChat.addAll(listMsg)
                    }
                    msgIdList.clear()
                }
            }
        }
        // Sends the leftover ids, fewer than 50, that the loop did not flush.
        if (msgIdList.isNotEmpty()) {
            val listMsg = MessageDataBase.instance().messageDao().queryMessageByMsgIds(msgIdList)
            if (listMsg != null) {
                listMsgChat.addAll(listMsg)
            }
            msgIdList.clear()
        }

        //按 msgId 查找消息
        val findMessage = { listData: List<DbMessage>, msgId: Long ->
            listData.firstOrNull { it.msgId == msgId }
        }

        // The result keeps the order of listDbChat, with one entity for each input row.
        val result = mutableListOf<ChatEntity>()
        listDbChat.forEach { db ->
            val userInfo = if (db.uid.isNullOrEmpty()) null else UserModel.getUser(db.uid!!)
            // userInfo stays null when the row's uid is null or empty.
            val chatEntity = ChatEntity(
                chatId = db.chatId,
                chatType = db.chatType,
                userInfo = userInfo
            ).apply {
                time = db.lastTime
                newMsgCount = db.newMsgCount
                noticeType = db.noticeType
            }
            //关联 lastMessage
            if (db.lastMsgId != 0L) {
                // This is a linear search over every message loaded above. A lastMsgId that is not
                // found leaves lastMessage null. Ids from non-CHAT rows were never queried.
                val dbLastMsg = findMessage(listMsgChat, db.lastMsgId)
                if (dbLastMsg != null) {
                    val entity = toMessageEntity(dbMessage = dbLastMsg)
                    chatEntity.lastMessage = entity
                }
            }
            //关联 lastNotice
            if (db.chatType == ChatEntity.ChatType.NOTICE) {
                // Each NOTICE row with a lastNoticeId makes its own database query.
                if (!db.lastNoticeId.isNullOrEmpty()) {
                    val notice =
                        MessageDataBase.instance().noticeDao().queryNoticeByNoticeId(db.lastNoticeId)
                    if (notice != null) {
                        chatEntity.lastNotice = toNoticeEntity(notice)
                    }
                }
                //lastNotice 为空时取该类型最新的一条通知
                if (chatEntity.lastNotice == null && chatEntity.noticeType != null) {
                    // getNoticeType expands this chat's noticeType into its notice types, and the
                    // converter turns them into the strings the DAO takes.
                    val noticeTypeStrings = NoticeTypeConverter().noticeTypesToStrings(
                        getNoticeType(chatEntity.noticeType!!)
                    )
                    val list = MessageDataBase.instance().noticeDao()
                        .queryNotices(noticeTypeStrings, Long.MAX_VALUE, 1)
                    if (list != null) {
                        val dbNotice = list.firstOrNull()
                        if (dbNotice != null) {
                            chatEntity.lastNotice = toNoticeEntity(dbNotice)
                        }
                    }
                }
            }
            result.add(chatEntity)
        }
        return result
    }

    @JvmStatic
    fun toDbNotice(notice: NoticeEntity): DbNotice {
        return DbNotice(
            localId = notice.localId,
            noticeId = notice.noticeId,
            noticeType = notice.noticeType,
            tm = notice.tm,
            data = notice.data
        )
    }

    /**
     * Keeps the raw data string and also parses it into actualData.
     */
    @JvmStatic
    fun toNoticeEntity(dbNotice: DbNotice): NoticeEntity {
        return NoticeEntity(
            localId = dbNotice.localId,
            noticeId = dbNotice.noticeId,
            noticeType = dbNotice.noticeType,
            tm = dbNotice.tm,
            data = dbNotice.data
        ).apply {
            // JsonUtils parses the stored data JSON into a NoticeActualData object.
            actualData = JsonUtils.fromJson(
                dbNotice.data,
                NoticeEntity.NoticeActualData::class.java
            )
        }
    }

    /**
     * Copies every user field, including updateTime.
     */
    @JvmStatic
    fun toDbUser(userInfo: UserInfo): DbUser {
        return DbUser(
            uid = userInfo.uid,
            nickname = userInfo.nickname,
            avatar = userInfo.avatar,
            verified = userInfo.verified,
            is_following = userInfo.is_following,
            sexual = userInfo.sexual,
            updateTime = userInfo.updateTime
        )
    }

    @JvmStatic
    fun toUserInfo(dbUser: DbUser): UserInfo {
        return UserInfo(
            uid = dbUser.uid,
            nickname = dbUser.nickname,
            avatar = dbUser.avatar,
            verified = dbUser.verified,
            is_following = dbUser.is_following,
            sexual = dbUser.sexual
        ).also {
            // updateTime is not a constructor parameter here, so it is copied after construction.
            it.updateTime = dbUser.updateTime
        }
    }
}
