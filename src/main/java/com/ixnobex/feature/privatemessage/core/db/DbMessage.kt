/*
 * Room row for one message in the message table, keyed by msgId alone, with an index on seqId.
 */
package com.ixnobex.feature.privatemessage.core.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import com.ixnobex.feature.privatemessage.core.db.converter.MessageStatusConverter
import com.ixnobex.feature.privatemessage.core.db.converter.MessageTypeConverter
import com.ixnobex.feature.privatemessage.data.MessageStatus
import com.ixnobex.feature.privatemessage.data.MessageType

/**
 * The converters let Room store the type and status enums. Text, path, URLs and size default to
 * empty or zero, so a message that has no such content can leave them out.
 */
@Entity(tableName = "message")
@TypeConverters(MessageTypeConverter::class, MessageStatusConverter::class)
data class DbMessage(
    @PrimaryKey
    val msgId: Long,
    @ColumnInfo(index = true)
    val seqId: Long,
    val sourceId: Long,
    val type: MessageType,
    val fromUid: String,
    val toUid: String,
    val status: MessageStatus,
    val chatId: String = "",

    val time: Long,
    val text: String = "",
    val path: String = "",
    val imageUrl: String = "",
    val coverUrl: String = "",

    val width: Int = 0,
    val height: Int = 0
)
