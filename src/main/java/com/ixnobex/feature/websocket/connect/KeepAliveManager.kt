/*
 * Runs one OkHttp WebSocket and its connection state machine. init, start, stop and the OkHttp
 * callbacks move status through changeStatus, which notifies status listeners; connect and
 * disconnect run as runScope coroutines serialized by connectMutex, which guards webSocket and
 * serverUrl. The server URL is fetched once and cached until a disconnect clears it. Frames go to
 * RequestProcessor, while open, close and failure events go to ConnectPolicy. setConfig must
 * precede init or any connect, since config throws when unset.
 */
package com.ixnobex.feature.websocket.connect

import android.content.Context
import com.ixnobex.feature.websocket.connect.WebSocketClient.MessageListener
import com.ixnobex.feature.websocket.connect.WebSocketClient.StatusListener
import com.ixnobex.feature.websocket.exception.WsExceptionHandler
import com.ixnobex.feature.websocket.log.WsLogger
import com.ixnobex.feature.websocket.model.ConnectionState
import com.ixnobex.feature.websocket.model.RequestParam
import com.ixnobex.feature.websocket.model.ResponseInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.internal.ws.RealWebSocket
import okio.ByteString
import java.util.Random

class KeepAliveManager : WebSocketListener(), ConfigurableWebSocket {

    private var keepAliveConfig: KeepAliveConfig? = null

    override val config: KeepAliveConfig
        get() = keepAliveConfig!!

    private var webSocket: RealWebSocket? = null

    private val eventDispatcher = ConnectPolicy(this)

    private val client by lazy {
        eventDispatcher.createHttpClientBuilder().build()
    }

    private val reqProcessor by lazy {
        RequestProcessor(this)
    }

    private val statusListeners = mutableListOf<StatusListener>()

    /**
     * Cached server URL; empty means it must be fetched again, and disconnectFromServer resets it
     * to empty.
     */
    private var serverUrl: String = ""

    /**
     * Serializes connectToServer and disconnectFromServer so creating and closing a socket never
     * overlap.
     */
    private val connectMutex = Mutex()

    // 线程同步
    override var status: ConnectionState = ConnectionState.Idle
        private set

    override val runScope: CoroutineScope by lazy {
        CoroutineScope(Dispatchers.IO) + WsExceptionHandler()
    }

    fun setConfig(config: KeepAliveConfig) {
        keepAliveConfig = config
    }

    // -------------------------------------------------------
    override fun init(context: Context) {
        eventDispatcher.attach(context)
        // Without a login no connection is attempted and status becomes Disable, which then blocks
        // most status changes until start resets it.
        val isLogin = config.infoGetter.isLogin()
        if (isLogin) {
            connectWebSocket()
        } else {
            changeStatus(ConnectionState.Disable)
            WsLogger.debug("please login before connect to server")
        }
    }

    // -------------------------------------------------------
    @Synchronized
    override fun addStatusListener(listener: StatusListener) {
        statusListeners += listener
    }

    @Synchronized
    override fun removeStatusListener(listener: StatusListener) {
        statusListeners -= listener
    }

    override fun addMessageListener(listener: MessageListener) {
        reqProcessor.addListener(listener)
    }

    // -------------------------------------------------------
    @Synchronized
    override fun start() {
        if (status == ConnectionState.Connecting ||
            status == ConnectionState.Ready) {
            return
        }

        // The socket is open but not Ready; rerun the policy's connect step without resetting its
        // retry count, then mark Ready.
        if (status == ConnectionState.Opened) {
            eventDispatcher.connect(resetRetryNumber = false) {
                changeStatus(ConnectionState.Ready)
            }
        } else {
            // Leaving Disable here lets start re-enable the client even if the connect below is
            // rejected for no login or no URL.
            if (status == ConnectionState.Disable) {
                status = ConnectionState.Idle
            }
            connectWebSocket()
        }
    }

    @Synchronized
    override fun stop() {
        // Already closing or closed: only mark Disable so the pending close callbacks no longer
        // update status or notify listeners.
        if (status == ConnectionState.Closing ||
            status == ConnectionState.Closed) {
            status = ConnectionState.Disable
            return
        }
        // Set before disconnecting so the onClosing and onClosed that follow are ignored by
        // changeStatus; status listeners are not told about Disable.
        status = ConnectionState.Disable
        disconnectWebSocket()
    }

    override suspend fun sendRequest(param: RequestParam): ResponseInfo {
        return reqProcessor.sendRequest(param)
    }

    override fun sendHeartbeat(interval: Long): Boolean {
        // Delegates to the request processor's pending check for the given interval; no frame is
        // sent here.
        return reqProcessor.isPending(interval)
    }

    override fun sendBytes(bytes: ByteString): Boolean {
        return this.webSocket?.send(bytes) == true
    }

    override fun connectWebSocket() {
        val isLogin = config.infoGetter.isLogin()
        if (!isLogin) {
            WsLogger.info("not login, connect reject")
            return
        }
        runScope.launch {
            connectToServer()
        }
    }

    override fun disconnectWebSocket() {
        // UNDISPATCHED runs the coroutine in the caller's thread up to its first suspension, so
        // the close starts at once when connectMutex is free.
        runScope.launch(start = CoroutineStart.UNDISPATCHED) {
            disconnectFromServer()
        }
    }

    private suspend fun getWebSocketUrl() {
        if (serverUrl.isNotEmpty()) return
        val url = WsServerRequest.fetchServerUrl(this)
        if (url.isEmpty()) {
            WsLogger.warn("cannot get websocket url")
        } else {
            WsLogger.debug("get server url $url")
            serverUrl = url
        }
    }

    // -------------------------------------------------------
    private suspend fun connectToServer() {
        getWebSocketUrl()
        // The fetch happens outside the lock, so the URL is checked again under it: a disconnect
        // may have cleared serverUrl in between.
        if (serverUrl.isEmpty()) {
            WsLogger.warn("cannot connect to empty url")
            return
        }
        connectMutex.withLock {
            val url = serverUrl
            if (url.isNotEmpty()) {
                changeStatus(ConnectionState.Connecting)
                // Cancel the previous socket before replacing it; its later callbacks then come
                // from a socket that is no longer this.webSocket and are dropped.
                webSocket?.cancel()
                // build ws
                webSocket = createWebSocket(url)
                try {
                    webSocket!!.connect(client)
                } catch (e: IllegalStateException) {
                    WsLogger.warn("connect error, $e")
                }
            } else {
                WsLogger.warn("empty url rejected, maybe disconnect")
            }
        }
    }

    private suspend fun disconnectFromServer() {
        connectMutex.withLock {
            try {
                webSocket?.close(1000, "client disconnect")
            } catch (e: IllegalStateException) {
                WsLogger.warn("disconnect error, $e")
            }
            // Clearing both forces the next connect to fetch a fresh URL and makes the close
            // callbacks accept events from any socket.
            webSocket = null
            serverUrl = ""
        }
    }

    private fun createWebSocket(url: String): RealWebSocket {
        val request = Request.Builder().url(url).build()
        val interval = eventDispatcher.getHeartbeatInterval()
        // The heartbeat interval from eventDispatcher becomes OkHttp's ping interval for this
        // socket.
        return RealWebSocket(request, this, Random(), interval)
    }

    @Synchronized
    private fun changeStatus(newStatus: ConnectionState) {
        // While Disable, only Idle and Connecting get through; for example an onClosed after stop
        // calls this with Closed, returns here, keeps Disable and notifies no one.
        if (status == ConnectionState.Disable &&
            newStatus != ConnectionState.Idle &&
            newStatus != ConnectionState.Connecting) {
            return
        }
        status = newStatus
        // Listeners run inside the monitor, on whichever thread changed status, including OkHttp's
        // callback thread.
        for (listener in statusListeners) {
            listener.onStatusChange(newStatus)
        }

    }

    // -------------------------------------------------------
    override fun onOpen(webSocket: WebSocket, response: Response) {
        changeStatus(ConnectionState.Opened)
        eventDispatcher.connect(resetRetryNumber = true) {
            changeStatus(ConnectionState.Ready)
        }
    }

    override fun onMessage(webSocket: WebSocket, text: String) {
        reqProcessor.onReceiveText(text)
    }

    override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
        reqProcessor.onReceive(bytes)
    }

    override fun onClosing(webSocket: WebSocket, code: Int, reason: String?) {
        // Drop events from a socket other than the current one; when no socket is held, events are
        // still handled.
        if (this.webSocket != null && webSocket !== this.webSocket) return
        changeStatus(ConnectionState.Closing)
        eventDispatcher.beforeDisconnect(code, reason ?: "null")
    }

    override fun onClosed(webSocket: WebSocket, code: Int, reason: String?) {
        if (this.webSocket != null && webSocket !== this.webSocket) return
        changeStatus(ConnectionState.Closed)
        eventDispatcher.onDisconnect(code, reason ?: "null")
    }

    override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
        if (this.webSocket != null && webSocket !== this.webSocket) return
        changeStatus(ConnectionState.Failure)
        eventDispatcher.onException(t, response)
    }

}
