package com.lanreza.starhalo.db;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

/**
 * One page of a feed list kept as JSON, keyed by its time index. historyData is not stored: rows
 * read from the database are history; FeedListHistoryHelper clears it for pages of this session.
 */
@Entity
public class FeedListHistory {

    @PrimaryKey
    @ColumnInfo(name = "time_index")
    private long timeIndex;

    @ColumnInfo(name = "api_key")
    private String apiKey;

    @ColumnInfo(name = "json")
    private String json;

    @ColumnInfo(name = "lang")
    private String lang;

    @Ignore
    private boolean historyData = true;

    public FeedListHistory(long timeIndex, String apiKey, String json, String lang) {
        this.timeIndex = timeIndex;
        this.apiKey = apiKey;
        this.json = json;
        this.lang = lang;
    }

    public long getTimeIndex() {
        return timeIndex;
    }

    public String getApiKey() {
        return apiKey;
    }

    public String getJson() {
        return json;
    }

    public String getLang() {
        return lang;
    }

    public boolean isHistoryData() {
        return historyData;
    }

    public void setHistoryData(boolean historyData) {
        this.historyData = historyData;
    }
}
