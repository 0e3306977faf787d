/*
 * Turns a send response into a SendResult, and reads the server's acknowledgement only when the
 * transport response code is Success. The payload is parsed as SyncDataFin, and only its first
 * result entry is examined. On success that entry's seq id and creation time are kept; otherwise
 * the code becomes the entry's error code, ProtoException or ResultInvalid.
 */
package com.ixnobex.feature.privatemessage.core.request.message.encoder

import com.google.protobuf.InvalidProtocolBufferException
import com.ixnobex.feature.privatemessage.core.PrivateMessageCallbacks.SendResult
import com.ixnobex.feature.privatemessage.core.protocol.ResultCode as MessageSendCodes
import com.ixnobex.feature.privatemessage.core.util.MsgLogger
import com.ixnobex.feature.privatemessage.proto.ImMsg
import com.ixnobex.feature.websocket.model.ResponseInfo
import com.ixnobex.feature.websocket.model.ResultCode

internal object SendResultParser {

  fun parseSendResult(
    msgId: Long, chatId: String, respInfo: ResponseInfo
  ): SendResult {
    var respCode = respInfo.respCode
    var fin: ImMsg.SyncDataFin? = null
    var seqId = 0L
    var time = 0L
    if (respCode == MessageSendCodes.Success.code) {
      try {
        // If parsing fails, fin stays null, so the checks below are skipped and ProtoException is
        // returned with zero seq id and time.
        fin = ImMsg.SyncDataFin.parser().parseFrom(respInfo.respData)
      } catch (e: InvalidProtocolBufferException) {
        respCode = MessageSendCodes.ProtoException.code
      }
      if (fin != null) {
        if (fin.syncDataResultCount > 0) {
          val result = fin.syncDataResultList[0]
          // Entry success is checked against the websocket ResultCode.ServerSuccess, a different
          // code set from the transport Success check above.
          if (result.errorCode == ResultCode.ServerSuccess.code) {
            seqId = result.seqId
            time = result.createTime
          } else {
            MsgLogger.error(
                ("message send result is not success, code: " + MsgLogger.describeResult(result.errorCode)))
            respCode = result.errorCode
          }
        } else {
          MsgLogger.error("message send result list is empty")
          respCode = MessageSendCodes.ResultInvalid.code
        }
      }
      return SendResult(msgId, chatId, respCode, seqId, time)
    }
    // Non-success transport codes pass through unchanged with zero seq id and time.
    return SendResult(msgId, chatId, respCode, 0, 0)
  }
}
