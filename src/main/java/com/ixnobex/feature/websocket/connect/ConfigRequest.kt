/*
 * Runs the configuration handshake on an already open socket. It builds a ConfigReq protobuf from
 * login, device and HTTP header data, sends it through the manager and parses the ConfigResp.
 * Whenever a response body arrives, it then sends a ConfigAck. A shared atomic counter limits
 * attempts: each call increments it, calls past the sixth return false, and a fully successful
 * response resets it to zero. Failures are logged and reported as "ws_connect_fail" events, and
 * the Boolean result tells the caller whether the connection is ready.
 */
package com.ixnobex.feature.websocket.connect

import com.google.protobuf.InvalidProtocolBufferException
import com.ixnobex.feature.base.publish.EventLogger
import com.ixnobex.feature.base.publish.ServiceLocator
import com.ixnobex.feature.network.manager.RequestParams
import com.ixnobex.feature.websocket.log.nextSequence
import com.ixnobex.feature.websocket.log.WsLogger.info
import com.ixnobex.feature.websocket.log.WsLogger.warn
import com.ixnobex.feature.websocket.model.ProtoType
import com.ixnobex.feature.websocket.model.RequestParam
import com.ixnobex.feature.websocket.model.ResultCode
import com.ixnobex.feature.websocket.proto.KeepAlive
import java.util.concurrent.atomic.AtomicInteger

class ConfigRequest(private val manager: ConfigurableWebSocket) {
    private var retryCount = AtomicInteger()

    internal fun resetRetryCount() {
        retryCount.getAndSet(0)
    }

    internal suspend fun configRequest(): Boolean {
        val number = retryCount.incrementAndGet()
        // The check comes after the increment, so calls one to six go ahead and the seventh
        // returns false; the counter keeps growing until resetRetryCount is called.
        if (number > 6) {
            warn("config reach max retry count")
            return false
        }
        val policy = manager.config
        val infoGetter = policy.infoGetter
        // A call rejected for missing login has already been counted toward the six-attempt limit.
        if (!infoGetter.isLogin()) {
            info("not login stop config")
            return false
        }
        var success = true
        val requestBody = KeepAlive.ConfigReq.newBuilder()
                .setUid(infoGetter.uid())
                .setToken(infoGetter.currentToken())
                .setSid(infoGetter.channel())
                .setAppver(infoGetter.appToken())
                .setAppid(infoGetter.appName())
                .setDid(infoGetter.deviceId())
                .setProtover(policy.protocolVersion)
                .setLogInfo(buildNetworkInfo())
                .build()
                .toByteArray()

        val response = manager.sendRequest(RequestParam(nextSequence(),
                ProtoType.ConfigReq.protoId,
                ProtoType.ConfigResp.protoId,
                requestBody))
        // A null respData means the request itself failed, so respCode and respMsg describe the
        // failure instead of a server reply.
        if (response.respData != null) {
            var configResponse: KeepAlive.ConfigResp? = null
            try {
                configResponse = KeepAlive.ConfigResp.parser().parseFrom(response.respData)
            } catch (e: InvalidProtocolBufferException) {
                warn("config response parse failed, $e")
                success = false
            }
            // A parse failure leaves configResponse null, so errCode becomes ConfigParseError and
            // the failure is also reported to EventLogger below.
            val errCode = configResponse?.errorCode ?: ResultCode.ConfigParseError.code
            if (errCode != ResultCode.ServerSuccess.code) {
                val code = ResultCode.fromCode(errCode)
                warn("config server error, code: $code")
                reportConfigFailure(code.toString(), infoGetter.uid())
                success = false
            }
            //注册ws服务失败，断开连接
            if (errCode == ResultCode.BindWsServerFail.code) {
                manager.disconnectWebSocket()
            }
            // Only a parsed response with the server success code resets the counter; any other
            // outcome keeps the attempts counted.
            if (success) {
                resetRetryCount()
            }
            // The ack is sent even when the config failed, as long as a response body arrived.
            configAck()
        } else {
            val code = ResultCode.fromCode(response.respCode)
            warn("config fail, code: $code, msg: ${response.respMsg}")
            reportConfigFailure(code.toString(), infoGetter.uid())
            success = false
        }
        return success
    }

    private fun reportConfigFailure(reason: String, uid: String) {
        EventLogger.event("ws_connect_fail")
                .param("action_type", "config")
                .param("reason", reason)
                .param("referer", "uid=$uid")
                .send()
    }

    /**
     * Joins headers as key=value pairs separated by backticks, with no trailing separator; for
     * example {a=1, b=2} gives "a=1`b=2", and a null or empty map gives "".
     */
    private fun buildNetworkInfo(): String {
        var headers = ""
        val client = ServiceLocator.get(RequestParams::class.java)
        client.getHeaders()?.let {
            val size = it.size
            var count = 0
            for (entry in it.entries) {
                headers += "${entry.key}=${entry.value}"
                //需要拼成k1=v1`k2=v2`k3=v3格式
                if (++count != size) {
                    headers += "`"
                }
            }
        }
        return headers
    }

    /**
     * ConfigAck uses the Invalid id as its response type, so no reply body is read; only a
     * non-Success respCode is logged.
     */
    internal suspend fun configAck() {
        val building = KeepAlive.ConfigAck.newBuilder().build()
        val response = manager.sendRequest(RequestParam(nextSequence(),
                ProtoType.ConfigAck.protoId,
                ProtoType.Invalid.protoId,
                building.toByteArray()))
        if (response.respCode != ResultCode.Success.code) {
            info("config ack failed")
        }
    }
}
