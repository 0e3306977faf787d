package com.lanreza.starhalo.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixnobex.feature.base.publish.crypto.CryptoHelper;
import com.lanreza.starhalo.entity.FeedListRequestEntity;
import com.lanreza.starhalo.entity.VideoEntity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import standin.server.StandInServer;

/**
 * J11: the status (moment) feed served from posts made through the posting route: a load gives
 * the 10 newest as the app's feed entity, a load more the rest, a pulled refresh starts again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HomeFeedTest {
    private static final String HOST = "https://api.sampleapp.example";
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0,
                new File(System.getProperty("java.io.tmpdir"), "standin-" + ProcessHandle.current().pid()));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void loadThenLoadMoreThenRefresh() throws Exception {
        for (int i = 1; i <= 12; i++) {
            post("u7", "status " + i);
        }

        FeedListRequestEntity first = feed("");
        assertTrue(first.isSuccess());
        List<VideoEntity> page1 = first.getData();
        assertEquals(10, page1.size());
        assertEquals("status 12", page1.get(0).getTitle());
        assertEquals("text", page1.get(0).getCtype());
        assertEquals("u7", page1.get(0).getAuthor().getUid());

        List<VideoEntity> page2 = feed("down").getData();
        assertEquals(2, page2.size());
        assertEquals("status 1", page2.get(1).getTitle());
        assertEquals(0, feed("down").getData().size());

        assertEquals("status 12", feed("up").getData().get(0).getTitle());
    }

    private void post(String uid, String text) throws Exception {
        Request request = new Request.Builder().url(HOST + "/api/media/mw/upload_from_user")
                .post(new FormBody.Builder().add("uid", uid).add("ctype", "text").add("lang", "en")
                        .add("title", Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8)))
                        .add("tags", "").add("tag_hash", "").build())
                .build();
        try (Response resp = new OkHttpClient().newCall(request).execute()) {
            assertTrue(resp.isSuccessful());
        }
    }

    /** The request FeedListRequest2.fetchMomentRecoAll makes; "data" opened as DataRequest does. */
    private FeedListRequestEntity feed(String direction) throws Exception {
        FormBody.Builder form = new FormBody.Builder().add("clan", "status");
        if (!direction.isEmpty()) {
            form.add("direction", direction);
        }
        Request request = new Request.Builder().url(HOST + "/api/api/moment/reco/all").post(form.build()).build();
        try (Response resp = new OkHttpClient().newCall(request).execute()) {
            JsonObject json = JsonParser.parseString(resp.body().string()).getAsJsonObject();
            json.add("data", JsonParser.parseString(CryptoHelper.decrypt(json.get("data").getAsString())));
            return new Gson().fromJson(json, FeedListRequestEntity.class);
        }
    }
}
