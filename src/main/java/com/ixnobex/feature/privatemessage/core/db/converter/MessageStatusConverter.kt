/*
 * Room converter between MessageStatus and its stored typeInt; MessageDao registers it, so every
 * status parameter and column there passes through these two methods.
 */
package com.ixnobex.feature.privatemessage.core.db.converter

import androidx.room.TypeConverter
import com.ixnobex.feature.privatemessage.data.MessageStatus

class MessageStatusConverter {
    companion object {
        /**
         * Single shared instance for calling the conversions directly.
         */
        val converter = MessageStatusConverter()
    }

    @TypeConverter
    fun intToMessageStatus(typeInt: Int): MessageStatus? {
        for (status in MessageStatus.values()) {
            if (typeInt == status.typeInt) {
                return status
            }
        }
        return null
    }

    @TypeConverter
    fun messageStatusToInt(messageStatus: MessageStatus?): Int {
        return messageStatus?.typeInt ?: -10086
    }
}
