/*
 * Holds a pending request's parameters, its encoded frame and the listener that a retry may
 * replace.
 */
package com.ixnobex.feature.websocket.connect

import com.ixnobex.feature.websocket.model.RequestParam
import okio.ByteString

data class RequestData(
        val param: RequestParam,
        val reqData: ByteString, // encoded request data
        var listener: WebSocketClient.ConnectionListener?)
