/*
 * Room entity holding, for each banner id, its real show count and its last update time.
 */
package com.lanreza.starhalo.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
class TrendingBannerRecord(
    @PrimaryKey
    @ColumnInfo(name = "id")
    var id: String = "0",

    @ColumnInfo(name = "real_show_count")
    var realShowCount: Int = 0,

    @ColumnInfo(name = "update_time")
    var updateTime: Long
)
