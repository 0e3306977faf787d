package com.lanreza.starhalo.player.cache;

import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheEvictor;
import com.google.android.exoplayer2.upstream.cache.CacheSpan;
import com.ixnobex.library.base.util.FormatUtils;

import java.util.Comparator;
import java.util.HashSet;
import java.util.TreeSet;

/**
 * Spans are ordered by CacheSpan ascending, so first() is always the next span evicted.
 */
public final class LruCacheEvictor implements CacheEvictor, Comparator<CacheSpan> {
    private final long maxBytes;
    private final TreeSet<CacheSpan> spans;
    private long currentSize;

    public LruCacheEvictor(long maxBytes) {
        this.maxBytes = maxBytes;
        this.spans = new TreeSet<>(this);
    }

    @Override
    public synchronized void onStartFile(Cache cache, String key, long position, long length) {
        // Makes room for the incoming length before it is written.
        this.evictUntil(cache, length);
    }

    @Override
    public synchronized void onSpanAdded(Cache cache, CacheSpan span) {
        this.spans.add(span);
        this.currentSize += span.length;
        // The span just added can itself be evicted if its lastTouchTimestamp is the smallest.
        this.evictUntil(cache, 0L);
    }

    @Override
    public synchronized void onSpanRemoved(Cache cache, CacheSpan span) {
        this.spans.remove(span);
        this.currentSize -= span.length;
    }

    @Override
    public void onSpanTouched(Cache cache, CacheSpan oldSpan, CacheSpan newSpan) {
        // Removing first keeps currentSize from counting both spans during the eviction check.
        this.onSpanRemoved(cache, oldSpan);
        this.onSpanAdded(cache, newSpan);
    }

    @Override
    public boolean requiresCacheSpanTouches() {
        return true;
    }

    @Override
    public void onCacheInitialized() {
    }

    public int compare(CacheSpan lhs, CacheSpan rhs) {
        // Ties are broken by the span's own compareTo(rhs), because a TreeSet drops elements that
        // compare as 0.
        return lhs.lastTouchTimestamp - rhs.lastTouchTimestamp == 0L ? lhs.compareTo(rhs) : (lhs.lastTouchTimestamp < rhs.lastTouchTimestamp ? -1 : 1);
    }

    private void evictUntil(Cache cache, long requiredSpace) {
        // The loop only progresses when onSpanRemoved removes spans and lowers currentSize.
        while (this.currentSize + requiredSpace > maxBytes && !this.spans.isEmpty()) {
            cache.removeSpan(this.spans.first());
        }

    }

    public void evictExpired(Cache cache, long maxAge) {
        synchronized (this) {
            while (!spans.isEmpty()) {
                long currentTime = System.currentTimeMillis();
                CacheSpan lastUsedCacheSpan = spans.first();
                // Because spans are sorted by lastTouchTimestamp, the first span within maxAge ends
                // the scan.
                if (currentTime - lastUsedCacheSpan.lastTouchTimestamp <= maxAge) {
                    break;
                }
                cache.removeSpan(lastUsedCacheSpan);
            }
        }
    }

    public void removeSpansForKey(Cache cache, String key) {
        synchronized (this) {
            // Matches are collected first so spans is not changed while it is being iterated. A
            // CacheException stops the remaining removals.
            HashSet<CacheSpan> target = new HashSet<>();
            for (CacheSpan span : spans) {
                if (FormatUtils.isEqual(key, span.key)) {
                    target.add(span);
                }
            }
            if (!target.isEmpty()) {
                for (CacheSpan span : target) {
                    cache.removeSpan(span);
                }
            }
        }
    }

}
