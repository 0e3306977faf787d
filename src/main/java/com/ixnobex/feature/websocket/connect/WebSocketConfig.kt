package com.ixnobex.feature.websocket.connect

/**
 * What the websocket needs to know about the host and the signed-in user (config handshake and the
 * server lookup).
 */
interface WebSocketConfig {
    fun isLogin(): Boolean
    fun uid(): String
    fun currentToken(): String
    fun channel(): String
    fun appName(): String
    fun deviceId(): String
    fun appToken(): String
}
