/*
 * Checks a moment opened by item id in MomentDetailActivity. A text post is uploaded directly, and
 * launchWithItemId starts the page from a host activity. Robolectric only records that start, so
 * the captured intent is used to build the real activity. The tests then find the detail fragment
 * among the added fragments and wait until its list adapter holds one item. The second test also
 * recreates the activity and waits for the author page to pick up the post's uploader.
 */
package com.lanreza.starhalo.ui.moment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.entity.VideoEntity;
import com.lanreza.starhalo.ui.detail.DetailTestSupport;
import com.lanreza.starhalo.ui.user.UserProfileFragment;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import standin.server.StandInServer;

/**
 * A moment opened by item id (a deep link or a notice) in the vertical swipe detail: the
 * page loads the post into its one-item list.
 */
@RunWith(RobolectricTestRunner.class)
public class MomentDetailTest {
    /**
     * Shared by both tests, started before the first and stopped after the last.
     */
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start(0, Files.createTempDirectory("moment").toFile());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void momentOpenedByIdShowsThePost() throws Exception {
        String itemId = postStatus("u7", "a moment");
        android.app.Activity host = Robolectric.setupActivity(android.app.Activity.class);
        MomentDetailActivity.launchWithItemId(host, itemId, null, "test");
        // The recorded intent carries the item id into the activity built below.
        Intent started = org.robolectric.Shadows.shadowOf(host).getNextStartedActivity();
        ActivityController<MomentDetailActivity> controller = Robolectric.buildActivity(MomentDetailActivity.class, started).setup();
        MomentDetailActivity activity = controller.get();
        MomentDetailFragment detail = null;
        // Scans every added fragment; if several detail fragments were present, the last one would
        // be used.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof MomentDetailFragment) {
                detail = (MomentDetailFragment) f;
            }
        }
        assertTrue(detail != null);
        // setup() has resumed the activity, so the fragment's view exists here.
        RecyclerView list = detail.getView().findViewById(R.id.recyclerView);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
        // The post loads asynchronously; exactly one item must arrive, namely the post opened by
        // id.
        DetailTestSupport.await(server, () -> adapter.getData().size() == 1);
        // Both the id and the decoded title must match what was uploaded.
        assertEquals(itemId, ((VideoEntity) adapter.getData().get(0)).getItemId());
        assertEquals("a moment", ((VideoEntity) adapter.getData().get(0)).getTitle());
        // Takes the activity through pause, stop and destroy so it does not carry over into the
        // next test.
        controller.pause().stop().destroy();
    }

    @Test
    public void authorPageFollowsThePostAfterRecreate() throws Exception {
        String itemId = postStatus("u8", "a moment again");
        android.app.Activity host = Robolectric.setupActivity(android.app.Activity.class);
        MomentDetailActivity.launchWithItemId(host, itemId, null, "test");
        Intent started = org.robolectric.Shadows.shadowOf(host).getNextStartedActivity();
        ActivityController<MomentDetailActivity> controller = Robolectric.buildActivity(MomentDetailActivity.class, started).setup();
        // Destroys the activity and rebuilds it from its saved state, so the fragments found below
        // are the restored ones.
        controller.recreate();
        MomentDetailActivity activity = controller.get();
        MomentDetailFragment detail = null;
        UserProfileFragment author = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof MomentDetailFragment) {
                detail = (MomentDetailFragment) f;
            } else if (f instanceof UserProfileFragment) {
                author = (UserProfileFragment) f;
            }
        }
        // After the rebuild, both the detail page and the author page must be present.
        assertTrue(detail != null && author != null);
        RecyclerView list = detail.getView().findViewById(R.id.recyclerView);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
        DetailTestSupport.await(server, () -> adapter.getData().size() == 1);
        // author is reassigned in the loop, so the lambda below needs an effectively final copy.
        UserProfileFragment shown = author;
        // The author page gets its uid only once the post has loaded, so the test waits for the
        // uploader "u8".
        DetailTestSupport.await(server, () -> "u8".equals(shown.getUid()));
        assertEquals("u8", author.getUid());
        controller.pause().stop().destroy();
    }

    /**
     * Uploads a text post by the given user with a Base64 title and empty tags. It fails on a
     * non-success status and returns the item_id from the JSON answer.
     */
    private static String postStatus(String uid, String text) throws Exception {
        Request request = new Request.Builder().url("https://api.sampleapp.example/api/media/mw/upload_from_user")
                .post(new FormBody.Builder().add("uid", uid).add("ctype", "text").add("lang", "en")
                        .add("title", Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8)))
                        .add("tags", "").add("tag_hash", "").build())
                .build();
        try (Response resp = new OkHttpClient().newCall(request).execute()) {
            assertTrue(resp.isSuccessful());
            return com.google.gson.JsonParser.parseString(resp.body().string()).getAsJsonObject().get("item_id").getAsString();
        }
    }
}
