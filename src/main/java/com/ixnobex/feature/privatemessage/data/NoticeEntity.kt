/*
 * One system notice with its raw data string and an optional actualData payload, grouped by a chat
 * id taken from its notice type.
 */
package com.ixnobex.feature.privatemessage.data

import com.ixnobex.feature.privatemessage.core.block.MessageIds
import com.ixnobex.library.base.entity.Image

data class NoticeEntity(
        val localId: Long,
        val noticeId: String,
        var noticeType: NoticeType,
        val tm: Long,
        var data: String?
) {
    var actualData: NoticeActualData? = null
    var isFcmNotified: Boolean = false
    var seqId: Long = 0

    /**
     * Recomputed from noticeType on every read, so reassigning noticeType changes the id returned
     * here.
     */
    val chatId: String
        get() = MessageIds.noticeTypeName(noticeType)

    /**
     * Payload type held by actualData; most fields default to null, tm to 0 and userinfo_is_guest
     * to false.
     */
    class NoticeActualData {
        var vid: String? = null
        var cid: String? = null
        var refroot: String? = null
        var tm: Long = 0
        var cover: String? = null
        var userinfo: UserInfo? = null
        var replyto: UserInfo? = null
        var text: String? = null
        var title: String? = null
        var img: Image? = null
        var ctype: String? = null
        var deeplink: String? = null
        var userinfo_is_guest: Boolean? = false
    }

}
