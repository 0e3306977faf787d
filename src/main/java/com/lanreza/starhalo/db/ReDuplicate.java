package com.lanreza.starhalo.db;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.lanreza.starhalo.entity.VideoEntity;

/**
 * An item already shown in a feed, so it is not shown again. type is the feed's type as in
 * FeedFavorite (0 video, 1 picture, 2 moment); time is in seconds.
 */
@Entity
public class ReDuplicate {

    @PrimaryKey
    @ColumnInfo(name = "itemId")
    private String itemId;

    @ColumnInfo(name = "type")
    private int type;

    @ColumnInfo(name = "time")
    private long time;

    public ReDuplicate() {
    }

    @Ignore
    public ReDuplicate(VideoEntity item) {
        this.itemId = item.getItem_id();
        this.type = FeedFavorite.typeOf(item.getSubCtype());
        this.time = System.currentTimeMillis() / 1000;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
