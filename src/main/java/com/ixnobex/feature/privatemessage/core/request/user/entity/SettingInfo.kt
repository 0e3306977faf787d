package com.ixnobex.feature.privatemessage.core.request.user.entity

/**
 * The user's notification and message settings as the server keeps them; 1 means on. msg_allow
 * says who may send private messages.
 */
class SettingInfo {
    var msg_allow: Int = 0
    var dailypush: Int = 0
    var like: Int = 0
    var follow: Int = 0
    var comment: Int = 0
    var message: Int = 0
}
