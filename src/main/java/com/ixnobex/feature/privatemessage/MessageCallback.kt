/*
 * Single-method callback that hands a message string to its implementer.
 */
package com.ixnobex.feature.privatemessage

interface MessageCallback {
    fun onMessage(message: String)
}
