package com.lanreza.starhalo.player.cache;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.google.android.exoplayer2.upstream.cache.Cache;
import com.lanreza.starhalo.entity.VideoEntity;
import com.lanreza.starhalo.ui.detail.DetailTestSupport;
import com.lanreza.starhalo.ui.detail.VideoDetailContract;
import com.lanreza.starhalo.ui.detail.VideoDetailPresenter;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import standin.server.StandInServer;

/**
 * Preload and cache: a feed video's first bytes are fetched from its server into the video
 * cache before it plays (size from the file size per second, at least 10 KiB).
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPreloadTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start(0, Files.createTempDirectory("preload").toFile());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void preCacheKeepsTheVideosFirstBytes() throws Exception {
        byte[] video = new byte[40000];
        // A fixed seed gives the same clip bytes on every run.
        new Random(7).nextBytes(video);
        String itemId = DetailTestSupport.postVideo("u7", "a clip", video);
        Context context = RuntimeEnvironment.getApplication();
        List<VideoEntity> loaded = new ArrayList<>();
        new VideoDetailPresenter(new VideoDetailContract.PostDetailView<VideoEntity>() {
            @Override public void onVideoLoaded(VideoEntity entity) { loaded.add(entity); }
            @Override public void onVideoUnavailable() { throw new AssertionError("unavailable"); }
            @Override public void onLoadError(String error) { throw new AssertionError(error); }
            @Override public String getKey() { return "preload"; }
            @Override public Context getContext() { return context; }
            @Override public boolean isDestroyed2() { return false; }
        }).loadVideo(itemId);
        // The presenter answers asynchronously, so this polls and idles the main looper until the
        // entity arrives.
        DetailTestSupport.await(server, () -> !loaded.isEmpty());
        VideoEntity entity = loaded.get(0);

        VideoPreloader.cacheEntity(entity, context, null);

        Cache cache = VideoPreloader.getCache(context);
        String url = entity.getResourceItem().getVideoUrl();
        // postVideo reports a duration of 10, so the rate is 40000 / 10 = 4000 bytes per second,
        // which is below the floor. That makes exactly 10 * 1024 = 10240 bytes from offset 0 the
        // expected amount.
        assertEquals(10 * 1024, cache.getCachedBytes(url, 0, video.length));
    }
}
