/*
 * Calls RemoteConfigManager.refresh on the main thread at a fixed interval. start removes any
 * pending run and posts the first one after the interval, each run then posts itself again, and
 * stop cancels the pending post.
 */
package com.ixnobex.feature.remoteconfig

import com.ixnobex.feature.base.publish.log.Logger
import com.ixnobex.feature.remoteconfig.ConfigUtil.mainHandler

class PeriodicRefresher : Runnable {

    private var intervalSeconds: Long = 0

    override fun run() {
        RemoteConfigManager.refresh()

        mainHandler.postDelayed(this, intervalSeconds * 1000)
    }

    fun start(intervalInSeconds: Long) {
        intervalSeconds = intervalInSeconds
        if (intervalInSeconds <= 0) {
            stop()
            Logger.logError("config", "intervalInSeconds can't <= 0")
            return
        }
        mainHandler.run {
            removeCallbacks(this@PeriodicRefresher)
            postDelayed(this@PeriodicRefresher, intervalInSeconds * 1000)
        }
    }

    fun stop() {
        mainHandler.removeCallbacks(this)
    }
}
