/*
 * Decides when the socket gets configured and when it reconnects after a drop. connect runs the
 * config handshake on the manager's runScope and fires the ready callback only on success.
 * onDisconnect, onException and network or screen events from NetMonitor feed into autoReconnect
 * and tryReconnect. Attempts are spaced by a linear backoff kept in synchronized state, starting
 * at 4 s and growing 4 s per attempt up to 60 s. A reconnecting flag rejects further non-reset
 * attempts while one is waiting. attach must supply a context first, since a null context counts
 * as having no network.
 */
package com.ixnobex.feature.websocket.connect

import android.content.Context
import com.ixnobex.feature.base.publish.EventLogger
import com.ixnobex.feature.network.okhttp.HttpManager
import com.ixnobex.feature.network.okhttp.interceptor.ExceptionInterceptor
import com.ixnobex.feature.websocket.log.WsLogger.debug
import com.ixnobex.feature.websocket.log.WsLogger.info
import com.ixnobex.feature.websocket.log.WsLogger.warn
import com.ixnobex.feature.websocket.model.ConnectionState
import com.ixnobex.feature.websocket.net.NetMonitor
import com.ixnobex.feature.websocket.net.NetStateListener
import com.ixnobex.feature.websocket.net.NetworkUtils
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Response

@Suppress("UNUSED_PARAMETER")
class ConnectPolicy(private val keepAliveManager: ConfigurableWebSocket) {
    private var context: Context? = null
    private val networkMonitor = NetMonitor()
    private val configRequest = ConfigRequest(keepAliveManager)
    private var networkListener: ConnectionNetworkListener? = null
    private var readyCallback: (() -> Unit)? = null

    private var lastFailTime = 0L
    private var retryCount = 0
    /**
     * Set while tryReconnect sleeps through the backoff; cleared by increaseBackoff, or when the
     * wait ends without reconnecting.
     */
    private var reconnecting: Boolean = false
    /**
     * The minimum gap in ms between lastFailTime and the next connect attempt; resetBackoff
     * restores it to 4000.
     */
    private var backoffTime = 4000L

    @Synchronized
    internal fun resetBackoff() {
        retryCount = 0
        backoffTime = 4000L
    }

    /**
     * Each attempt adds 4000: after a reset the values go 4000, 8000, 12000 and so on, reaching
     * 60000 after fourteen increases and staying there.
     */
    @Synchronized
    private fun increaseBackoff(failTime: Long) {
        reconnecting = false
        retryCount += 1
        // backoff grows by 4s per attempt, capped at 60s
        backoffTime += 4000L
        if (backoffTime > 60000L) {
            backoffTime = 60000L
        }
        lastFailTime = failTime
    }

    /**
     * Keeps the application context rather than the one passed in; a null argument leaves
     * monitoring off and the listener unregistered.
     */
    fun attach(context: Context?) {
        if (context != null) {
            this.context = context.applicationContext
            networkMonitor.start(context)

            networkListener = ConnectionNetworkListener()
            networkMonitor.addListener(networkListener!!)
        }
    }

    fun createHttpClientBuilder(): OkHttpClient.Builder {
        val builder = OkHttpClient.Builder()
        builder.addInterceptor(ExceptionInterceptor())
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .connectTimeout(15, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
        // The shared configurator receives the builder after these defaults are set.
        HttpManager.getInstance().applyConfigurator(builder)
        return builder
    }

    /**
     * Reaching connect means the socket opened, so backoff is reset; the config then runs
     * asynchronously and the callback fires later, only if it succeeds.
     */
    fun connect(resetRetryNumber: Boolean, readyCallback: () -> Unit) {
        debug("WebSocket connected")
        this.readyCallback = readyCallback
        resetBackoff()

        keepAliveManager.runScope.launch {
            // Passing false keeps ConfigRequest's attempt count, so repeated config retries from
            // autoReconnect stop after six attempts.
            if (resetRetryNumber) {
                configRequest.resetRetryCount()
            }
            val configSuccess = configRequest.configRequest()
            if (configSuccess) {
                debug("config success")
                readyCallback()
            }
        }
    }

    fun beforeDisconnect(code: Int, reason: String) {
        debug("beforeDisconnect($code): $reason")
    }

    fun onDisconnect(code: Int, reason: String) {
        info("onDisconnect: $code, $reason")
        // The backoff is not reset here, so repeated drops keep lengthening the wait.
        autoReconnect(false)
        //错误码为1000  为正常断开
        if (code != 1000) {
            reportConnectFail("disconnect", code.toString(), "reason: $reason")
        }
    }

    fun onException(t: Throwable, response: Response?) {
        warn("onException: $t $response")
        // Exceptions go straight to tryReconnect, skipping autoReconnect's 3 s delay, its network
        // check and its state branching.
        keepAliveManager.runScope.launch {
            tryReconnect(false, t)
        }
    }

    @Suppress("SameParameterValue")
    private fun autoReconnect(reset: Boolean, networkCheck: Boolean = true) {
        if (isDisabled()) return
        keepAliveManager.runScope.launch {
            // The state and network are read only after the delay, so they reflect what settled
            // during those 3 s.
            delay(3000)
            if (networkCheck && isNetworkUnavailable()) {
                debug("network not connected")
                return@launch
            }
            when {
                // An opened but not ready socket retries config rather than reconnecting, falling
                // back to the logging callback if no callback was stored.
                isOpened() -> connect(false, readyCallback ?: ConfigReadyCallback)
                // Opened was handled above, so this branch covers Connecting, Ready and Disable.
                isConnectingOrOpened() || isDisabled() ->
                    info("auto reconnect reject, ${keepAliveManager.status}")
                else -> {
                    info("auto reconnect triggered")
                    if (reset) {
                        resetBackoff()
                    }
                    tryReconnect(reset, null)
                }
            }
        }
    }

    /**
     * Connects now if more than backoffTime has passed since lastFailTime; otherwise it waits for
     * the remainder. For example, with a backoff of 8000 and the last attempt 3000 ms ago, it
     * sleeps 5000 ms and then rechecks state and network first.
     */
    internal suspend fun tryReconnect(reset: Boolean, e: Throwable?) {
        if (isDisabled() || (reconnecting && !reset)) {
            info("try reconnect not allow")
            return
        }
        // The report fires on entry whenever retryCount is exactly 2, that is, as the third
        // attempt since a reset is about to start.
        if (retryCount == 2) {
            reportConnectFail("reconnect", 0.toString(), "reason: $e")
        }
        info("try to reconnect, number $retryCount")
        val current = System.currentTimeMillis()
        val retryDuration = current - lastFailTime
        val backoff = backoffTime
        if (retryDuration > backoff) {
            if (!isNetworkUnavailable()) {
                // Stores this attempt's time as lastFailTime, so the next call measures its wait
                // from now.
                increaseBackoff(current)
                keepAliveManager.connectWebSocket()
            } else {
                // Nothing is scheduled here; a later network connected event reaches autoReconnect
                // through the listener.
                info("retry network invalid")
            }
        } else {
            reconnecting = true
            delay(backoff - retryDuration)
            // The state is checked again after the sleep, because another path may have connected
            // or disabled the socket in the meantime.
            if (!isConnectingOrOpened() && !isDisabled() && !isNetworkUnavailable()) {
                increaseBackoff(System.currentTimeMillis())
                keepAliveManager.connectWebSocket()
            } else {
                reconnecting = false
                info("no need to reconnect, ${keepAliveManager.status}")
            }
        }
    }

    private fun reportConnectFail(action: String, reason: String, referer: String) {
        EventLogger.event("ws_connect_fail")
                .param("action_type", action)
                .param("reason", reason)
                .param("referer", referer)
                .send()
    }

    private fun isConnectingOrOpened(): Boolean = keepAliveManager.status.let {
        it == ConnectionState.Connecting || it == ConnectionState.Opened || it == ConnectionState.Ready
    }

    private fun isDisabled(): Boolean = keepAliveManager.status == ConnectionState.Disable

    private fun isOpened(): Boolean = keepAliveManager.status == ConnectionState.Opened

    private fun isNetworkUnavailable() = context == null || !NetworkUtils.isConnected(context!!)

    /**
     * The heartbeat interval is fixed at 30 s and does not depend on connection state.
     */
    fun getHeartbeatInterval() = 30000L

    inner class ConnectionNetworkListener : NetStateListener {
        override fun onConnected() {
            debug("net connected")
            // The network check is skipped because this event reports connectivity, and reset=true
            // restarts the backoff and overrides a pending reconnecting wait.
            autoReconnect(true, false)
        }

        override fun onScreenOn() {
            debug("try to check network")
            // Acts when the socket is Opened but not Ready, or is neither connecting nor open; a
            // Disable status is later filtered out by autoReconnect.
            if (isOpened() || !isConnectingOrOpened()) {
                autoReconnect(true)
            }
        }

        override fun onDisconnected() {
        }
    }
}
