/*
 * Keeps the latest SystemClock.uptimeMillis value recorded under each key in a concurrent map;
 * recording the same key again overwrites it.
 */
package com.elravo.sdk.stats;

import android.os.SystemClock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 记录时间戳
 *
 */
public final class TimeRecorder {
    private Map<String, Object> timestamps = new ConcurrentHashMap<String, Object>();
    private boolean enabled = true;

    public final void record(String key) {
        if (enabled) {
            timestamps.put(key, SystemClock.uptimeMillis());
        }
    }

    public final long getTime(String key) {
        Object value = timestamps.get(key);
        if (value instanceof Long) {
            return (Long)value;
        }
        // -1 marks a key that was never recorded.
        return -1;
    }
}
