/*
 * Declares the connection lifecycle contract: init, start and stop drive the connection, requests
 * and heartbeats go through it, and status and message changes reach callers through the nested
 * listener interfaces.
 */
package com.ixnobex.feature.websocket.connect

import android.content.Context
import com.ixnobex.feature.websocket.model.ConnectionState
import com.ixnobex.feature.websocket.model.RequestParam
import com.ixnobex.feature.websocket.model.ResponseInfo
import kotlinx.coroutines.CoroutineScope

interface WebSocketClient {

    val status: ConnectionState

    /**
     * Scope in which implementations run their connect and disconnect work.
     */
    val runScope: CoroutineScope

    fun init(context: Context)

    fun start()

    fun stop()

    suspend fun sendRequest(param: RequestParam): ResponseInfo

    fun sendHeartbeat(interval: Long): Boolean

    fun connectWebSocket()

    fun disconnectWebSocket()

    fun addStatusListener(listener: StatusListener)

    fun removeStatusListener(listener: StatusListener)

    fun addMessageListener(listener: MessageListener)

    /**
     * Single-method interface, so callers may pass a lambda; it receives status changes the client
     * reports.
     */
    fun interface StatusListener {

        fun onStatusChange(newState: ConnectionState)
    }

    /**
     * Message listener
     * [frameTypes] -- specify the allowed msg types.
     */
    interface MessageListener {
        /**
         * alarm that it will received message.
         */
        val frameTypes: ShortArray

        fun onMessage(type: Short, extra: Int, data: ByteArray)
    }

    interface ConnectionListener {

        fun onClosing(code: Int, reason: String)

        fun onBinaryMessage(type: Short, data: ByteArray)
    }
}
