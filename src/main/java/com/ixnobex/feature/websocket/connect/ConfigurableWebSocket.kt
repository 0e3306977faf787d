/*
 * Adds raw binary sending and the keep-alive configuration to the client contract.
 */
package com.ixnobex.feature.websocket.connect

import okio.ByteString

interface ConfigurableWebSocket : WebSocketClient {

    fun sendBytes(bytes: ByteString): Boolean

    val config: KeepAliveConfig
}
