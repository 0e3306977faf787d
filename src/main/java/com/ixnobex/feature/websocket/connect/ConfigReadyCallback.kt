/*
 * Serves as the fallback ready callback, which only logs that the configuration step finished.
 */
package com.ixnobex.feature.websocket.connect

import com.ixnobex.feature.websocket.log.WsLogger.info

internal object ConfigReadyCallback : () -> Unit {
    override fun invoke() = logConfigReady()

    private fun logConfigReady() {
        info("config ready")
    }
}
