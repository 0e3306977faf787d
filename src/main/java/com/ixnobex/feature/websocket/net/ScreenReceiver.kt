/*
 * Relays the system screen-on broadcast to every registered NetStateListener and ignores other
 * actions.
 */
package com.ixnobex.feature.websocket.net

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.ixnobex.feature.websocket.log.WsLogger

internal class ScreenReceiver : BroadcastReceiver() {

    private val listeners = mutableListOf<NetStateListener>()

    /**
     * Screen-on is delivered only to receivers registered at runtime, so registration goes through
     * the context; a null context registers nothing.
     */
    fun register(context: Context?) {
        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_SCREEN_ON)
        try {
            context?.registerReceiver(this, filter)
        } catch (e: Exception) {
            WsLogger.warn("regScreenReceiver error, $e")
        }
    }

    fun addListener(listener: NetStateListener) {
        listeners.add(listener)
    }

    /**
     * Each listener receives onScreenOn once per broadcast, in the order the listeners were added.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent?.action == Intent.ACTION_SCREEN_ON) {
            listeners.forEach { listener ->
                listener.onScreenOn()
            }
        }
    }
}
