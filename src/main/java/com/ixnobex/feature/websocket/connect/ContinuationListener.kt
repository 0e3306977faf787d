/*
 * Bridges connection callbacks to one suspended request: a binary message resumes it with a
 * success response and its payload, while closing resumes it with the close code, the reason, an
 * Invalid proto id and no data.
 */
package com.ixnobex.feature.websocket.connect

import com.ixnobex.feature.websocket.log.WsLogger
import com.ixnobex.feature.websocket.model.ProtoType
import com.ixnobex.feature.websocket.model.ResponseInfo
import com.ixnobex.feature.websocket.model.ResultCode
import kotlin.coroutines.Continuation

class ContinuationListener(private val cont: Continuation<ResponseInfo>): WebSocketClient.ConnectionListener {

    override fun onBinaryMessage(respProto: Short, data: ByteArray) {
        resume(ResponseInfo(ResultCode.Success.code, "", respProto, data))
    }

    override fun onClosing(code: Int, reason: String) {
        resume(ResponseInfo(code, reason, ProtoType.Invalid.protoId, null))
    }

    /**
     * A continuation can be resumed only once, so a second callback throws IllegalStateException,
     * which is logged here instead of reaching the sender.
     */
    private fun resume(resp: ResponseInfo) {
        try {
            cont.resumeWith(Result.success(resp))

        } catch (e: IllegalStateException) {
            WsLogger.warn("request package resume exception: $e")
        }
    }
}
