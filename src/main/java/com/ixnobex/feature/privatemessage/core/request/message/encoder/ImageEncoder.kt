/*
 * Serializes image message entities into a SyncData protobuf with sequence id 0, adding one
 * IMMsg-channel Image entry per entity with its URL and dimensions. Each entry's header comes from
 * the injected MessageHeaderFactory, which throws ClientException when sender and receiver uids
 * match, so one self-addressed entity fails the whole batch.
 */
package com.ixnobex.feature.privatemessage.core.request.message.encoder

import com.ixnobex.feature.privatemessage.data.msg.ImageMessageEntity
import com.ixnobex.feature.privatemessage.proto.ImMsg

class ImageEncoder(private val header: MessageHeaderFactory) : Encoder<ImageMessageEntity> {

  override fun encode(data: ImageMessageEntity): ByteArray {
    return ImMsg.SyncData.newBuilder().setSeqId(0).addData(buildEntry(data)).build().toByteArray()
  }

  /**
   * Entries are appended in list order; an empty list yields an encoded SyncData with no entries.
   */
  override fun encode(data: List<ImageMessageEntity>): ByteArray {
    val builder = ImMsg.SyncData.newBuilder().setSeqId(0)
    for (entity in data) {
      builder.addData(buildEntry(entity))
    }
    return builder.build().toByteArray()
  }

  private fun buildEntry(entity: ImageMessageEntity): ImMsg.SyncData.DataEntry.Builder {
    val h = header.buildHeader(entity.from.uid, entity.to.uid)
    val message = ImMsg.ImageMessage.newBuilder()
        .setCoverUrl("")
        .setImageUrl(entity.imageUrl)
        .setHeight(entity.height)
        .setWidth(entity.width)
    return ImMsg.SyncData.DataEntry.newBuilder()
        .setHeader(h)
        .setChannel(ImMsg.ChannelType.IMMsg)
        .setImMsgType(ImMsg.IMMsgType.Image)
        .setImageMessage(message)
  }
}
