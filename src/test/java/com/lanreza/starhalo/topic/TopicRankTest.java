package com.lanreza.starhalo.topic;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.lanreza.starhalo.entity.TagChildEntity;
import com.lanreza.starhalo.entity.TopicMemberUser;
import com.lanreza.starhalo.entity.TopicStarRankEntity;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.server.StandInServer;

/** Posting in a topic joins it; the star ranking and the member list follow the posts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TopicRankTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = TopicApiTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void starsRankByPostsAndNewestMemberComesFirst() throws Exception {
        // u1 posts once and u2 twice, all in "cats", and u2's second post is the last one made.
        TopicApiTestSupport.textPost("u1", "first", "cats");
        TopicApiTestSupport.textPost("u2", "second", "cats");
        TopicApiTestSupport.textPost("u2", "third", "cats");
        TopicApi api = TopicApiTestSupport.api();

        // u1 has joined "cats" only by posting, so "cats" is the first topic of the first group
        // returned.
        TagChildEntity cats = api.groundIndex("joined", "u1").execute().body().getData().get(0).getTopics().get(0);
        assertEquals("cats", cats.getTag());

        TopicStarRankEntity rank = api.topicRankList(cats.getTag_hash(), "en").execute().body().getData();
        // With 2 posts against 1, u2 holds position 1 of a 1-based ranking that lists just the two
        // posters.
        assertEquals("u2", rank.getRank_list().get(0).getUid());
        assertEquals(1, rank.getRank_list().get(0).getPosition());
        assertEquals(2, rank.getRank_list().size());

        List<TopicMemberUser> newest = api.topicMemberList(cats.getTag_hash(), "en", "new", "", 20).execute().body().getData();
        assertEquals("u2", newest.get(0).getUid());
    }
}
