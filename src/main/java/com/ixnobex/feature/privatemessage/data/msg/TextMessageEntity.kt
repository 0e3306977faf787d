/*
 * Describes a Text-type message between two users whose mutable content starts as the constructor
 * text.
 */
package com.ixnobex.feature.privatemessage.data.msg

import com.ixnobex.feature.privatemessage.data.BaseMessageEntity
import com.ixnobex.feature.privatemessage.data.MessageType
import com.ixnobex.feature.privatemessage.data.UserInfo

class TextMessageEntity(from : UserInfo, to: UserInfo, text: String) : BaseMessageEntity(from, to, MessageType.Text) {

    var content: String

    init {
        this.content = text
    }

    /**
     * Unlike the image variant, includes content, chat id and status in the output.
     */
    override fun toString(): String {
        return "TextMessageEntity(from=${from.uid}" + "${to.uid}, chatId=$chatId, seqId=$seqId, sourceId=$sourceId, content=$content, time=$time, status=$status)"
    }
}
