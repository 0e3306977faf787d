/*
 * Checks that TagListCallback passes the trending topics from TopicApi.trendTags to a ContentView,
 * busiest first. Unlike the other topic tests it starts a fresh server for each test in setUp and
 * stops it in tearDown. Rather than waiting, it runs the call synchronously and feeds the response
 * straight into onResponse, so the page is filled on the test thread.
 */
package com.lanreza.starhalo.ui.tag;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import com.ixnobex.library.base.entity.BaseRequestEntity;
import com.lanreza.starhalo.entity.TagInfoEntity;
import com.lanreza.starhalo.topic.TopicApi;
import com.lanreza.starhalo.topic.TopicApiTestSupport;
import com.lanreza.starhalo.ui.base.ContentView;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import retrofit2.Call;
import standin.server.StandInServer;

/** The trending topics on the search page, busiest first, handed to the page by TagListCallback. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TrendTagsTest {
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
    public void busiestTopicsComeFirst() throws Exception {
        TopicApiTestSupport.textPost("u1", "a cat", "cats");
        TopicApiTestSupport.textPost("u1", "a dog", "dogs");
        TopicApiTestSupport.textPost("u2", "dogs again", "dogs");
        final List<?>[] shown = new List<?>[1];
        // The fake page keeps whatever setData receives in a one-slot array and fails the test on
        // any error.
        ContentView<List<TagInfoEntity>> page = new ContentView<List<TagInfoEntity>>() {
            @Override
            public void setData(List<TagInfoEntity> data) {
                shown[0] = data;
            }

            @Override
            public void showError(String msg) {
                throw new AssertionError(msg);
            }

            @Override
            public String getKey() {
                return "search";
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

        TopicApi api = TopicApiTestSupport.api();
        // trendTags is called with an empty argument.
        Call<BaseRequestEntity<List<TagInfoEntity>>> call = api.trendTags("");
        // The raw cast lets the typed page be passed where TagListCallback takes a ContentView;
        // call.execute() blocks until the answer arrives, so shown is set before the asserts run.
        new TagListCallback((ContentView) page).onResponse(call, call.execute());

        // Two topics are expected: dogs, with two posts, before cats, with one.
        assertEquals(2, shown[0].size());
        assertEquals("dogs", ((TagInfoEntity) shown[0].get(0)).getTag());
    }
}
