/*
 * Checks the nearby reco feed against posts made through the upload route on a class-level server.
 * The test posts twelve text statuses as u7, then calls FeedListRequest2 with no direction, with
 * "up" and with "down". It checks page sizes, newest-first order and the mapped entity fields.
 * post sends form requests over a plain OkHttpClient. feed collects the one callback answer and
 * waits for it through DetailTestSupport.
 */
package com.lanreza.starhalo.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.ixnobex.feature.network.okhttp.NetworkRequest2;
import com.lanreza.starhalo.entity.FeedListRequestEntity;
import com.lanreza.starhalo.entity.VideoEntity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import standin.server.StandInServer;

/**
 * A reco feed (the nearby one, every kind of post) through FeedListRequest2, served from posts made through the
 * posting route: a load gives the 10 newest as the app's feed entity, a pulled refresh the posts
 * this device was not served yet, a load more past them none; once all were served, a refresh
 * starts again.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // One server for the class, in a fresh temporary folder, stopped in stopServer.
        server = StandInServer.start(0, Files.createTempDirectory("home-feed").toFile());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void loadThenRefreshBringsUnservedPosts() throws Exception {
        // Numbered 1 to 12 so that order can be checked: "status 12" is the newest.
        for (int i = 1; i <= 12; i++) {
            post("u7", "status " + i);
        }

        // The first load holds the ten newest, "status 12" down to "status 3".
        List<VideoEntity> page1 = feed(null);
        assertEquals(10, page1.size());
        assertEquals("status 12", page1.get(0).getTitle());
        assertEquals("text", page1.get(0).getCtype());
        assertEquals("u7", page1.get(0).getAuthor().getUid());

        // Only "status 2" and "status 1" have not been served, in that order, so index 1 is
        // "status 1".
        List<VideoEntity> refreshed = feed("up");
        assertEquals(2, refreshed.size());
        assertEquals("status 1", refreshed.get(1).getTitle());
        // All twelve have now been served, so loading more gives an empty list.
        assertEquals(0, feed("down").size());

        // With everything served, a refresh starts again from the newest post.
        assertEquals("status 12", feed("up").get(0).getTitle());
    }

    /**
     * The title goes out as Base64 of its UTF-8 bytes. The feed assertions compare against the
     * plain text, so the feed entity's title is read back decoded.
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

    /** The reco feed request, in the given direction (null: the first load). */
    private static List<VideoEntity> feed(String direction) throws Exception {
        List<FeedListRequestEntity> answers = new ArrayList<>();
        // execute sends the request. Each successful answer is appended to answers, and any error
        // fails the test by throwing.
        FeedListRequest2.fetchFeedList("/api/api/reco/nearby", "status", null, direction,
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
        // Waits until the first answer has arrived. Only that first answer is checked and
        // returned.
        com.lanreza.starhalo.ui.detail.DetailTestSupport.await(server, () -> !answers.isEmpty());
        assertTrue(answers.get(0).isSuccess());
        return answers.get(0).getData();
    }
}
