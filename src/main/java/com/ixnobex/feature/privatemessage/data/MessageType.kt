package com.ixnobex.feature.privatemessage.data

/**
 * Kind of a chat message; type is what the message table stores.
 */
enum class MessageType(val type: Int) {
    Text(0), Image(3), Unknown(-1)
}
