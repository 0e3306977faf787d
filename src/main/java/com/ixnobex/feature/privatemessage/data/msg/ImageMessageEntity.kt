/*
 * Describes an Image-type message holding pixel size, image and cover URLs and a local path, all
 * zero or empty until set.
 */
package com.ixnobex.feature.privatemessage.data.msg

import com.ixnobex.feature.privatemessage.data.BaseMessageEntity
import com.ixnobex.feature.privatemessage.data.MessageType
import com.ixnobex.feature.privatemessage.data.UserInfo

class ImageMessageEntity(from: UserInfo, to: UserInfo) : BaseMessageEntity(from, to, MessageType.Image) {
    var width: Int = 0
    var height: Int = 0
    var imageUrl: String = ""
    var coverUrl: String = ""
    var path: String = ""

    /**
     * Leaves both URLs and the path out of the string.
     */
    override fun toString(): String {
        return "ImageMessageEntity(seqId=$seqId, sourceId=$sourceId, width=$width, height=$height, time=$time)"
    }
}
