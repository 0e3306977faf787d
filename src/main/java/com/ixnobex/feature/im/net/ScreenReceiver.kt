/*
 * Listens for the screen-on broadcast and calls onScreenOn on each added NetListener, reusing the
 * listener type of NetReceiver. Register and unregister wrap the Android calls and log any
 * exception instead of throwing it.
 */
package com.ixnobex.feature.im.net

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.ixnobex.feature.im.log.Logger

class ScreenReceiver : BroadcastReceiver() {
    private val listeners = ArrayList<NetListener>()

    fun register(context: Context?) {
        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_SCREEN_ON)
        try {
            context?.registerReceiver(this, filter)
        } catch (e: Exception) {
            Logger.error("regScreenReceiver error, $e")
        }

    }

    fun unregister(context: Context?) {
        try {
            // Unregistering a receiver that is not registered throws, and that exception is caught
            // and logged here.
            context?.unregisterReceiver(this)
        } catch (e: Exception) {
            Logger.error("unregScreenReceiver error, $e")
        }

    }

    fun addListener(listener: NetListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: NetListener) {
        listeners.remove(listener)
    }


    override fun onReceive(context: Context?, intent: Intent?) {
        // Other actions are ignored, and unlike NetReceiver no initial broadcast is skipped.
        if (intent?.action == Intent.ACTION_SCREEN_ON) {
            for (l in listeners) l.onScreenOn()
        }
    }
}
