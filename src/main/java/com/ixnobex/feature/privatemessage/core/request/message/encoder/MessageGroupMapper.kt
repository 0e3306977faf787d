/*
 * Maps the app's MessageGroup values onto protobuf MsgGroup values by matching name, except Like,
 * which maps to Up.
 */
package com.ixnobex.feature.privatemessage.core.request.message.encoder

import com.ixnobex.feature.privatemessage.data.MessageGroup
import com.ixnobex.feature.privatemessage.proto.ImMsg

object MessageGroupMapper {

  @JvmStatic
  fun toMsgGroup(group: MessageGroup): ImMsg.MsgGroup {
    return when (group) {
      MessageGroup.IM -> {
        ImMsg.MsgGroup.IM
      }
      MessageGroup.Comment -> {
        ImMsg.MsgGroup.Comment
      }
      MessageGroup.Like -> {
        ImMsg.MsgGroup.Up
      }
      MessageGroup.Follow -> {
        ImMsg.MsgGroup.Follow
      }
      MessageGroup.Review -> {
        ImMsg.MsgGroup.Review
      }
      else -> {
        ImMsg.MsgGroup.UNRECOGNIZED
      }
    }
  }
}
