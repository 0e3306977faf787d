/*
 * Keeps one feed state per string key in a static map: a page number, a total and a growing list
 * of video entities. getOrCreate makes a holder on first use and returns that same holder
 * afterwards, so screens that share a key see one list, until remove drops it.
 */
package com.lanreza.starhalo.ui.moment;

import android.text.TextUtils;

import com.lanreza.starhalo.entity.VideoEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MomentFeedCache {

    /**
     * Static, so each holder outlives any single screen until remove is called for its key.
     */
    private static HashMap<String, MomentFeedCache> instances = new HashMap<>();

    public static MomentFeedCache getOrCreate(String key) {
        MomentFeedCache cache = instances.get(key);
        if (cache == null) {
            cache = new MomentFeedCache();
            instances.put(key, cache);
        }
        return cache;
    }

    public static void remove(String key) {
        if (TextUtils.isEmpty(key) || !instances.containsKey(key)) {
            return;
        }
        instances.remove(key);
    }

    private MomentFeedCache() {
    }

    private int page;
    private int total;
    private List<VideoEntity> entities = new ArrayList<>();

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    /**
     * Returns the live list, not a copy, so callers that keep it see later adds and clears.
     */
    public List<VideoEntity> getEntities() {
        return entities;
    }

    public void addEntities(List<VideoEntity> es) {
        if (es == null) {
            return;
        }
        this.entities.addAll(es);
    }

    public void addEntity(VideoEntity e) {
        if (e == null) {
            return;
        }
        this.entities.add(e);
    }

    public void clearEntities() {
        this.entities.clear();
    }

}
