/*
 * Holds one process-wide SimpleCache under the app cache directory, created by the first getCache
 * with an LruCacheEvictor, and fills it with the opening bytes of videos. cacheEntity sizes the
 * range with PreCacheConfig and writes it through a CacheDataSource backed by the app's HTTP
 * client. During the write it holds pre-cache priority in the shared PriorityTaskManager, and
 * preCache runs it 500 ms later on a background executor. scheduleCacheTrim and removeCachedUri
 * act only after getCache has created the evictor.
 */
package com.lanreza.starhalo.player.cache;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.CacheKeyFactory;
import com.google.android.exoplayer2.upstream.cache.CacheWriter;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.util.PriorityTaskManager;
import com.ixnobex.library.base.util.ExecutorHolder.BackgroundExecutor;
import com.lanreza.starhalo.app.StarHaloApplication;
import com.lanreza.starhalo.entity.BaseContentEntity;
import com.lanreza.starhalo.helper.HttpClientHolder;
import com.lanreza.starhalo.player.UserAgentUtils;
import com.lanreza.starhalo.player.datasource.DefaultDataSourceFactory;
import com.lanreza.starhalo.player.datasource.HttpDataSourceFactory;
import com.lanreza.starhalo.utils.AppUtils;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

public class VideoPreloader {
    private static SimpleCache cache;
    private static LruCacheEvictor evictor;
    private static File cacheDir;

    public synchronized static Cache getCache(Context context) {
        if (cache == null) {
            // Evictor for the Cache
            cacheDir = new File(AppUtils.getAppCacheDir().getAbsoluteFile(), "video_cache");
            // 512 × 1024 × 256 = 134,217,728 bytes (128 MiB) before the least recently touched
            // spans are evicted.
            evictor = new LruCacheEvictor(512 * 1024 * 256);
            cache = new SimpleCache(cacheDir, evictor);
        }
        return cache;
    }

    // Trim cache
    public synchronized static void scheduleCacheTrim() {
        if (evictor != null) {
            // The trim runs on the executor after this method returns, so it reads the static
            // cache at that later time.
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // Drops every span whose lastTouchTimestamp is more than 60,000 ms behind the
                    // current time.
                    evictor.evictExpired(cache, 60 * 1000L);
                }
            });
        }
    }

    // Remove cache
    public synchronized static void removeCachedUri(Uri uri) {
        if (uri == null || evictor == null) {
            return;
        }

        // The key the cache files a URI under is compared against each span's key in the evictor.
        evictor.removeSpansForKey(cache, CacheKeyFactory.DEFAULT.buildCacheKey(new DataSpec(uri)));
    }

    public static void preCache(final BaseContentEntity entity) {
        if (entity == null) {
            return;
        }

        // Runs after 500 ms with the entity's toString as the task key; exceptions are printed and
        // dropped, and no cancel flag is passed.
        BackgroundExecutor.executeDelayed(entity.toString(), new Runnable() {
            @Override
            public void run() {
                try {
                    cacheEntity(entity, StarHaloApplication.getInstance(), null);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }, 500);
    }

    public static void cacheEntity(BaseContentEntity entity, Context context, AtomicBoolean cancelled) {
        // Returns without writing when there is no URL, or when getPreCacheSize gives 0 because
        // there is no resource item or the duration is zero.
        String url = AppUtils.getVideoUrl(entity);
        if (url == null) {
            return;
        }
        Uri uri = Uri.parse(url);
        int bytes = PreCacheConfig.getPreCacheSize(entity);
        if (bytes <= 0) {
            return;
        }

        // Only bytes 0 to bytes-1 are asked for, for example the first 150,000 bytes, not the
        // whole file.
        DataSpec dataSpec = new DataSpec.Builder().setUri(uri).setPosition(0).setLength(bytes).build();

        // Create DataSource
        Cache cache = getCache(context);
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context,
                new HttpDataSourceFactory(
                        HttpClientHolder.INSTANCE.getClient(),

                        UserAgentUtils.buildUserAgent(context, context.getPackageName())));
        CacheDataSourceFactory cacheDataSourceFactory =
                new CacheDataSourceFactory(cache, dataSourceFactory);
        // PriorityTaskManager
        PriorityTaskManager priorityTaskManager = PreCacheConfig.getPriorityTaskManager();
        // Paired with the remove in finally using the same priority, so it is undone even when the
        // cache write throws.
        priorityTaskManager.add(PreCacheConfig.getPreCachePriority());
        // Any Exception or OutOfMemoryError from the write is caught and ignored, so callers
        // always return normally here.
        try {
            if (cancelled == null || !cancelled.get()) {
                // Uses a 4 KiB copy buffer and no progress listener, and the cancel flag is read
                // once, before the write starts.
                new CacheWriter(cacheDataSourceFactory.createDataSource(), dataSpec, new byte[1024 * 4], null).cache();
            }
        } catch (Exception | OutOfMemoryError e) {
        } finally {
            priorityTaskManager.remove(PreCacheConfig.getPreCachePriority());
        }
    }
}
