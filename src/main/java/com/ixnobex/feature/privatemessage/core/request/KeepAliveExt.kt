/*
 * Sends a WebSocket request and retries once a second until the response code matches success or
 * the retries run out, then returns the last response.
 */
package com.ixnobex.feature.privatemessage.core.request

import com.ixnobex.feature.privatemessage.core.protocol.ResultCode
import com.ixnobex.feature.websocket.connect.WebSocketClient
import com.ixnobex.feature.websocket.model.RequestParam
import com.ixnobex.feature.websocket.model.ResponseInfo
import kotlinx.coroutines.delay

/**
 * 发送请求，未成功时每隔 1 秒重试一次，直到成功或达到最大重试次数。
 *
 * @param maxRetries 最大重试次数
 * @param request 请求参数
 * @return 响应信息
 */
suspend fun WebSocketClient.sendRequestWithRetry(
    request: RequestParam,
    maxRetries: Int
): ResponseInfo {
    var result = sendRequest(request)
    var count = 0
    // With maxRetries 3, at most four sends happen; zero or a negative value means one send.
    while (result.respCode != ResultCode.Success.code && count < maxRetries) {
        delay(1000)
        result = sendRequest(request)
        count++
    }
    return result
}
