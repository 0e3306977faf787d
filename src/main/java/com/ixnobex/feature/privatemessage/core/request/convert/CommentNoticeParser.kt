/*
 * Builds a NoticeEntity from a comment-notice entry, with the system message type choosing the
 * NoticeType. An entry whose type EnumMapper cannot map gives null without any log. Each entity
 * gets a fresh local id from MessageIds.nextMsgId, and its raw JSON payload is also parsed into
 * actualData.
 */
package com.ixnobex.feature.privatemessage.core.request.convert

import com.ixnobex.feature.privatemessage.core.block.MessageIds
import com.ixnobex.feature.privatemessage.core.util.JsonUtils
import com.ixnobex.feature.privatemessage.data.NoticeEntity
import com.ixnobex.feature.privatemessage.proto.ImMsg.SyncData.DataEntry

class CommentNoticeParser : MessageParser<NoticeEntity?> {

    override fun parse(data: DataEntry): NoticeEntity? {
        return toNoticeEntity(data)
    }

    fun toNoticeEntity(data: DataEntry): NoticeEntity? {
        val noticeType = EnumMapper.toNoticeType(data.systemMsgType)
        if (noticeType != null) {
            val msg = data.commentMessage
            val entity = NoticeEntity(
                MessageIds.nextMsgId(), msg.noticeId, noticeType,
                data.header.createTime, msg.data
            )
            entity.isFcmNotified = data.isFcm
            entity.seqId = data.header.seqId
            // This reads entity.data, which is msg.data passed to the constructor, so it has to
            // come after the entity exists.
            entity.actualData = JsonUtils.fromJson(
                entity.data,
                NoticeEntity.NoticeActualData::class.java
            )
            return entity
        } else {
            return null
        }
    }
}
