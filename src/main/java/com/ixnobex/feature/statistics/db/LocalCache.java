/*
 * Room entity for one cached row: a long time index that is the primary key, so each index holds
 * at most one row, and a nullable JSON text payload.
 */
package com.ixnobex.feature.statistics.db;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class LocalCache {

    @PrimaryKey
    @ColumnInfo(name = "time_index")
    private long timeIndex;

    @ColumnInfo(name = "data_json")
    private String dataJson;

    public long getTimeIndex() {
        return timeIndex;
    }

    public void setTimeIndex(long timeIndex) {
        this.timeIndex = timeIndex;
    }

    public String getDataJson() {
        return dataJson;
    }

    public void setDataJson(String dataJson) {
        this.dataJson = dataJson;
    }
}
