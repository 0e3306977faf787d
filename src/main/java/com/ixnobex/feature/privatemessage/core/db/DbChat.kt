/*
 * Room row for one chat in the chat table, keyed by chatId together with chatType, so one chatId
 * can hold one row per chat type. lastTime carries an index.
 */
package com.ixnobex.feature.privatemessage.core.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.TypeConverters
import com.ixnobex.feature.privatemessage.core.db.converter.ChatTypeConverter
import com.ixnobex.feature.privatemessage.core.db.converter.NoticeListTypeConverter
import com.ixnobex.feature.privatemessage.data.ChatEntity
import com.ixnobex.feature.privatemessage.data.NoticeListType

@Entity(
    tableName = "chat",
    primaryKeys = ["chatId", "chatType"],
)
/**
 * These converters let Room store the ChatType enum and the nullable NoticeListType in columns.
 */
@TypeConverters(NoticeListTypeConverter::class, ChatTypeConverter::class)
data class DbChat(
    @ColumnInfo(name = "chatId")
    val chatId: String,
    val uid: String? = null,
    @ColumnInfo(name = "chatType")
    val chatType: ChatEntity.ChatType,
    @ColumnInfo(index = true)
    val lastTime: Long,
    val newMsgCount: Int,
    val lastMsgId: Long = 0,
    val lastNoticeId: String = "",
    val noticeType: NoticeListType?
)
