/*
 * Callbacks for screen-on, network-connected and network-disconnected events.
 */
package com.ixnobex.feature.websocket.net

interface NetStateListener {
    fun onScreenOn()
    fun onConnected()
    fun onDisconnected()
}
