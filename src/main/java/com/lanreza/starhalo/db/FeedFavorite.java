/*
 * A Room row for one favourite post, keyed by its item id, with its tab type and the time it was
 * favourited.
 */
package com.lanreza.starhalo.db;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.lanreza.starhalo.entity.BaseContentEntity;

/**
 * A post the user marked as favourite. type is the favourites tab it belongs to: 0 video,
 * 1 picture, 2 moment (the tabs of the favourites screen).
 */
@Entity
public class FeedFavorite {

    @PrimaryKey
    @ColumnInfo(name = "itemId")
    private String itemId;

    @ColumnInfo(name = "type")
    private int type;

    @ColumnInfo(name = "time")
    private long time;

    public FeedFavorite() {
    }

    @Ignore
    public FeedFavorite(String itemId, String subCtype) {
        this.itemId = itemId;
        this.type = typeOf(subCtype);
        // Set at creation, so a later favourite of the same item, once stored, moves it to the top
        // of the newest-first list.
        this.time = System.currentTimeMillis();
    }

    static int typeOf(String subCtype) {
        if (BaseContentEntity.TYPE_VIDEO.equals(subCtype)) {
            return 0;
        }
        if (BaseContentEntity.TYPE_MOMENT.equals(subCtype)) {
            return 2;
        }
        // Anything that is not video or moment, null included, counts as picture.
        return 1;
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
