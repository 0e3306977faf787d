/*
 * Converts an instant-message entry of image type into an ImageMessageEntity. Sender and recipient
 * are resolved through UserModel, and the header's time, sequence and source ids are copied along
 * with the cover URL, image URL and size. An entry whose IMMsgType is not Image is logged and
 * gives null.
 */
package com.ixnobex.feature.privatemessage.core.request.convert

import com.ixnobex.feature.privatemessage.core.block.MessageIds
import com.ixnobex.feature.privatemessage.core.block.UserModel
import com.ixnobex.feature.privatemessage.core.util.MsgLogger
import com.ixnobex.feature.privatemessage.data.msg.ImageMessageEntity
import com.ixnobex.feature.privatemessage.proto.ImMsg
import com.ixnobex.feature.privatemessage.proto.ImMsg.SyncData.DataEntry

class ImageMessageParser : MessageParser<ImageMessageEntity?> {

    override fun parse(data: DataEntry): ImageMessageEntity? {
        return toImageEntity(data)
    }

    fun toImageEntity(data: DataEntry): ImageMessageEntity? {
        if (data.imMsgType == ImMsg.IMMsgType.Image) {
            val msg = data.imageMessage
            // Both users come from UserModel.getUser with the raw header ids, so the entity holds
            // resolved user objects rather than bare ids.
            val entity = ImageMessageEntity(
                UserModel.getUser(data.header.from),
                UserModel.getUser(data.header.to)
            )
            entity.isFcmNotified = data.isFcm
            entity.time = data.header.createTime
            entity.seqId = data.header.seqId
            entity.sourceId = data.header.sourceId
            entity.coverUrl = msg.coverUrl
            entity.imageUrl = msg.imageUrl
            entity.width = msg.width
            entity.height = msg.height
            // chatId comes from MessageIds.getPeerUid on the whole header rather than from the
            // from or to field directly.
            entity.chatId = MessageIds.getPeerUid(data.header)
            return entity
        } else {
            MsgLogger.error("im image message type error")
            return null
        }
    }
}
