/*
 * Sends messaging logs under one tag. Debug output reaches Android Log only after
 * setEnabled(true), while info and error always go through the shared Logger.
 */
package com.ixnobex.feature.privatemessage.core.util

import android.util.Log
import com.ixnobex.feature.base.publish.log.Logger
import com.ixnobex.feature.privatemessage.core.protocol.ResultCode

object MsgLogger {
    private var enabled = false

    fun setEnabled(b: Boolean) {
        enabled = b
    }

    @JvmStatic
    fun debug(msg: String) {
        if (enabled)
            Log.d("MsgNemoLog", msg)
    }

    @JvmStatic
    fun info(msg: String) {
        Logger.logWarn("MsgNemoLog", msg)
    }

    @JvmStatic
    fun error(msg: String) {
        Logger.logError("MsgNemoLog", msg)
    }

    @JvmStatic
    fun describeResult(code: Int): String {
        // The websocket ResultCode is tried first, then this module's ResultCode, and the number
        // itself is the last resort.
        val result = com.ixnobex.feature.websocket.model.ResultCode.fromCode(code)
        return result?.toString() ?: ResultCode.toName(code)
    }
}
