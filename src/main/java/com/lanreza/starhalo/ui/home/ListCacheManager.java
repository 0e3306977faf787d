/*
 * Keeps adapter list data in memory across a save and restore of instance state, because the
 * Bundle stores only a key. saveAdapterData puts the list into a process-wide LRU cache under a
 * key built from the adapter, and writes that key into the Bundle. restoreAdapterData reads the
 * key back, takes the list out, removes the entry, and appends the list to the adapter. The cache
 * methods are synchronized on the singleton.
 */
package com.lanreza.starhalo.ui.home;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.LruCache;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

public class ListCacheManager {
    private LruCache<String, CacheEntry> cache;
    private static ListCacheManager instance = null;

    public static synchronized ListCacheManager getInstance() {
        if (instance == null) {
            instance = new ListCacheManager();
        }
        return instance;
    }

    private ListCacheManager() {
        // The capacity of 1024 counts list elements, not bytes, because sizeOf returns the stored
        // element count. Two lists of 600 items exceed it, so the older one is evicted. A single
        // list of 2000 items is evicted as soon as it is put.
        cache = new LruCache<String, CacheEntry>(1024) {
            @Override
            protected int sizeOf(String key, CacheEntry cache) {
                return entrySize(key, cache);
            }

            protected int entrySize(String key, CacheEntry cache) {
                if (cache == null || cache.data == null) {
                    return 0;
                }
                return cache.size;
            }
        };
    }

    public synchronized List getCachedList(String id) {
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        CacheEntry entry = cache.get(id);
        return entry != null ? entry.data : null;
    }

    public synchronized void putCachedList(String id, List data) {
        if (TextUtils.isEmpty(id) || data == null) {
            return;
        }
        CacheEntry entry = new CacheEntry(data);
        cache.put(id, entry);
    }

    public synchronized void removeCachedList(String id) {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        cache.remove(id);
    }

    public synchronized void clearCache() {
        cache.evictAll();
    }

    private static class CacheEntry {

        private List data;
        private int size;

        public CacheEntry(List data) {
            this.data = data;
            // The size is taken once at construction, so later growth of the same list does not
            // change what it is charged in the cache.
            this.size = data.size();
        }

    }

    public void saveAdapterData(Bundle outState, BaseQuickAdapter mFeedListAdapter) {
        if (mFeedListAdapter == null) return;
        if (outState == null) return;

        List data = mFeedListAdapter.getData();
        // An empty list is not cached and no key is written, so a later restore finds nothing.
        if (data.size() <= 0) {
            return;
        }
        // The key joins the adapter's simple class name and its hash code. If the process is
        // recreated, the in-memory cache starts empty and restore gets null for the saved key.
        String cacheKey = mFeedListAdapter.getClass().getSimpleName() + mFeedListAdapter.hashCode();
        outState.putString("cache_key", cacheKey);
        getInstance().putCachedList(cacheKey, data);
    }

    public void restoreAdapterData(Bundle savedInstanceState, BaseQuickAdapter mFeedListAdapter) {
        if (savedInstanceState == null) return;
        if (mFeedListAdapter == null) return;
        String cacheKey = savedInstanceState.getString("cache_key");
        // A Bundle without the key yields null, and getCachedList returns null for that case.
        List list = getInstance().getCachedList(cacheKey);
        // Removing the entry right away means each saved list is restored at most once.
        getInstance().removeCachedList(cacheKey);
        if (list != null) {
            // addData appends, so items already in the adapter stay ahead of the restored ones.
            mFeedListAdapter.addData(list);
        }
    }
}
