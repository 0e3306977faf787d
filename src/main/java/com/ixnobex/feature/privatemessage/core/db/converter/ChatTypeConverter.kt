/*
 * Room type converter that stores ChatEntity.ChatType as its typeInt and restores it by scanning
 * every enum constant for a matching value.
 */
package com.ixnobex.feature.privatemessage.core.db.converter

import androidx.room.TypeConverter
import com.ixnobex.feature.privatemessage.data.ChatEntity

class ChatTypeConverter {
    @TypeConverter
    fun intToChatType(typeInt: Int): ChatEntity.ChatType? {
        for (type in ChatEntity.ChatType.values()) {
            if (typeInt == type.typeInt) {
                return type
            }
        }
        // Unmatched ints come back as null, including -10086, which is what null is written as.
        return null
    }

    @TypeConverter
    fun chatTypeToInt(chatType: ChatEntity.ChatType?): Int {
        return chatType?.typeInt ?: -10086
    }
}
