/*
 * Plain holder of a video list, a cursor string and two flags, all public and mutable.
 */
package com.lanreza.starhalo.ui.detail.event;

import com.lanreza.starhalo.entity.VideoEntity;

import java.util.List;

public class PageLoadDataEvent {
    public String cursor;
    public List<VideoEntity> videos;
    public boolean hasMore;
    public boolean refresh;

    /**
     * Argument order is videos, cursor, refresh, hasMore, so the two adjacent booleans can be
     * swapped without any compile error.
     */
    public PageLoadDataEvent(List<VideoEntity> videos, String cursor, boolean refresh, boolean hasMore) {
        this.videos = videos;
        this.cursor = cursor;
        this.refresh = refresh;
        this.hasMore = hasMore;
    }
}
