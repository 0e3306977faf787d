/*
 * Holds a process-wide debug switch that is off until set, and matches one literal marker text.
 */
package com.ixnobex.feature.ui

object DebugFlags {

    private var debugEnabled = false

    @JvmStatic
    fun setDebugEnabled(enabled: Boolean) {
        debugEnabled = enabled
    }

    @JvmStatic
    fun isDebugEnabled() : Boolean {
        return debugEnabled
    }

    @JvmStatic
    fun isDebugText(text: String) : Boolean {
        // Exact, case-sensitive match; extra whitespace makes it fail.
        return text == "%debug%"
    }

}
