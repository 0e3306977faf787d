/*
 * Checks TagPresenter.loadRemoteTags against a fresh server kept in a temporary folder. Three
 * posts make a cats topic with one post and a dogs topic with two posts from two users. The
 * anonymous view records both lists passed to showTags, and the test waits until the first call
 * has arrived.
 */
package com.lanreza.starhalo.ui.tag;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.lanreza.starhalo.entity.TagChildEntity;
import com.lanreza.starhalo.entity.TagEntity;
import com.lanreza.starhalo.topic.TopicApiTestSupport;
import com.lanreza.starhalo.ui.detail.DetailTestSupport;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServer;

/** The topic picker's topics (TagPresenter): all topics, and the busiest as its hot topics. */
@RunWith(RobolectricTestRunner.class)
public class TopicPickerTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // The server is private to this class, so only the three posts below exist when the topics
        // are counted.
        server = StandInServer.start(0, Files.createTempDirectory("topic-picker").toFile());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void hotTopicsAreTheBusiest() throws Exception {
        TopicApiTestSupport.textPost("u1", "a cat", "cats");
        TopicApiTestSupport.textPost("u1", "a dog", "dogs");
        TopicApiTestSupport.textPost("u2", "dogs again", "dogs");
        // hot and all receive the two lists of each showTags call, so index 0 in each holds the
        // first call.
        List<List<TagChildEntity>> hot = new ArrayList<>();
        List<List<TagEntity>> all = new ArrayList<>();
        new TagPresenter(new TagContract.TagViewContract() {
            @Override public void showTags(List<TagEntity> tags, List<TagChildEntity> childTags) {
                all.add(tags);
                hot.add(childTags);
            }
            @Override public String getKey() { return "picker"; }
            @Override public Context getContext() { return RuntimeEnvironment.getApplication(); }
            @Override public boolean isDestroyed2() { return false; }
        }).loadRemoteTags();
        DetailTestSupport.await(server, () -> !hot.isEmpty());

        // dogs has two posts against one for cats, so it leads the hot list, and the first entry
        // of all holds both topics in getNtags().
        assertEquals("dogs", hot.get(0).get(0).getTag());
        assertEquals(2, all.get(0).get(0).getNtags().size());
    }
}
