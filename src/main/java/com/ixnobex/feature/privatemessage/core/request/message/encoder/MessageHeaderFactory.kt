/*
 * Builds the message header that every encoder entry carries, and rejects self-addressed messages.
 */
package com.ixnobex.feature.privatemessage.core.request.message.encoder

import com.ixnobex.feature.privatemessage.core.protocol.ResultCode as MessageSendCodes
import com.ixnobex.feature.privatemessage.core.util.MsgLogger
import com.ixnobex.feature.privatemessage.proto.ImMsg
import com.ixnobex.feature.websocket.exception.ClientException

class MessageHeaderFactory {

  fun buildHeader(fromUid: String, toUid: String): ImMsg.MessageHeader.Builder {
    // Equal uids, such as "42" to "42", are rejected with the TargetInvalid code before any
    // builder is made.
    if (fromUid == toUid) {
      MsgLogger.error("do you want to send message to yourself?")
      throw ClientException(MessageSendCodes.TargetInvalid.code, "cannot send to yourself")
    }
    return ImMsg.MessageHeader.newBuilder()
        .setSeqId(0)
        .setSourceId(0)
        .setFrom(fromUid)
        .setTo(toUid)
        .setCreateTime((System.currentTimeMillis() / 1000))
  }

}
