package com.ixnobex.feature.privatemessage.data

/**
 * Which list a message or status belongs to: chat, or one of the notice lists.
 */
enum class MessageGroup {
    IM, Comment, Like, Follow, Review, Unknown
}
