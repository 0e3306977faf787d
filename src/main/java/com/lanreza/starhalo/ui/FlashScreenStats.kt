package com.lanreza.starhalo.ui

import android.net.Uri
import com.ixnobex.feature.base.publish.EventLogger

/**
 * Event reporting for the flash screen
 */
class FlashScreenStats {
    /**
     * Stays -1 until setItemId is called, so events sent before that report item_id "-1".
     */
    private var itemId = -1
    private var startTime: Long = 0
    private var playTime = 0

    /**
     * set data
     *
     * @param itemId Data id
     */
    fun setItemId(itemId: Int) {
        this.itemId = itemId
    }

    /**
     * Records the display start time, in seconds
     *
     * @param playTime Display time
     */
    fun startPlayback(playTime: Int) {
        this.playTime = playTime
        startTime = System.currentTimeMillis() / 1000
    }

    /**
     * Reports the show event with the seconds elapsed since [startPlayback]
     */
    fun reportShow() {
        // Elapsed whole seconds, e.g. start 1000 and now 1007 give on_time "7"; clamped to 0 if
        // the clock moved backwards.
        var time = System.currentTimeMillis() / 1000 - startTime
        if (time < 0) {
            time = 0
        }
        EventLogger.event("flash_screen_show")
            .put("item_id", itemId.toString())
            .put("on_time", time.toString())
            .put("play_time", playTime.toString())
            .send()
    }

    /**
     *  Report the event of clicking the skip button
     */
    fun reportSkip() {
        EventLogger.event("flash_screen_skip_click")
            .put("item_id", itemId.toString())
            .send()
    }

    /**
     * Reports a click, recording the event_type of the deep link
     *
     * @param deepLink Deep link
     */
    fun reportClick(deepLink: String) {
        // Stays empty when the link fails to parse or has no event_type query parameter.
        var itemType = ""
        var parsedUri: Uri? = null
        try {
            parsedUri = Uri.parse(deepLink)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (parsedUri != null) {
            itemType = parsedUri.getQueryParameter("event_type") ?: ""
        }
        EventLogger.event("flash_screen_click")
            .put("item_id", itemId.toString())
            .put("item_type", itemType)
            .send()
    }
}
