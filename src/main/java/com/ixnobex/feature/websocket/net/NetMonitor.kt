/*
 * Picks one connectivity source by API level: a ConnectivityManager callback from Android N upward
 * and a connectivity broadcast receiver below it, with a screen-on receiver added in both cases.
 * start must run before addListener, because addListener only reaches sources that start created;
 * listeners added earlier are not kept.
 */
package com.ixnobex.feature.websocket.net

import android.content.Context
import android.os.Build

internal class NetMonitor {
    private var lollipopCallback: LollipopNetCallback? = null
    private var netReceiver: NetReceiver? = null
    private var screenReceiver: ScreenReceiver? = null

    fun start(context: Context?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            lollipopCallback = LollipopNetCallback()
            lollipopCallback!!.register(context)
        } else {
            netReceiver = NetReceiver()
            netReceiver!!.register(context)
        }
        screenReceiver = ScreenReceiver()
        screenReceiver!!.register(context)
    }

    fun addListener(listener: NetStateListener) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            lollipopCallback?.addListener(listener)
        } else {
            netReceiver?.addListener(listener)
        }
        screenReceiver?.addListener(listener)
    }
}
