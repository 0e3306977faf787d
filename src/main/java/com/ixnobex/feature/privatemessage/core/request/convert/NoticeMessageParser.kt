/*
 * Builds a NoticeEntity from a notice entry, with the system message type choosing the NoticeType.
 * An unmapped type gives null without logging. Each entity gets a fresh local id from
 * MessageIds.nextMsgId, and its JSON payload string is parsed into actualData.
 */
package com.ixnobex.feature.privatemessage.core.request.convert

import com.ixnobex.feature.privatemessage.core.block.MessageIds
import com.ixnobex.feature.privatemessage.core.util.JsonUtils
import com.ixnobex.feature.privatemessage.data.NoticeEntity
import com.ixnobex.feature.privatemessage.proto.ImMsg.SyncData.DataEntry

class NoticeMessageParser : MessageParser<NoticeEntity?> {

    override fun parse(data: DataEntry): NoticeEntity? {
        return toNoticeEntity(data)
    }

    fun toNoticeEntity(data: DataEntry): NoticeEntity? {
        val noticeType = EnumMapper.toNoticeType(data.systemMsgType)
        if (noticeType != null) {
            val msg = data.noticeMessage

            // The local id from nextMsgId is separate from msg.noticeId, which is kept as the
            // second argument.
            val entity = NoticeEntity(
                MessageIds.nextMsgId(), msg.noticeId, noticeType,
                data.header.createTime, msg.data
            )
            entity.isFcmNotified = data.isFcm
            entity.seqId = data.header.seqId
            // The parse depends on entity.data, which the constructor has already filled from
            // msg.data.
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
