/*
 * Runs request/response exchanges over the websocket as suspending calls and routes incoming
 * frames. Each attempt runs as an async task on the manager's runScope. Its continuation is
 * wrapped in a ContinuationListener and handed to sendInternal, which encodes and sends the frame
 * and, when a reply is expected, records it in pendingRequests. Incoming frames pass through
 * onReceive to handleFrame. A frame whose request id is pending completes that request, and any
 * other frame goes to the MessageListeners registered for its proto id.
 */
package com.ixnobex.feature.websocket.connect

import com.ixnobex.feature.base.publish.EventLogger
import com.ixnobex.feature.websocket.exception.ClientException
import com.ixnobex.feature.websocket.log.WsLogger
import com.ixnobex.feature.websocket.model.ProtoType
import com.ixnobex.feature.websocket.model.RequestParam
import com.ixnobex.feature.websocket.model.ResponseInfo
import com.ixnobex.feature.websocket.model.ResultCode
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import okio.ByteString
import java.util.ArrayList
import java.util.concurrent.ConcurrentHashMap

class RequestProcessor(private val manager: ConfigurableWebSocket) {

    private val codec = PacketCodec()

    /**
     * Keyed by request id. An entry lives from the first send until its response arrives or the
     * last retry times out.
     */
    private val pendingRequests = ConcurrentHashMap<Int, RequestData>()

    private val listeners: MutableList<WebSocketClient.MessageListener> = ArrayList()

    fun addListener(listener: WebSocketClient.MessageListener) {
        listeners.add(listener)
    }

    fun isPending(sentAt: Long): Boolean {
        return pendingRequests.any { (_, req) -> req.param.sentAt == sentAt }
    }

    @SuppressWarnings("magicnumber")
    suspend fun sendRequest(param: RequestParam): ResponseInfo {
        // retry for timeout request
        var resp = sendRequestWithTimeout(param)

        // With retryCount starting at 0, this makes up to four attempts (counts 0, 1, 2, 3), each
        // waiting 5000 ms, so a silent server is given up on after about 20 seconds.
        while (resp == null && param.retryCount < 3) {
            WsLogger.info("retry request ${param.retryCount}, $param")
            param.retryCount++
            resp = sendRequestWithTimeout(param)
        }

        if (resp == null) {
            // timeout and no need retry
            pendingRequests.remove(param.reqId)
            resp = ResponseInfo(ResultCode.TimeOut.code, "not response with timeout 5000", ProtoType.Invalid.protoId, null)
        }

        // Every non-success outcome is reported as a packet error event, including timeouts,
        // rejected sends and decode errors.
        if (resp.respCode != ResultCode.Success.code) {
            reportPacketError("send", ResultCode.nameOf(resp.respCode), resp.respMsg, param.reqProto.toString(), param.respProto.toString())
        }

        return resp
    }

    private suspend fun sendRequestWithTimeout(param: RequestParam): ResponseInfo? {
        // On timeout the async task is cancelled, so it does not stay suspended waiting for a
        // listener to resume it.
        val task = manager.runScope.async {
            suspendCancellableCoroutine<ResponseInfo> {
                sendInternal(param, ContinuationListener(it))
            }
        }

        // null when no response arrives within the timeout
        return withTimeoutOrNull(5000L) {
            // The timed-out task is cancelled together with its continuation, and the next retry
            // installs a fresh listener on the pending entry.
            task.await()
        }.also { if (it == null) task.cancel() }
    }

    @SuppressWarnings("magicnumber")
    private fun sendInternal(param: RequestParam, listener: WebSocketClient.ConnectionListener?) {
        // A retry resends the frame encoded on the first attempt and only swaps in the new
        // listener. If no entry is pending, nothing is sent and the listener is not called, so
        // that attempt ends by its timeout.
        if (param.retryCount > 0) {
            // retry request, resend the encoded data still pending
            val req = pendingRequests[param.reqId]
            if (req != null) {
                req.listener = listener
                val sndResult = manager.sendBytes(req.reqData)
                if (!sndResult && listener != null) {
                    listener.onClosing(ResultCode.ClientReject.code, "retry")
                }
            }
            return
        }

        var data: ByteString? = null
        var errCode: Int = ResultCode.Fail.code
        var errMsg = ""

        try {
            data = codec.encodeRequest(param)
        } catch (e: ClientException) {
            errCode = e.code
            errMsg = e.toString()
            WsLogger.warn("send exception: $errMsg")
        }

        if (data != null) {
            val waitSend = param.respProto != ProtoType.Invalid.protoId

            // A request whose respProto is Invalid expects no reply and is never stored. Otherwise
            // the entry is stored before sending, so a reply that arrives at once already finds
            // it.
            if (waitSend) {
                // waiting send for response
                pendingRequests[param.reqId] = RequestData(param, data, listener)
            }

            val sndResult = manager.sendBytes(data)

            if (sndResult) {
                // A fire-and-forget request completes once the bytes are handed to the socket,
                // with a success code, an Invalid proto id and an empty payload.
                if (!waitSend) {
                    // No need to wait for a response, return immediately
                    listener?.onBinaryMessage(ProtoType.Invalid.protoId, EmptyBytes.empty())
                }
            } else if (listener != null) {
                // return at once
                listener.onClosing(ResultCode.ClientReject.code, "first")
            }

        } else if (listener != null) {
            // return at once
            listener.onClosing(errCode, errMsg)
        }
    }

    fun onReceiveText(text: String) {
        WsLogger.debug("onReceive: $text")
    }

    fun onReceive(bytes: ByteString) {
        // handle the frame on the manager's scope
        manager.runScope.launch {
            // handleFrame runs in a new coroutine, so onReceive returns without waiting for
            // decoding or listener callbacks.
            handleFrame(bytes)
        }
    }

    private fun handleFrame(bytes: ByteString) {

        val header = codec.decodeHeader(bytes)
        if (header != null) {
            val protoId = header.first
            val reqId = header.second

            val req = pendingRequests[reqId]
            if (req != null) {
                handleMatchedResponse(protoId, reqId, req, bytes)

            } else {
                handleUnmatchedNotice(protoId, reqId, bytes)
            }
        }
    }

    private fun handleMatchedResponse(protoId: Short, reqId: Int, req: RequestData, bytes: ByteString) {
        // Removing the entry first means a duplicate frame with the same request id falls through
        // to handleUnmatchedNotice instead of resuming this listener again.
        pendingRequests.remove(reqId)

        // The reply must carry the proto the request expects. For example, proto 7 arriving for a
        // request expecting 8 completes with ResponseNotMatch.
        if (req.param.respProto != protoId) {
            req.listener?.onClosing(ResultCode.ResponseNotMatch.code, "src: ${req.param.reqProto}, dest: $protoId, req: $reqId")
            return
        }

        var data: ByteArray? = null
        var errCode: Int = ResultCode.Fail.code
        var errorMessage = ""
        try {
            data = codec.decodeResponse(bytes)
        } catch (e: ClientException) {
            errCode = e.code
            errorMessage = e.toString()
            WsLogger.warn("receive exception: $errorMessage")
        }

        if (data != null) {
            req.listener?.onBinaryMessage(protoId, data)

        } else {
            req.listener?.onClosing(errCode, errorMessage)
        }
    }

    private fun handleUnmatchedNotice(protoId: Short, reqId: Int, bytes: ByteString) {
        // not wait response, notice
        // may has several listeners, so check consumed or not error
        var consumed = false

        // Each listener registered for this proto decodes the payload separately. The frame counts
        // as consumed even when decoding fails, so a decode error is reported once for each
        // matching listener rather than as unconsumed.
        listeners.forEach {
            if (protoId !in it.frameTypes) {
                return@forEach
            }

            consumed = true

            var data: ByteArray? = null
            try {
                data = codec.decodeResponse(bytes)

            } catch (e: ClientException) {
                WsLogger.warn("notice exception: $e")
                reportPacketError("receive", ResultCode.nameOf(e.code), e.message ?: "notice exception", ProtoType.Invalid.toString(), protoId.toString())
            }

            if (data != null) {
                it.onMessage(protoId, reqId, data)
            }
        }

        if (!consumed) {
            WsLogger.info("message not consumed, id: $protoId")
            reportPacketError("receive", ResultCode.Fail.toString(), "msg not consumed, reqId: $reqId", ProtoType.Invalid.toString(), protoId.toString())
        }
    }

    private fun reportPacketError(action: String, reason: String, ext0: String, itemSrc: String, itemId: String) {
        EventLogger.event("ws_packet_error")
                .put("action_type", action)
                .put("reason", reason)
                .put("ext0", ext0)
                .put("item_src", itemSrc)
                .put("item_id", itemId)
                .report()
    }
}
