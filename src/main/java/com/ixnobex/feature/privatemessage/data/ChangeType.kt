package com.ixnobex.feature.privatemessage.data

/**
 * Why a chat list, message list or notice list was dispatched to listeners.
 */
enum class ChangeType {
    LoadCache, Send, Receive, StatusChange, Delete, UserUpdate, BlockUpdate, Logout
}
