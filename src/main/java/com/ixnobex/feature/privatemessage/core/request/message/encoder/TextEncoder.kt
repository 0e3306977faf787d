/*
 * Serializes text message entities into a SyncData protobuf with sequence id 0, adding one
 * IMMsg-channel Text entry per entity that carries its content. Headers come from
 * MessageHeaderFactory, so a self-addressed entity throws ClientException and no bytes are
 * produced.
 */
package com.ixnobex.feature.privatemessage.core.request.message.encoder

import com.ixnobex.feature.privatemessage.data.msg.TextMessageEntity
import com.ixnobex.feature.privatemessage.proto.ImMsg

class TextEncoder(private val header: MessageHeaderFactory) : Encoder<TextMessageEntity> {

  override fun encode(data: TextMessageEntity): ByteArray {
    return ImMsg.SyncData.newBuilder().setSeqId(0).addData(buildEntry(data)).build().toByteArray()
  }

  private fun buildEntry(entity: TextMessageEntity): ImMsg.SyncData.DataEntry.Builder {
    val h = header.buildHeader(entity.from.uid, entity.to.uid)
    val message = ImMsg.TextMessage.newBuilder().setText(entity.content)
    return ImMsg.SyncData.DataEntry.newBuilder()
        .setHeader(h)
        .setChannel(ImMsg.ChannelType.IMMsg)
        .setImMsgType(ImMsg.IMMsgType.Text)
        .setTextMessage(message)
  }

  /**
   * Entries are appended in list order; an empty list still produces an encoded SyncData with no
   * entries.
   */
  override fun encode(data: List<TextMessageEntity>): ByteArray {
    val builder = ImMsg.SyncData.newBuilder().setSeqId(0)
    for (entity in data) {
      builder.addData(buildEntry(entity))
    }
    return builder.build().toByteArray()
  }

}
