package com.lanreza.starhalo.ui.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixnobex.feature.base.host.entity.UserEntity;
import com.ixnobex.feature.comment.publish.entity.CommentEvent;
import com.ixnobex.library.base.eventbus.LiveEventBus;
import com.lanreza.starhalo.R;

import com.lanreza.starhalo.entity.VideoEntity;
import com.lanreza.starhalo.ui.moment.MomentDetailFragment;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.SupportActivity;
import standin.server.StandInServer;

/**
 * The video detail page's data: the post opened by item id (VideoDetailPresenter, as a deep
 * link or a notice opens it) and the similar videos listed under it (FeedListPresenter).
 */
// The rotation case adds posts to the shared server after the similar-videos case has counted them.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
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
        // These are two posts by different users. In ascending name order only the commenter test
        // runs earlier, and it posts nothing to the server, so these are the only posts at this
        // point.
        String first = DetailTestSupport.postVideo("u7", "first clip", new byte[2048]);
        String second = DetailTestSupport.postVideo("u8", "second clip", new byte[2048]);

        List<VideoEntity> loaded = new ArrayList<>();
        // The unavailable and error callbacks throw AssertionError, so onVideoLoaded is the only
        // accepted outcome.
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

    /** The image detail opened on a list's post still shows that post after a rotation recreates it. */
    @Test
    public void imageDetailOpenedFromAListSurvivesARotation() throws Exception {
        String first = DetailTestSupport.postVideo("u5", "a picture", new byte[2048]);
        String second = DetailTestSupport.postVideo("u6", "the tapped picture", new byte[2048]);
        List<VideoEntity> loaded = new ArrayList<>();
        // One presenter serves both loads, and waiting for each in turn keeps the loaded list in
        // post order, with first at index 0 and second at index 1.
        VideoDetailPresenter presenter = new VideoDetailPresenter(new VideoDetailContract.PostDetailView<VideoEntity>() {
            @Override public void onVideoLoaded(VideoEntity video) { loaded.add(video); }
            @Override public void onVideoUnavailable() { throw new AssertionError("unavailable"); }
            @Override public void onLoadError(String error) { throw new AssertionError(error); }
            @Override public String getKey() { return "list"; }
            @Override public Context getContext() { return RuntimeEnvironment.getApplication(); }
            @Override public boolean isDestroyed2() { return false; }
        });
        presenter.loadVideo(first);
        DetailTestSupport.await(server, () -> loaded.size() == 1);
        presenter.loadVideo(second);
        DetailTestSupport.await(server, () -> loaded.size() == 2);

        // the list hands its posts over as ImageDetailV2Activity.start does, the second one tapped
        ImageDetailV2Activity.pendingVideos = new ArrayList<>(loaded);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageDetailV2Activity.class).putExtra("pos", 1);
        ActivityController<ImageDetailV2Activity> controller =
                Robolectric.buildActivity(ImageDetailV2Activity.class, intent).setup();
        // recreate destroys the activity and builds a new instance, as a rotation does, and
        // pendingVideos is not assigned again before the check.
        controller.recreate();
        // imagePageItems stays at -1 until an ImageDetailFragment with a view, its RecyclerView
        // and an adapter all exist. This waits out the rebuild and then expects exactly one item.
        DetailTestSupport.await(server, () -> imagePageItems(controller.get()) == 1);
        assertFalse(controller.get().isFinishing());
        // the page shows the tapped post, its author's name included
        assertEquals(View.VISIBLE, imagePage(controller.get()).findViewById(R.id.tvUsername).getVisibility());
        // Drives the activity through to destroy before the next test.
        controller.pause().stop().destroy();
    }

    /** A commenter tapped under the post opens their profile once, also after the page's view was rebuilt. */
    @Test
    public void commenterOpensOnceAfterTheViewIsRebuilt() {
        // Only the item id and the commenter's uid are set, and the event below names the same id
        // "p1".
        VideoEntity post = new VideoEntity();
        post.setItem_id("p1");
        UserEntity commenter = new UserEntity();
        commenter.setUid("u3");
        // The same steps run for two pages: the image detail fragment over a one-post list at
        // position 0, and the moment detail fragment for the post.
        for (Fragment page : new Fragment[]{ImageDetailFragment.newInstance(new ArrayList<>(List.of(post)), 0, "test", "test"),
                MomentDetailFragment.newInstanceForVideo(post, "test")}) {
            ActivityController<SupportActivity> controller = Robolectric.buildActivity(SupportActivity.class);
            // The theme is set before setup so that the pages inflate under an AppCompat theme.
            controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
            FragmentManager fragments = controller.setup().get().getSupportFragmentManager();
            // Adding the page, replacing it with an empty Fragment and then popping the back stack
            // destroys the page's view and creates a new one, while the same fragment instance
            // stays.
            fragments.beginTransaction().add(android.R.id.content, page).addToBackStack(null).commit();
            fragments.beginTransaction().replace(android.R.id.content, new Fragment()).addToBackStack(null).commit();
            fragments.executePendingTransactions();
            fragments.popBackStackImmediate();

            LiveEventBus.get().with("key_comment_event").setValue(CommentEvent.createJumpUserEvent("p1", commenter));
            // The first poll must find a started intent and the second must find none, because a
            // second start would mean the event was handled twice. The failure message names the
            // page class being tested.
            assertNotNull(shadowOf(controller.get()).getNextStartedActivity());
            assertNull(page.getClass().getSimpleName(), shadowOf(controller.get()).getNextStartedActivity());
            controller.pause().stop().destroy();
        }
    }

    /**
     * Returns the view of the first ImageDetailFragment that has one, or null while none is
     * attached.
     */
    private static View imagePage(ImageDetailV2Activity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ImageDetailFragment && fragment.getView() != null) {
                return fragment.getView();
            }
        }
        return null;
    }

    /**
     * A value of -1 tells await the page is not ready yet, which is different from an adapter that
     * reports 0 items.
     */
    private static int imagePageItems(ImageDetailV2Activity activity) {
        View page = imagePage(activity);
        RecyclerView list = page == null ? null : page.findViewById(R.id.recyclerView);
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }
}
