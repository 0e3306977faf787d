/*
 * Room entity storing each seq id once, with an indexed updateTime defaulting to zero.
 */
package com.ixnobex.feature.privatemessage.core.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "seq_id")
data class DbSeqId(@PrimaryKey val seqId: Long,
                   @ColumnInfo(index = true) val updateTime: Long = 0)
