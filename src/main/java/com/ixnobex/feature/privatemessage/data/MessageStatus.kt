package com.ixnobex.feature.privatemessage.data

fun msgIsSent(status: MessageStatus): Boolean {
    return !(status == MessageStatus.Sending || status == MessageStatus.SendFail)
}
