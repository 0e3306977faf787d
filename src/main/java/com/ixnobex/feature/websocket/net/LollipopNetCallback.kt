/*
 * Turns ConnectivityManager network callbacks into NetStateListener events. register gets the
 * system service from the context and subscribes with a default request, logging rather than
 * throwing if registration fails. onAvailable and onLost then fan out to every added listener, and
 * the other callbacks are ignored. The first of these two callbacks after registration is dropped.
 */
package com.ixnobex.feature.websocket.net

import android.content.Context
import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import com.ixnobex.feature.websocket.log.WsLogger

internal class LollipopNetCallback : ConnectivityManager.NetworkCallback() {

    private var connectivityManager: ConnectivityManager? = null
    private val listeners = mutableListOf<NetStateListener>()
    /**
     * onAvailable and onLost share this flag, so only one callback in total is skipped: if onLost
     * arrives first, the following onAvailable is delivered.
     */
    private var firstCallback = true

    /**
     * A null context leaves connectivityManager null, so nothing is registered and no events
     * arrive.
     */
    fun register(context: Context?) {
        val builder = NetworkRequest.Builder()
        val request = builder.build()
        connectivityManager =
                context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        try {
            connectivityManager?.registerNetworkCallback(request, this)
        } catch (e: Exception) {
            WsLogger.warn("regNetCallback error, $e")
        }
    }

    fun addListener(listener: NetStateListener) {
        listeners.add(listener)
    }

    override fun onAvailable(network: Network) {
        if (firstCallback) {
            firstCallback = false
            return
        }
        listeners.forEach { listener ->
            listener.onConnected()
        }
    }

    override fun onLosing(network: Network, maxMsToLive: Int) {
        // do nothing
    }

    override fun onLost(network: Network) {
        if (firstCallback) {
            firstCallback = false
            return
        }
        listeners.forEach { listener ->
            listener.onDisconnected()
        }
    }

    override fun onUnavailable() {
        // do nothing
    }

    override fun onCapabilitiesChanged(
        network: Network,
        networkCapabilities: NetworkCapabilities
    ) {
        // do nothing
    }

    override fun onLinkPropertiesChanged(network: Network, linkProperties: LinkProperties) {
        // do nothing
    }
}
