/*
 * Converts a synced command entry into a StatusEntity that records a status change for the message
 * named by source and target ids. EnumMapper picks the status from the command type, and an
 * unmapped type is logged and gives null.
 */
package com.ixnobex.feature.privatemessage.core.request.convert

import com.ixnobex.feature.privatemessage.core.util.MsgLogger
import com.ixnobex.feature.privatemessage.data.StatusEntity
import com.ixnobex.feature.privatemessage.proto.ImMsg.SyncData.DataEntry

class CommandStatusParser : MessageParser<StatusEntity?> {

    override fun parse(data: DataEntry): StatusEntity? {
        return toStatusEntity(data)
    }

    fun toStatusEntity(data: DataEntry): StatusEntity? {
        val messageStatus = EnumMapper.toMessageStatus(data.commandType)
        if (messageStatus != null) {
            val msg = data.commandMessage
            val entity = StatusEntity(
                data.header.from, data.header.to,
                msg.msgSourceId, msg.msgTargetId, messageStatus
            )
            // seqId and group are set after construction because the constructor takes only the
            // addressing ids and the status.
            entity.seqId = data.header.seqId
            entity.group = EnumMapper.toMessageGroup(msg.group)
            return entity
        } else {
            MsgLogger.error("im cmd message type error")
            return null
        }
    }
}
