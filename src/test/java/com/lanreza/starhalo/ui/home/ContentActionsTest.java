/*
 * Checks that three content actions from ContentActionPresenter reach the server and show in the
 * next feed load. Two text posts are uploaded directly over HTTP and read back through
 * FeedListRequest2. Then the presenter is called on each entity, and the test waits on the
 * server's request log for three action requests. A second refresh must then hold only the first
 * post, now liked, while the server's collected list holds the first post's id. The refresh helper
 * and the await both depend on the class-wide server.
 */
package com.lanreza.starhalo.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixnobex.feature.network.okhttp.NetworkRequest2;
import com.lanreza.starhalo.api.FeedListRequest2;
import com.lanreza.starhalo.entity.FeedListRequestEntity;
import com.lanreza.starhalo.entity.VideoEntity;
import com.lanreza.starhalo.ui.detail.DetailTestSupport;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import standin.server.HomeRoutes;
import standin.server.StandInServer;

/**
 * Content actions from a feed item through ContentActionPresenter: a like shows in the next
 * feed load, "not interested" takes the post out of it, a favourite is collected on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentActionsTest {
    /**
     * One server for the whole class, started before the test and stopped after it.
     */
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start(0, Files.createTempDirectory("home-actions").toFile());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void likeNotInterestedAndFavouriteReachTheServer() throws Exception {
        // Both posts come from the same user. The feed lists the newer one first, so index 0 is
        // "second".
        post("u7", "first");
        post("u7", "second");
        List<VideoEntity> feed = refresh();
        assertEquals("second", feed.get(0).getTitle());
        VideoEntity second = feed.get(0);
        VideoEntity first = feed.get(1);
        // The baseline is zero, so a count of 1 after the actions shows that exactly one like was
        // stored.
        assertEquals(0, first.getLike());

        // Built on the application context; the actions go out in the background, which is why the
        // log is polled below.
        ContentActionPresenter actions = new ContentActionPresenter(RuntimeEnvironment.getApplication(), "feed");
        actions.onLikeStateChanged(first, false, first.getAuthorId());
        actions.onFollow(second);
        actions.onReport(first);
        // Waits until exactly three log lines name a like, dislike or collect path, one for each
        // of the three calls above.
        DetailTestSupport.await(server, () -> server.log().stream().filter(l -> l.contains("/like") || l.contains("/dislike")
                || l.contains("/collect/add")).count() == 3);

        List<VideoEntity> after = refresh();
        // Only one post is left. This shows that the call made on "second" took it out of the
        // feed.
        assertEquals(1, after.size());
        assertEquals("first", after.get(0).getTitle());
        assertEquals(1, after.get(0).getLike());
        assertTrue(after.get(0).isIslike());
        // The call made on "first" recorded it as the first collected item.
        assertEquals(first.getItemId(), server.part(HomeRoutes.class).collected().get(0));
    }

    /** A pulled refresh of a reco feed (the nearby one, every kind of post). */
    private List<VideoEntity> refresh() throws Exception {
        // The callback's answer goes into a list that the await below polls. An error fails the
        // test with its cause.
        List<FeedListRequestEntity> answers = new ArrayList<>();
        FeedListRequest2.fetchFeedList("/api/api/reco/nearby", "status", null, "up",
                new NetworkRequest2.ResponseCallback<FeedListRequestEntity>() {
                    @Override
                    public void onSuccess(FeedListRequestEntity data, Object request, boolean fromCache) {
                        answers.add(data);
                    }

                    @Override
                    public void onError(Exception e, Object request) {
                        throw new AssertionError(e);
                    }
                }).execute();
        DetailTestSupport.await(server, () -> !answers.isEmpty());
        // Returns the data of the first answer only; later answers, if any, are ignored.
        return answers.get(0).getData();
    }

    /**
     * Uploads a text post directly, without the app's request classes: the title is sent as Base64
     * of its UTF-8 bytes, with empty tags. A non-success status fails the test.
     */
    private static void post(String uid, String text) throws Exception {
        Request request = new Request.Builder().url("https://api.sampleapp.example/api/media/mw/upload_from_user")
                .post(new FormBody.Builder().add("uid", uid).add("ctype", "text").add("lang", "en")
                        .add("title", Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8)))
                        .add("tags", "").add("tag_hash", "").build())
                .build();
        try (Response resp = new OkHttpClient().newCall(request).execute()) {
            assertTrue(resp.isSuccessful());
        }
    }
}
