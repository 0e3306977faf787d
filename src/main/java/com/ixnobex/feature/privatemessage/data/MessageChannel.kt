package com.ixnobex.feature.privatemessage.data

/**
 * Channel a synced entry came in on.
 */
enum class MessageChannel {
    InstantMessage, Command, System, Unknown
}
