/*
 * Checks the nearby post feed and a post's detail as read through PostListRequest. Three posts are
 * uploaded directly to the server: a text post, a poll and a repost of the text post. Three
 * comments are then set on the text post. The load helper runs a request built around its
 * callback, waits on the shared server and returns the data. Two further tests build feed row
 * views on a bare Activity and inspect their views, without using the server.
 */
package com.lanreza.starhalo.ui.home.nearby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;


import com.ixnobex.feature.network.okhttp.NetworkRequest2;
import com.ixnobex.library.base.entity.BaseRequestEntity;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.api.PostListRequest;
import com.lanreza.starhalo.entity.AttachmentEntity;
import com.lanreza.starhalo.entity.PostEntity;
import com.lanreza.starhalo.ui.home.ContentActionPresenter;
import com.lanreza.starhalo.ui.home.StatKeyProvider;
import com.lanreza.starhalo.ui.home.nearby.post.attach.PollAttach;
import com.lanreza.starhalo.ui.home.nearby.post.attach.PostMediaAttachView;
import com.lanreza.starhalo.ui.home.nearby.post.attach.ProductAttach;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import standin.server.StandInServer;

/**
 * The nearby post feed and a post's detail through PostListRequest: a poll post comes with
 * its options, a post with its comment count, a repost's detail carries the original post.
 */
@RunWith(RobolectricTestRunner.class)
public class PostFeedTest {
    /**
     * Shared by all tests, started before the first and stopped after the last.
     */
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start(0, Files.createTempDirectory("home-posts").toFile());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void pollInTheFeedAndRepostDetail() throws Exception {
        // The text post's id is reused both as the repost's target and as the target of the
        // comments.
        String original = post(new FormBody.Builder().add("ctype", "text").add("title", b64("hello")));
        // The options travel as Base64 of a JSON array with two entries, so two options are
        // expected back.
        post(new FormBody.Builder().add("ctype", "poll").add("title", b64("which?")).add("poll_type", "text")
                .add("opt", b64("[{\"text\":\"red\"},{\"text\":\"blue\"}]")));
        // item_rid ties the repost to the original post; the detail request later returns the
        // original's data through it.
        String repost = post(new FormBody.Builder().add("ctype", "repost").add("title", b64("look"))
                .add("item_rid", original));
        for (String body : new String[]{"one", "two", "three"}) {
            // Comments go to a second host on the same server; each must succeed or the count
            // below would fall short.
            Request comment = new Request.Builder().url("https://barrage.sampleapp.example/api/comment/comment/set")
                    .post(new FormBody.Builder().add("vid", original).add("uid", "u8").add("body", body).build()).build();
            try (Response resp = new OkHttpClient().newCall(comment).execute()) {
                assertTrue(resp.isSuccessful());
            }
        }

        // Page 1 lists newest first: repost at 0, poll at 1, original at 2, which is why index 2
        // has three comments.
        List<PostEntity> feed = load(cb -> PostListRequest.loadPage("/api/api/reco/nearby", "up", 1, cb));
        assertEquals(3, feed.size());
        assertEquals(3, feed.get(2).getComment());
        PostEntity poll = feed.get(1);
        assertEquals("poll", poll.getSubCtype());
        // The options arrive on the poll's first attachment, not on the post itself.
        assertEquals(2, poll.getAttachments().get(0).getOpt().size());

        // The detail comes back as a list whose first entry is the repost; the original's title is
        // checked already decoded.
        PostEntity detail = load(cb -> PostListRequest.getItemInfo(repost, cb)).get(0);
        assertEquals("hello", detail.getResourceItem().getRepostData().getTitle());
    }

    /** A feed row that showed a full-text post and is reused for a picture post shows the picture. */
    @Test
    public void reusedMediaRowShowsThePicture() {
        android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        // The StatKeyProvider overrides nothing, so only its default methods apply; the last
        // collaborator is left null.
        PostMediaAttachView row = new PostMediaAttachView(activity, new android.widget.FrameLayout(activity),
                new StatKeyProvider() { }, new ContentActionPresenter(activity, "feed"), null);
        // The same row is bound twice, as a recycled row would be. The picture binding must undo
        // what the text binding with a "blank" background set.
        row.bindPost(attached("text", "blank"));
        row.bindPost(attached("picture", null));

        android.view.View root = row.getRootView();
        // After the rebind, the thumbnail is visible again and the view count is drawn in white.
        assertEquals(android.view.View.VISIBLE, root.findViewById(R.id.iv_thumb).getVisibility());
        assertEquals(activity.getResources().getColor(R.color.white),
                ((android.widget.TextView) root.findViewById(R.id.tv_view_count)).getCurrentTextColor());
    }

    /** A reposted article (local type 9) shows the article's card, a reposted photo set (8) its photos. */
    @Test
    public void repostedArticleAndPhotosShowTheirOwnViews() {
        android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        android.widget.FrameLayout parent = new android.widget.FrameLayout(activity);
        // PollAttach must inflate the article card and ProductAttach the photo views. Only the
        // inflated layouts are checked, with the other collaborators null.
        PollAttach article = new PollAttach(activity, parent, new StatKeyProvider() { }, null, null, null);
        ProductAttach photos = new ProductAttach(activity, parent, new StatKeyProvider() { }, null, null, null);
        assertNotNull(article.getRootView().findViewById(R.id.cvArticle));
        assertNotNull(photos.getRootView().findViewById(R.id.viewCount));
    }

    /**
     * A post with one attachment of the given ctype and background; every other field keeps its
     * default.
     */
    private static PostEntity attached(String ctype, String background) {
        AttachmentEntity attachment = new AttachmentEntity();
        attachment.setCtype(ctype);
        attachment.setBackground(background);
        PostEntity post = new PostEntity();
        post.setAttachments(Collections.singletonList(attachment));
        return post;
    }

    /**
     * Adds the fields every upload shares (uid u7, lang en, empty tags), then returns item_id from
     * the JSON answer. An answer without it makes getString throw and fails the test.
     */
    private static String post(FormBody.Builder form) throws Exception {
        Request request = new Request.Builder().url("https://api.sampleapp.example/api/media/mw/upload_from_user")
                .post(form.add("uid", "u7").add("lang", "en").add("tags", "").add("tag_hash", "").build()).build();
        try (Response resp = new OkHttpClient().newCall(request).execute()) {
            return new JSONObject(resp.body().string()).getString("item_id");
        }
    }

    private static String b64(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    /** Runs the request as the app does and waits for its answer. */
    private static List<PostEntity> load(
            Function<NetworkRequest2.ResponseCallback<BaseRequestEntity<List<PostEntity>>>, PostListRequest> request)
            throws Exception {
        // The function builds the request around this callback, so one helper serves both the feed
        // page and the item detail.
        List<BaseRequestEntity<List<PostEntity>>> answers = new ArrayList<>();
        request.apply(new NetworkRequest2.ResponseCallback<BaseRequestEntity<List<PostEntity>>>() {
            @Override
            public void onSuccess(BaseRequestEntity<List<PostEntity>> data, Object tag, boolean fromCache) {
                answers.add(data);
            }

            @Override
            public void onError(Exception e, Object tag) {
                throw new AssertionError(e);
            }
        }).execute();
        com.lanreza.starhalo.ui.detail.DetailTestSupport.await(server, () -> !answers.isEmpty());
        // The answer must be a success and not just a delivered body before its data is returned.
        assertTrue(answers.get(0).isSuccess());
        return answers.get(0).getData();
    }
}
