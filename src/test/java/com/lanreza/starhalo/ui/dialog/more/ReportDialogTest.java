package com.lanreza.starhalo.ui.dialog.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.lanreza.starhalo.R;
import com.lanreza.starhalo.entity.VideoEntity;
import com.lanreza.starhalo.ui.detail.DetailTestSupport;
import com.lanreza.starhalo.ui.detail.VideoDetailContract;
import com.lanreza.starhalo.ui.detail.VideoDetailPresenter;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.server.HomeRoutes;
import standin.server.StandInServer;

/**
 * Report from a post's more menu: the report sheet takes a reason and sends it (its code and its
 * words), with the post and its author, to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportDialogTest {
    /**
     * Shared by the test methods: created in startServer before any test and stopped in stopServer
     * after the last.
     */
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start(0, Files.createTempDirectory("report").toFile());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void aReasonIsSentWithThePost() throws Exception {
        // The uploader "u9" and the returned id are what the report must carry back as author_id
        // and item_id.
        String itemId = DetailTestSupport.postVideo("u9", "reported clip", new byte[2048]);
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
        // Set before setup() so the theme is in place when the activity and the dialog inflate
        // their views.
        controller.get().setTheme(R.style.AppTheme_NoActionBar);
        FragmentActivity activity = controller.setup().get();
        List<VideoEntity> loaded = new ArrayList<>();
        // The view turns the presenter's answer into a test result: a loaded video is collected,
        // and unavailability or a load error fails the test at once.
        new VideoDetailPresenter(new VideoDetailContract.PostDetailView<VideoEntity>() {
            @Override public void onVideoLoaded(VideoEntity video) { loaded.add(video); }
            @Override public void onVideoUnavailable() { throw new AssertionError("unavailable"); }
            @Override public void onLoadError(String error) { throw new AssertionError(error); }
            @Override public String getKey() { return "report"; }
            @Override public Context getContext() { return activity; }
            @Override public boolean isDestroyed2() { return false; }
        }).loadVideo(itemId);
        // loadVideo answers asynchronously, so the dialog can only be built once the entity has
        // arrived.
        DetailTestSupport.await(server, () -> !loaded.isEmpty());

        ReportDialog dialog = ReportDialog.newInstance(loaded.get(0), "viddt");
        dialog.show(activity.getSupportFragmentManager(), "report");
        // Runs the pending fragment transaction on the main looper; without it getView() would
        // still be null.
        shadowOf(Looper.getMainLooper()).idle();
        View sheet = dialog.getView();
        View done = sheet.findViewById(R.id.tvDone);
        // Done stays disabled until a reason is checked; the click on rb2 is what enables it.
        assertTrue(!done.isEnabled());
        sheet.findViewById(R.id.rb2).performClick();
        assertTrue(done.isEnabled());
        done.performClick();

        // Sending is asynchronous as well, so the test waits for the first recorded feedback entry
        // before reading it.
        DetailTestSupport.await(server, () -> !server.part(HomeRoutes.class).feedback().isEmpty());
        Map<String, String> report = server.part(HomeRoutes.class).feedback().get(0);
        assertEquals(itemId, report.get("item_id"));
        assertEquals("u9", report.get("author_id"));
        // The reason goes out as the checked button's words (dialog_report's rb2).
        assertEquals("2", report.get("inform_type"));
        assertEquals(activity.getString(R.string.report_reason_video), report.get("inform_content"));
        // Takes the activity through pause, stop and destroy so its fragments do not outlive the
        // test.
        controller.pause().stop().destroy();
    }
}
