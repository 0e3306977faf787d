package com.lanreza.starhalo.ui.detail;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixnobex.feature.base.publish.crypto.CryptoHelper;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;
import java.util.concurrent.Callable;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import standin.server.StandInServer;

/** Posts made on the stand-in server the way the posting screens make them, for the viewing tests. */
public final class DetailTestSupport {
    private static final String HOST = "https://api.sampleapp.example";

    private DetailTestSupport() {
    }

    /** A video post by uid (the file uploaded first, as the upload task does); returns its item id. */
    public static String postVideo(String uid, String title, byte[] video) throws Exception {
        OkHttpClient client = new OkHttpClient();
        JsonObject check = call(client, new Request.Builder().url(HOST + "/api/media/mw/upload_by_meta")
                .post(new FormBody.Builder().add("sapp", "post").add("filemd5", title).add("postfix", ".mp4").build()).build());
        JsonObject target = JsonParser.parseString(CryptoHelper.decrypt(check.get("data").getAsString())).getAsJsonObject();
        try (Response put = client.newCall(new Request.Builder().url(target.get("url_put").getAsString())
                .put(RequestBody.create(MediaType.parse("video/mp4"), video)).build()).execute()) {
            assertTrue(put.isSuccessful());
        }
        JsonObject posted = call(client, new Request.Builder().url(HOST + "/api/media/mw/upload_from_user")
                .post(new FormBody.Builder().add("uid", uid).add("ctype", "video").add("lang", "en")
                        .add("filename", target.get("filename").getAsString())
                        .add("title", Base64.getEncoder().encodeToString(title.getBytes(StandardCharsets.UTF_8)))
                        .add("duration", "10").add("file_size", String.valueOf(video.length))
                        .add("width", "720").add("height", "1280").add("tags", "").add("tag_hash", "").build())
                .build());
        return posted.get("item_id").getAsString();
    }

    /**
     * Try-with-resources closes the response after its body has been read into the returned
     * object.
     */
    private static JsonObject call(OkHttpClient client, Request request) throws Exception {
        try (Response resp = client.newCall(request).execute()) {
            assertTrue(resp.isSuccessful());
            return JsonParser.parseString(resp.body().string()).getAsJsonObject();
        }
    }

    /**
     * Checks the condition before every wait, so a condition that is already true returns at once.
     * After 20 s it fails with the server's request log, which shows what the code under test
     * actually asked for.
     */
    public static void await(StandInServer server, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; requests: " + server.log());
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }
}
