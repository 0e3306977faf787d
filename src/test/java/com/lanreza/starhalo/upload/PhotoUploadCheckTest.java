/*
 * Checks the server's upload check for photos, called through TopicApi.multiUploadByMeta with
 * Base64-encoded JSON meta. A file not seen before is answered with status 206, a PUT URL and a
 * filename. After the bytes are PUT there, the same meta with that filename is answered with
 * status 1. Later, the meta without a filename is answered with 1 and the same filename, so the
 * file is not sent a second time.
 */
package com.lanreza.starhalo.upload;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.lanreza.starhalo.entity.MultiUploadCheckEntity;
import com.lanreza.starhalo.topic.TopicApi;
import com.lanreza.starhalo.topic.TopicApiTestSupport;
import com.lanreza.starhalo.utils.Base64Util;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import standin.server.StandInServer;

/**
 * The photo upload check a post goes through: a new file gets a PUT target (206) and, once
 * put, is stored (1); the same file checked again later is stored already, so it is not sent twice.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PhotoUploadCheckTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Unlike the other classes, a new server is started for each test, so every test sees an
        // empty file store.
        server = TopicApiTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void putFileIsStoredAndNotAskedForAgain() throws Exception {
        TopicApi api = TopicApiTestSupport.api();
        // A one-entry meta list; filesize 3 matches the three bytes PUT below.
        String opt = "[{\"filemd5\":\"md5-a\",\"filesize\":3,\"postfix\":\"jpg\"}]";

        MultiUploadCheckEntity first = api.multiUploadByMeta("i", Base64Util.encodeBase64(opt)).execute().body().getData().get(0);
        assertEquals(206, first.getStatus());
        // The bytes go straight to the returned PUT URL through a plain client; the request body
        // has no media type, and the response is closed without being read.
        new OkHttpClient().newCall(new Request.Builder().url(first.getData().getUrl_put())
                .put(RequestBody.create(null, new byte[]{1, 2, 3})).build()).execute().close();

        // The same meta plus the filename from the first answer, which marks it as the file just
        // put.
        String named = "[{\"filemd5\":\"md5-a\",\"filesize\":3,\"postfix\":\"jpg\",\"filename\":\""
                + first.getData().getFilename() + "\"}]";
        assertEquals(1, api.multiUploadByMeta("i", Base64Util.encodeBase64(named)).execute().body().getData().get(0).getStatus());

        List<MultiUploadCheckEntity> again = api.multiUploadByMeta("i", Base64Util.encodeBase64(opt)).execute().body().getData();
        assertEquals(1, again.get(0).getStatus());
        // The later check finds the stored file from its md5 and size alone and gives back the
        // original filename.
        assertEquals(first.getData().getFilename(), again.get(0).getData().getFilename());
    }
}
