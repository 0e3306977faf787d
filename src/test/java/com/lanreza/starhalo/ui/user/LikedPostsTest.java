/*
 * Checks the Likes tab of a profile and the post and like counters on the profile. A local server
 * is started once for the class. Two accounts are seeded directly through AccountRoutes, and posts
 * and a like are created with plain OkHttp form calls, so no app login is needed.
 * LikedPostPresenter is then run for the liking user, and its first page must hold only the liked
 * post. Finally, profiles fetched through UserProfileRequest must show the counts on both sides.
 * The callbacks fire asynchronously, so each result is collected into a list and awaited with
 * DetailTestSupport.await.
 */
package com.lanreza.starhalo.ui.user;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.ixnobex.feature.network.okhttp.NetworkRequest2;
import com.ixnobex.library.base.entity.BaseRequestEntity;
import com.lanreza.starhalo.api.UserProfileRequest;
import com.lanreza.starhalo.entity.PostEntity;
import com.lanreza.starhalo.entity.UserDetailInfo;
import com.lanreza.starhalo.ui.detail.DetailTestSupport;

import org.json.JSONObject;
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
import standin.server.AccountRoutes;
import standin.server.StandInServer;

/** A profile's Likes tab (LikedPostPresenter) lists the posts the user liked; the profile counts posts and likes. */
@RunWith(RobolectricTestRunner.class)
public class LikedPostsTest {
    /**
     * Base for the raw form calls in call(); paths are appended to it unchanged, and the server
     * started below answers them.
     */
    private static final String HOST = "https://api.sampleapp.example";
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the server take a free port, and a new temporary directory keeps its storage
        // apart from other runs; the same server serves every test in the class until it is
        // stopped after the class.
        server = StandInServer.start(0, Files.createTempDirectory("liked-posts").toFile());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void likesTabAndProfileCounts() throws Exception {
        // addUser returns the new account's uid, which the raw calls below send as the "uid" form
        // field.
        String star = server.part(AccountRoutes.class).addUser("+15550000061", "star");
        String fan = server.part(AccountRoutes.class).addUser("+15550000062", "fan");
        post(star, "first");
        // Two posts by the same author and only the second is liked, so the Likes tab must show
        // exactly one post while the author's post count is 2.
        String liked = post(star, "second");
        // The like is sent as the fan; its JSON answer is parsed but not checked.
        call("/api/api/moment/like", new FormBody.Builder().add("uid", fan).add("item_id", liked));

        // Each page that reaches showListPage is appended here; the wait below ends as soon as the
        // first page arrives.
        List<List<PostEntity>> pages = new ArrayList<>();
        new LikedPostPresenter(new PostListContract.PostListView() {
            @Override public void showList(List<PostEntity> list) { }
            // Throwing from the error callback makes any load error fail the test instead of
            // leaving the wait to time out.
            @Override public void showError(String error) { throw new AssertionError(error); }
            @Override public void showListPage(List<PostEntity> list, boolean isRefresh, boolean hasMore) { pages.add(list); }
            @Override public String getKey() { return "likes"; }
            @Override public Context getContext() { return RuntimeEnvironment.getApplication(); }
            @Override public boolean isDestroyed2() { return false; }
        }, fan).setLoading(true);
        DetailTestSupport.await(server, () -> !pages.isEmpty());
        assertEquals(1, pages.get(0).size());
        assertEquals(liked, pages.get(0).get(0).getItemId());

        UserDetailInfo starInfo = profile(star);
        // The author has 2 posts and 1 like received; the fan, checked next, has liked 1 post.
        assertEquals(2, starInfo.getAll_post());
        assertEquals(1, starInfo.getAll_liked());
        assertEquals(1, profile(fan).getAll_liking());
    }

    /**
     * Fetches a profile through the app's own request class, collects the single answer and waits
     * for it; onError turns a failure into an AssertionError.
     */
    private static UserDetailInfo profile(String uid) throws Exception {
        List<UserDetailInfo> answers = new ArrayList<>();
        UserProfileRequest.fetchUserProfile(uid, new NetworkRequest2.ResponseCallback<BaseRequestEntity<UserDetailInfo>>() {
            @Override public void onSuccess(BaseRequestEntity<UserDetailInfo> data, Object tag, boolean cache) { answers.add(data.getData()); }
            @Override public void onError(Exception e, Object tag) { throw new AssertionError(e); }
        }).execute();
        DetailTestSupport.await(server, () -> !answers.isEmpty());
        return answers.get(0);
    }

    /**
     * Creates a text post by sending the title as Base64 of its UTF-8 bytes, with empty topics;
     * optString returns "" rather than throwing when the answer has no item_id.
     */
    private static String post(String uid, String text) throws Exception {
        return call("/api/media/mw/upload_from_user", new FormBody.Builder().add("uid", uid).add("ctype", "text")
                .add("lang", "en").add("title", Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8)))
                .add("tags", "").add("tag_hash", "")).optString("item_id");
    }

    /**
     * Uses a new plain OkHttpClient for each call, separate from the app's client;
     * try-with-resources closes the response, and an answer that is not a JSON object throws
     * JSONException.
     */
    private static JSONObject call(String path, FormBody.Builder form) throws Exception {
        try (Response resp = new OkHttpClient().newCall(new Request.Builder().url(HOST + path).post(form.build()).build())
                .execute()) {
            return new JSONObject(resp.body().string());
        }
    }
}
