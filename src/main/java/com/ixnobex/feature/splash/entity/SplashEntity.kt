/*
 * Serializable splash item with fixed fields plus two mutable counters, one for shows and one for
 * load retries.
 */
package com.ixnobex.feature.splash.entity

import java.io.Serializable

data class SplashEntity(
    val id: Int,
    val image: String?,
    val begin_time: Long,
    val end_time: Long,
    val show_times: Int,
    val stay: Long,
    val action: String?,
    val priority: Int,
    var has_show_count: Int = 0,
    var retry_load_count: Int = 0
) : Serializable {

    val imageKey: String
        get() = (image?.hashCode() ?: 0).toString()

    // show_times == -1 means unlimited
    fun hasRemainingTimes(): Boolean {
        // Example: show_times 3 gives true for counts 0 to 2; show_times 0 never does.
        return has_show_count < show_times || show_times == -1
    }

    companion object {
        private const val serialVersionUID = -2176720838529163140L
    }
}
