/*
 * Routes websocket logs under one tag: debug messages go to Android's log only when
 * KeepAliveConfig.debugEnabled is set, while info and warn always forward to the shared Logger.
 */
package com.ixnobex.feature.websocket.log

import android.util.Log
import com.ixnobex.feature.base.publish.log.Logger
import com.ixnobex.feature.websocket.connect.KeepAliveConfig

object WsLogger {
    @JvmStatic
    fun debug(msg: String) {
        if (KeepAliveConfig.debugEnabled) {
            Log.d("WSNemoLog", msg)
        }
    }

    @JvmStatic
    fun info(msg: String) {
        Logger.logWarn("WSNemoLog", msg)
    }

    @JvmStatic
    fun warn(msg: String) {
        Logger.logError("WSNemoLog", msg)
    }
}
