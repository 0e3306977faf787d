/*
 * Watches connectivity-change broadcasts and tells each added NetListener whether the active
 * network is connected. Call register to start receiving broadcasts and unregister to stop them.
 * Listeners are added and removed separately from registration. The first broadcast is dropped,
 * and every later one calls onConnected or onDisconnected on all listeners in the order they were
 * added.
 */
package com.ixnobex.feature.im.net

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import com.ixnobex.feature.im.log.Logger

class NetReceiver : BroadcastReceiver() {
    private val listeners = ArrayList<NetListener>()
    // The first broadcast arrives right after registering and is ignored
    private var skipInitial = true
    fun register(context: Context?) {
        val filter = IntentFilter()
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE")
        try {
            context?.registerReceiver(this, filter)
        } catch (e: Exception) {
            Logger.error("regNetReceiver error, $e")
        }

    }

    fun unregister(context: Context?) {
        try {
            context?.unregisterReceiver(this)
        } catch (e: Exception) {
            Logger.error("unregNetReceiver error, $e")
        }

    }

    fun addListener(listener: NetListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: NetListener) {
        listeners.remove(listener)
    }


    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent?.action == "android.net.conn.CONNECTIVITY_CHANGE") {
            if (skipInitial) {
                // The flag is never set back, so a second register call does not skip again.
                skipInitial = false
                return
            }
            val manager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
            val connected = manager?.activeNetworkInfo?.isConnected==true
            for (l in listeners) {
                if (connected) l.onConnected()
                else l.onDisconnected()
            }
        }
    }
}
