/*
 * Unread counts per category; total adds all four on each read.
 */
package com.ixnobex.feature.privatemessage.data

data class MessageTipsEntity(
        var comment: Int = 0,
        var like: Int = 0,
        var follow: Int = 0,
        var message: Int = 0
        ) {

    val total: Int
        get() = comment + like + follow + message

}
