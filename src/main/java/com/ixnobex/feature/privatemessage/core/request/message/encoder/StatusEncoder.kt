/*
 * Serializes status changes into a SyncData protobuf with sequence id 0, adding one
 * CommandMsg-channel entry per entity. Each entry carries a header from MessageHeaderFactory,
 * which throws when from and to match. It also carries a CommandMessage with the source and target
 * message ids and the mapped group.
 */
package com.ixnobex.feature.privatemessage.core.request.message.encoder

import com.ixnobex.feature.privatemessage.data.MessageStatus
import com.ixnobex.feature.privatemessage.data.StatusEntity
import com.ixnobex.feature.privatemessage.proto.ImMsg

class StatusEncoder(private val header: MessageHeaderFactory) : Encoder<StatusEntity> {

  override fun encode(data: StatusEntity): ByteArray {
    return ImMsg.SyncData.newBuilder().setSeqId(0).addData(buildEntry(data)).build().toByteArray()
  }

  private fun buildEntry(entity: StatusEntity): ImMsg.SyncData.DataEntry.Builder {
    val h = header.buildHeader(entity.from, entity.to)
    val message = ImMsg.CommandMessage.newBuilder()
        .setMsgSourceId(entity.msgSourceId)
        .setMsgTargetId(entity.msgTargetId)
        .setGroup(MessageGroupMapper.toMsgGroup(entity.group))
    // Canceled and Deleted map directly, and every other status is sent as Read.
    val type: ImMsg.CommandMsgType = when (entity.status) {
      MessageStatus.Canceled -> {
        ImMsg.CommandMsgType.Cancel
      }
      MessageStatus.Deleted -> {
        ImMsg.CommandMsgType.Deleted
      }
      else -> {
        ImMsg.CommandMsgType.Read
      }
    }
    return ImMsg.SyncData.DataEntry.newBuilder()
        .setHeader(h)
        .setChannel(ImMsg.ChannelType.CommandMsg)
        .setCommandType(type)
        .setCommandMessage(message)
  }

  /**
   * Entries are appended in list order; an empty list gives an encoded SyncData with no entries.
   */
  override fun encode(data: List<StatusEntity>): ByteArray {
    val builder = ImMsg.SyncData.newBuilder().setSeqId(0)
    for (entity in data) {
      builder.addData(buildEntry(entity))
    }
    return builder.build().toByteArray()
  }

}
