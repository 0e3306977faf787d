/*
 * Broadcast receiver for the legacy connectivity action that tells listeners whether a connection
 * exists after each change. register subscribes through the given context. onReceive checks the
 * state again through NetworkUtils instead of reading the intent, then calls onConnected or
 * onDisconnected on every listener.
 */
package com.ixnobex.feature.websocket.net

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import com.ixnobex.feature.websocket.log.WsLogger

internal class NetReceiver : BroadcastReceiver() {

    private val listeners = mutableListOf<NetStateListener>()
    private var firstEvent = true

    fun register(context: Context?) {
        val filter = IntentFilter()
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        try {
            context?.registerReceiver(this, filter)
        } catch (e: Exception) {
            WsLogger.warn("regNetReceiver error, $e")
        }
    }

    fun addListener(listener: NetStateListener) {
        listeners.add(listener)
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent?.action == ConnectivityManager.CONNECTIVITY_ACTION) {
            // The first event is always fired when the receiver was registered, leading to wrong
            // result.
            if (firstEvent) {
                firstEvent = false
                return
            }
            // With a null context, no listener is notified for that event.
            context?.let {
                // The state is computed once per event, so all listeners see the same result.
                val isConnected = NetworkUtils.isConnected(it)
                listeners.forEach { listener ->
                    if (isConnected) listener.onConnected()
                    else listener.onDisconnected()
                }
            }
        }
    }
}
