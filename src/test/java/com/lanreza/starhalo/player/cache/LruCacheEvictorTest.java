/*
 * Builds an ExoPlayer SimpleCache in a fresh temporary directory with an LruCacheEvictor capped at
 * 300 bytes, commits two 200-byte entries under separate keys, and then checks what the cache
 * holds. The write helper takes the key's lock, creates the file, commits it and releases the
 * lock, in the order SimpleCache expects.
 */
package com.lanreza.starhalo.player.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.exoplayer2.upstream.cache.CacheSpan;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The video cache keeps under its byte limit by dropping the least recently used video. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LruCacheEvictorTest {

    @Test
    @SuppressWarnings("deprecation")
    public void oldestVideoGoesWhenANewOneWouldPassTheLimit() throws Exception {
        File dir = Files.createTempDirectory("video_cache").toFile();
        LruCacheEvictor evictor = new LruCacheEvictor(300);
        SimpleCache cache = new SimpleCache(dir, evictor);
        try {
            // Together the two entries come to 200 + 200 = 400 bytes, which passes the 300-byte
            // cap, so committing video-b is expected to leave only video-b's 200 bytes.
            write(cache, "video-a", 200);
            write(cache, "video-b", 200);

            assertTrue(cache.getCachedSpans("video-a").isEmpty());
            assertEquals(200, cache.getCacheSpace());

            // Removing the spans of the one remaining key must bring the total back to 0.
            evictor.removeSpansForKey(cache, "video-b");
            assertEquals(0, cache.getCacheSpace());
        } finally {
            cache.release();
        }
    }

    private static void write(SimpleCache cache, String key, int length) throws Exception {
        // The hole span locks the key's range while the file is written, and it is released only
        // after commitFile has indexed the bytes.
        CacheSpan hole = cache.startReadWrite(key, 0, length);
        File file = cache.startFile(key, 0, length);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[length]);
        }
        cache.commitFile(file, length);
        cache.releaseHoleSpan(hole);
    }
}
