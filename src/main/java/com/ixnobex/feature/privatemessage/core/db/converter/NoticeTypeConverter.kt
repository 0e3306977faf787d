/*
 * Room converter that stores NoticeType as its typeStr text rather than an int, used by NoticeDao
 * for its noticeType column and parameters.
 */
package com.ixnobex.feature.privatemessage.core.db.converter

import androidx.room.TypeConverter
import com.ixnobex.feature.privatemessage.data.NoticeType

/**
 * 采用字符串进行数据库存储
 */
class NoticeTypeConverter {
    @TypeConverter
    fun stringToNoticeType(typeStr: String): NoticeType? {
        for (type in NoticeType.values()) {
            if (typeStr == type.typeStr) {
                return type
            }
        }
        return null
    }

    @TypeConverter
    fun noticeTypeToString(noticeType: NoticeType?): String {
        // Null is stored as the literal text "null", which reads back as null unless some
        // constant's typeStr equals it.
        return noticeType?.typeStr ?: "null"
    }

    /**
     * Plain helper, not registered with Room, that builds the string list NoticeDao.queryNotices
     * needs for its IN filter.
     */
    fun noticeTypesToStrings(types: List<NoticeType?>): List<String> {
        return types.map { noticeTypeToString(it) }
    }
}
