/*
 * Room converter that maps MessageType to its type int and back by scanning values(); null is
 * written as -10086, and an int no constant uses reads back as null.
 */
package com.ixnobex.feature.privatemessage.core.db.converter

import androidx.room.TypeConverter
import com.ixnobex.feature.privatemessage.data.MessageType

class MessageTypeConverter {
    @TypeConverter
    fun typeFromInt(typeInt: Int): MessageType? {
        for (type in MessageType.values()) {
            if (type.type == typeInt) {
                return type
            }
        }
        return null
    }

    @TypeConverter
    fun intToType(messageType: MessageType?): Int {
        return messageType?.type ?: -10086
    }
}
