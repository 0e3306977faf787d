/*
 * Room converter that stores NoticeListType as its typeInt; reading scans the constants, and null
 * is written as -10086, which reads back as null when unmatched.
 */
package com.ixnobex.feature.privatemessage.core.db.converter

import androidx.room.TypeConverter
import com.ixnobex.feature.privatemessage.data.NoticeListType

class NoticeListTypeConverter {
    @TypeConverter
    fun intToNoticeListType(typeInt: Int): NoticeListType? {
        for (type in NoticeListType.values()) {
            if (typeInt == type.typeInt) {
                return type
            }
        }
        return null
    }

    @TypeConverter
    fun noticeListTypeToInt(noticeType: NoticeListType?): Int {
        return noticeType?.typeInt ?: -10086
    }
}
