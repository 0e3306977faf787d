/*
 * Room entity storing one notice per row in the notice table, keyed by localId, with its
 * NoticeType column written and read through NoticeTypeConverter.
 */
package com.ixnobex.feature.privatemessage.core.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters

import com.ixnobex.feature.privatemessage.core.db.converter.NoticeTypeConverter
import com.ixnobex.feature.privatemessage.data.NoticeType

@Entity(tableName = "notice")
@TypeConverters(NoticeTypeConverter::class)
data class DbNotice(@PrimaryKey val localId: Long,
                    val noticeId: String,
                    var noticeType: NoticeType,
                    @ColumnInfo(index = true) val tm: Long,
                    var data: String?
)
