/*
 * Builds an UnknownMessageEntity from any entry, resolving both users and keeping only the
 * header's time, sequence, source and chat ids. The payload is never read. Unlike the typed
 * parsers it has no type check and never returns null.
 */
package com.ixnobex.feature.privatemessage.core.request.convert

import com.ixnobex.feature.privatemessage.core.block.MessageIds
import com.ixnobex.feature.privatemessage.core.block.UserModel
import com.ixnobex.feature.privatemessage.data.msg.UnknownMessageEntity
import com.ixnobex.feature.privatemessage.proto.ImMsg.SyncData.DataEntry

class UnknownMessageParser : MessageParser<UnknownMessageEntity> {

    override fun parse(data: DataEntry): UnknownMessageEntity {
        return toUnknownEntity(data)
    }

    fun toUnknownEntity(data: DataEntry): UnknownMessageEntity {
        val entity = UnknownMessageEntity(
            UserModel.getUser(data.header.from),
            UserModel.getUser(data.header.to)
        )
        entity.isFcmNotified = data.isFcm
        entity.time = data.header.createTime
        entity.seqId = data.header.seqId
        entity.sourceId = data.header.sourceId
        entity.chatId = MessageIds.getPeerUid(data.header)
        return entity
    }
}
