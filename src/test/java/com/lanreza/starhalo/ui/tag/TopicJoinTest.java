package com.lanreza.starhalo.ui.tag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.lanreza.starhalo.entity.TagChildEntity;
import com.lanreza.starhalo.entity.TopicMemberUser;
import com.lanreza.starhalo.entity.TopicHomeInfoEntity;
import com.lanreza.starhalo.topic.TopicApiTestSupport;
import com.lanreza.starhalo.ui.detail.DetailTestSupport;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import standin.server.StandInServer;

/**
 * J23: the topic home shows a topic made by a post; joining it while logged out shows the server's refusal; its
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
        TagChildEntity dogs = TopicApiTestSupport.api().groundIndex("joined", "u1").execute().body().getData()
                .get(0).getTopics().get(0);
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

        handler.loadTopicHome(view, dogs.getTag_hash(), "en", null);
        DetailTestSupport.await(server, () -> results.size() >= 1);
        TopicHomeInfoEntity info = (TopicHomeInfoEntity) results.get(0);
        assertEquals("dogs", info.getTopic().getTag());
        assertFalse(info.isJoined());

        handler.joinOrLeaveTopic(view, info, "topic");
        DetailTestSupport.await(server, () -> results.size() >= 2);
        assertEquals("login required", results.get(1));
    }

    @Test
    public void membersPageOnToTheEnd() throws Exception {
        for (int i = 1; i <= 21; i++) {
            TopicApiTestSupport.textPost("m" + i, "crab " + i, "crabs");
        }
        TagChildEntity crabs = TopicApiTestSupport.api().groundIndex("joined", "m1").execute().body().getData()
                .get(0).getTopics().get(0);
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
        TagMemberPresenter presenter = new TagMemberPresenter(view, crabs.getTag_hash(), "en", "new");

        presenter.setLoading(true);
        DetailTestSupport.await(server, () -> pages.size() == 1);
        presenter.setLoading(false);
        DetailTestSupport.await(server, () -> pages.size() == 2);
        presenter.setLoading(false);
        DetailTestSupport.await(server, () -> pages.size() == 3);

        HashSet<String> uids = new HashSet<>();
        pages.get(0).forEach(member -> uids.add(member.getUid()));
        pages.get(1).forEach(member -> uids.add(member.getUid()));
        assertEquals(20, pages.get(0).size());
        assertEquals(21, uids.size());
        assertEquals(0, pages.get(2).size());
    }
}
