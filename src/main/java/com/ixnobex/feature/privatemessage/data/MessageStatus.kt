package com.ixnobex.feature.privatemessage.data

fun msgIsSent(status: MessageStatus): Boolean {
    return !(status == MessageStatus.Sending || status == MessageStatus.SendFail)
}

/**
 * State of a chat message; typeInt is what the message table stores.
 */
enum class MessageStatus(val typeInt: Int) {
    Sending(0), Sent(1), SendFail(2), Received(3), Read(4), Canceled(5), Deleted(6)
}
