package com.lanreza.starhalo.ui.tag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.lanreza.starhalo.entity.TagChildEntity;
import com.lanreza.starhalo.entity.TopicHomeInfoEntity;
import com.lanreza.starhalo.topic.TopicApiTestSupport;
import com.lanreza.starhalo.ui.detail.DetailTestSupport;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import standin.server.StandInServer;

/** J23: the topic home shows a topic made by a post; joining it while logged out shows the server's refusal. */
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
}
