/*
 * Converts an instant-message entry of text type into a TextMessageEntity. Sender and recipient
 * are resolved through UserModel, and the text plus the header's time, sequence and source ids are
 * copied. An entry whose IMMsgType is not Text is logged and gives null.
 */
package com.ixnobex.feature.privatemessage.core.request.convert

import com.ixnobex.feature.privatemessage.core.block.MessageIds
import com.ixnobex.feature.privatemessage.core.block.UserModel
import com.ixnobex.feature.privatemessage.core.util.MsgLogger
import com.ixnobex.feature.privatemessage.data.msg.TextMessageEntity
import com.ixnobex.feature.privatemessage.proto.ImMsg
import com.ixnobex.feature.privatemessage.proto.ImMsg.SyncData.DataEntry

class TextMessageParser : MessageParser<TextMessageEntity?> {

    override fun parse(data: DataEntry): TextMessageEntity? {
        return toTextEntity(data)
    }

    fun toTextEntity(data: DataEntry): TextMessageEntity? {
        if (data.imMsgType == ImMsg.IMMsgType.Text) {
            val msg = data.textMessage
            val entity = TextMessageEntity(
                UserModel.getUser(data.header.from),
                UserModel.getUser(data.header.to), msg.text
            )
            entity.isFcmNotified = data.isFcm
            entity.time = data.header.createTime
            entity.seqId = data.header.seqId
            entity.sourceId = data.header.sourceId
            // chatId is derived from the full header by MessageIds.getPeerUid, in the same way as
            // the image and unknown parsers.
            entity.chatId = MessageIds.getPeerUid(data.header)
            return entity
        } else {
            MsgLogger.error("im text message type error")
            return null
        }
    }
}
