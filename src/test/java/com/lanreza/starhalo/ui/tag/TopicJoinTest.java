/*
 * Exercises the topic home, joining a topic, the member list and the topic post lists against one
 * server shared by the class. Each test creates posts through TopicApiTestSupport and takes the
 * new topic from a groundIndex answer. The first two tests drive TopicRequestHandler and
 * TagMemberPresenter with anonymous views that append what they receive to lists the waits poll.
 * The third hosts TagPostFragment and then TagPostListFragment in FragmentContainerActivity and
 * acts on their adapters. LooperMode PAUSED keeps main-thread work queued, and
 * DetailTestSupport.await is given the server while it waits.
 */
package com.lanreza.starhalo.ui.tag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.Intent;

import com.lanreza.starhalo.entity.PostEntity;
import com.lanreza.starhalo.entity.PostMixUIEntity;
import com.lanreza.starhalo.entity.TagChildEntity;
import com.lanreza.starhalo.entity.TopicMemberUser;
import com.lanreza.starhalo.entity.TopicHomeInfoEntity;
import com.lanreza.starhalo.event.FollowEvent;
import com.lanreza.starhalo.topic.TopicApiTestSupport;
import com.lanreza.starhalo.ui.base.FragmentContainerActivity;
import com.lanreza.starhalo.ui.detail.DetailTestSupport;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lanreza.starhalo.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import standin.server.StandInServer;

/**
 * The topic home shows a topic made by a post; joining it while logged out shows the server's refusal; its
 * member list pages on from the last member loaded, each member once, then ends.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class TopicJoinTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TopicApiTestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void homeShowsTopicAndLoggedOutJoinIsRefused() throws Exception {
        TopicApiTestSupport.textPost("u1", "a dog", "dogs");
        // The first topic of the first entry in the groundIndex answer for joined and u1 is taken
        // as the dogs topic the post just made; its tag hash addresses it below.
        TagChildEntity dogs = TopicApiTestSupport.api().groundIndex("joined", "u1").execute().body().getData()
                .get(0).getTopics().get(0);
        // Both callbacks append to one list, so the home info lands first and the join error
        // second; the cast and the comparison below rely on that order.
        final List<Object> results = new ArrayList<>();
        TopicHomeContract.TopicHomeView view = new TopicHomeContract.TopicHomeView() {
            @Override
            public void showHomeInfo(TopicHomeInfoEntity info) {
                results.add(info);
            }

            @Override
            public void showError(String msg) {
                results.add(msg);
            }

            @Override
            public String getKey() {
                return "topic";
            }

            @Override
            public Context getContext() {
                return RuntimeEnvironment.getApplication();
            }

            @Override
            public boolean isDestroyed2() {
                return false;
            }
        };
        TopicRequestHandler handler = new TopicRequestHandler();

        // Loads the home by tag hash with language en and null as the last argument.
        handler.loadTopicHome(view, dogs.getTag_hash(), "en", null);
        DetailTestSupport.await(server, () -> results.size() >= 1);
        TopicHomeInfoEntity info = (TopicHomeInfoEntity) results.get(0);
        assertEquals("dogs", info.getTopic().getTag());
        assertFalse(info.isJoined());

        // Joining with no login is refused by the server, and its message reaches showError as the
        // second entry.
        handler.joinOrLeaveTopic(view, info, "topic");
        DetailTestSupport.await(server, () -> results.size() >= 2);
        assertEquals("login required", results.get(1));
    }

    @Test
    public void membersPageOnToTheEnd() throws Exception {
        // 21 users, m1 to m21, post once each, giving 21 members: one more than the 20 on the
        // first page, so paging must yield a second page with the rest and then an empty third.
        for (int i = 1; i <= 21; i++) {
            TopicApiTestSupport.textPost("m" + i, "crab " + i, "crabs");
        }
        TagChildEntity crabs = TopicApiTestSupport.api().groundIndex("joined", "m1").execute().body().getData()
                .get(0).getTopics().get(0);
        // A null page is stored as an empty list, so the size checks below always have a list to
        // read.
        final List<List<TopicMemberUser>> pages = new ArrayList<>();
        TopicStarRankContract.MemberListView view = new TopicStarRankContract.MemberListView() {
            @Override public void showList(List<TopicMemberUser> list) { }
            @Override public void showError(String error) { }
            @Override public void showListPage(List<TopicMemberUser> list, boolean isRefresh, boolean hasMore) {
                pages.add(list == null ? new ArrayList<>() : list);
            }
            @Override public String getKey() { return "members"; }
            @Override public Context getContext() { return RuntimeEnvironment.getApplication(); }
            @Override public boolean isDestroyed2() { return false; }
        };
        // Built for the crabs topic's hash, with en and new.
        TagMemberPresenter presenter = new TagMemberPresenter(view, crabs.getTag_hash(), "en", "new");

        // setLoading(true) asks for the first page and each setLoading(false) for the next; every
        // request waits for its page before the next one starts, so they never overlap.
        presenter.setLoading(true);
        DetailTestSupport.await(server, () -> pages.size() == 1);
        presenter.setLoading(false);
        DetailTestSupport.await(server, () -> pages.size() == 2);
        presenter.setLoading(false);
        DetailTestSupport.await(server, () -> pages.size() == 3);

        // The uids of the first two pages go into one set: 21 distinct uids mean the second page
        // neither repeats nor skips a member, and the third page must be empty.
        HashSet<String> uids = new HashSet<>();
        pages.get(0).forEach(member -> uids.add(member.getUid()));
        pages.get(1).forEach(member -> uids.add(member.getUid()));
        assertEquals(20, pages.get(0).size());
        assertEquals(21, uids.size());
        assertEquals(0, pages.get(2).size());
    }

    /**
     * Following an author from the topic's lists marks every post of that author in them as followed; a post
     * taken offline leaves them by its delete button.
     */
    @Test
    public void followMarksEveryPostOfTheAuthor() throws Exception {
        TopicApiTestSupport.textPost("f1", "first owl", "owls");
        TopicApiTestSupport.textPost("f2", "other owl", "owls");
        // f1 posts twice and f2 once, so after the follow event exactly two of the three posts
        // should show their author as followed.
        TopicApiTestSupport.textPost("f1", "second owl", "owls");
        TagChildEntity owls = TopicApiTestSupport.api().groundIndex("joined", "f1").execute().body().getData()
                .get(0).getTopics().get(0);
        // The same checks run on both topic post pages, each queued as the pending fragment and
        // hosted in a new FragmentContainerActivity.
        for (androidx.fragment.app.Fragment page : new androidx.fragment.app.Fragment[]{
                TagPostFragment.newInstance("test", owls.getTag_hash(), "en"),
                TagPostListFragment.newInstance("test", owls.getTag_hash(), "en")}) {
            FragmentContainerActivity.setPendingFragment(page);
            FragmentContainerActivity activity = Robolectric.buildActivity(FragmentContainerActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), FragmentContainerActivity.class)).setup().get();
            RecyclerView list = activity.findViewById(R.id.recyclerView);
            BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
            // Counts only rows holding a PostEntity, since posts() skips the others.
            DetailTestSupport.await(server, () -> posts(adapter).size() == 3);

            // The posts are checked right after the event, with no reload waited for, so the page
            // must update the posts it has already loaded in place.
            EventBus.getDefault().post(new FollowEvent("f1", 1, 1, "test"));

            int followed = 0;
            for (PostEntity post : posts(adapter)) {
                if ("f1".equals(post.getAuthorId())) {
                    // The page's class name is the assertion message, so a failure shows which of
                    // the two pages it came from.
                    assertEquals(page.getClass().getSimpleName(), 1, post.getAuthor().getIs_following());
                    followed++;
                } else {
                    assertEquals(0, post.getAuthor().getIs_following());
                }
            }
            assertEquals(2, followed);

            // a post taken offline shows as a delete row, whose delete button takes it off the list
            PostEntity offline = posts(adapter).get(0);
            // The first post is marked offline and the adapter notified; measure and layout then
            // make RecyclerView bind rows, so a view holder can be found.
            offline.setReview_status(PostEntity.STATUS_OFFLINE);
            adapter.notifyDataSetChanged();
            list.measure(0, 0);
            list.layout(0, 0, 1080, 1920);
            // The row is found in the adapter data by identity, then shifted by the header count,
            // because view holder positions include header rows and getData() does not.
            int row = 0;
            while (((PostMixUIEntity) adapter.getData().get(row)).getPostEntity() != offline) row++;
            list.findViewHolderForAdapterPosition(row + adapter.getHeaderLayoutCount()).itemView
                    .findViewById(R.id.delete).performClick();
            assertFalse(posts(adapter).contains(offline));
            // The activity is finished before the loop builds one for the next page.
            activity.finish();
        }
    }

    /**
     * Collects the PostEntity of each adapter item, skipping items without one; every item is cast
     * to PostMixUIEntity.
     */
    private static List<PostEntity> posts(BaseQuickAdapter<?, ?> adapter) {
        List<PostEntity> posts = new ArrayList<>();
        for (Object item : adapter.getData()) {
            if (((PostMixUIEntity) item).getPostEntity() != null) {
                posts.add(((PostMixUIEntity) item).getPostEntity());
            }
        }
        return posts;
    }
}
