/*
 * Builds the player's BufferLoadControl from the remote "buss"/"player" config and shares one
 * PriorityTaskManager between it and pre-caching. It also works out how many bytes to pre-cache
 * for each item.
 */
package com.lanreza.starhalo.player.cache;

import com.google.android.exoplayer2.util.PriorityTaskManager;
import com.ixnobex.feature.remoteconfig.api.RemoteConfig;
import com.lanreza.starhalo.entity.BaseContentEntity;
import com.lanreza.starhalo.entity.IResourceItem;

public class PreCacheConfig {
    private static final PriorityTaskManager priorityTaskManager = new PriorityTaskManager();

    public static BufferLoadControl createLoadControl() {
        // Defaults are 1000 and 5000 ms. The same min is used for the start and rebuffer
        // thresholds, so the constructor's checks only need max_buffer_ms >= min_buffer_ms.
        int minBufferMs = RemoteConfig.INSTANCE.getConfig("buss", "player").getInt("min_buffer_ms", 1000);
        int maxBufferMs = RemoteConfig.INSTANCE.getConfig("buss", "player").getInt("max_buffer_ms", 5000);

        return new BufferLoadControl.Builder()
                .setBufferDurations(minBufferMs, maxBufferMs, minBufferMs, minBufferMs)
                .setPriorityTaskManager(priorityTaskManager)
                .build();
    }

    /**
     * This is below the 0 that the load control adds while buffering.
     */
    public static int getPreCachePriority() {
        return -500;
    }

    public static PriorityTaskManager getPriorityTaskManager() {
        return priorityTaskManager;
    }

    public static int getPreCacheSize(BaseContentEntity entity) {
        IResourceItem ri = entity.getResourceItem();
        if (ri == null) {
            return 0;
        }
        if (ri.getVideoDuration() == 0) {
            return 0;
        }

        // Example: file size 3,000,000, duration 30 and pre_cache_ms 1500 give 100,000 × 1.5 =
        // 150,000 bytes. Results are clamped to between 10,240 and 1,048,576.
        int bytes = (int) (ri.getFileSize() / ri.getVideoDuration() * getPreCacheFactor());

        if (bytes < 1024 * 10) {
            bytes = 1024 * 10;
        }
        if (bytes > 1024 * 1024) {
            bytes = 1024 * 1024;
        }
        return bytes;
    }

    private static float getPreCacheFactor() {
        // pre_cache_ms 1500 gives a factor of 1.5.
        return RemoteConfig.INSTANCE.getConfig("buss", "player").getInt("pre_cache_ms", 1000) / 1000f;
    }
}
