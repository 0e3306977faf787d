package com.lanreza.starhalo.ui.detail;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.lanreza.starhalo.entity.VideoEntity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServer;

/**
 * J14: the video detail page's data: the post opened by item id (VideoDetailPresenter, as a deep
 * link or a notice opens it) and the similar videos listed under it (FeedListPresenter).
 */
@RunWith(RobolectricTestRunner.class)
public class VideoDetailTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start(0, Files.createTempDirectory("detail").toFile());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void detailLoadsThePostThenItsSimilarVideos() throws Exception {
        String first = DetailTestSupport.postVideo("u7", "first clip", new byte[2048]);
        String second = DetailTestSupport.postVideo("u8", "second clip", new byte[2048]);

        List<VideoEntity> loaded = new ArrayList<>();
        new VideoDetailPresenter(new VideoDetailContract.PostDetailView<VideoEntity>() {
            @Override public void onVideoLoaded(VideoEntity video) { loaded.add(video); }
            @Override public void onVideoUnavailable() { throw new AssertionError("unavailable"); }
            @Override public void onLoadError(String error) { throw new AssertionError(error); }
            @Override public String getKey() { return "detail"; }
            @Override public Context getContext() { return RuntimeEnvironment.getApplication(); }
            @Override public boolean isDestroyed2() { return false; }
        }).loadVideo(second);
        DetailTestSupport.await(server, () -> !loaded.isEmpty());
        assertEquals("second clip", loaded.get(0).getTitle());
        assertEquals("u8", loaded.get(0).getAuthor().getUid());

        List<VideoEntity> similar = new ArrayList<>();
        new FeedListPresenter(new FeedListContract.FeedListView() {
            @Override public void onLoadSuccess(List<VideoEntity> list) { similar.addAll(list); }
            @Override public void onLoadFailed(String msg) { throw new AssertionError(msg); }
            @Override public boolean isViewDestroyed() { return false; }
        }, 0, false).loadSimilar(second, null, 0);
        DetailTestSupport.await(server, () -> !similar.isEmpty());
        assertEquals(1, similar.size());
        assertEquals(first, similar.get(0).getItemId());
    }
}
