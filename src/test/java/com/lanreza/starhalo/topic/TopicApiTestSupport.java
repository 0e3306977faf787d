package com.lanreza.starhalo.topic;

import com.ixnobex.feature.base.publish.crypto.CryptoHelper;

import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.File;
import java.util.Base64;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import standin.server.StandInServer;

/**
 * The app's TopicApi on a Retrofit client whose "data" is opened with the protocol cipher (what the
 * app's DecryptInterceptor does), against the stand-in server; and posts made as a given user.
 */
public final class TopicApiTestSupport {
    static final String HOST = "https://api.sampleapp.example";

    private TopicApiTestSupport() {
    }

    /**
     * The directory name depends only on the process id, so every call within one JVM uses the
     * same directory.
     */
    public static StandInServer startServer() throws Exception {
        return StandInServer.start(0,
                new File(System.getProperty("java.io.tmpdir"), "standin-" + ProcessHandle.current().pid()));
    }

    public static TopicApi api() {
        // The interceptor reads the whole body and replaces a non-empty "data" string with its
        // decrypted text, parsed as a JSON object, array or scalar. It builds a new body because
        // the original can be read only once. A missing or empty "data" passes through unchanged.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
            Response resp = chain.proceed(chain.request());
            try {
                JSONObject json = new JSONObject(resp.body().string());
                String data = json.optString("data", "");
                if (!data.isEmpty()) {
                    json.put("data", new JSONTokener(CryptoHelper.decrypt(data)).nextValue());
                }
                return resp.newBuilder().body(ResponseBody.create(MediaType.parse("application/json"), json.toString())).build();
            } catch (org.json.JSONException e) {
                throw new java.io.IOException(e);
            }
        }).build();
        return new Retrofit.Builder().baseUrl(HOST).client(client)
                .addConverterFactory(GsonConverterFactory.create()).build().create(TopicApi.class);
    }

    /** A text post by uid naming the given topics (comma-joined names). */
    public static void textPost(String uid, String text, String topics) throws Exception {
        post(uid, "text", text, topics);
    }

    /** A post of ctype by uid naming the given topics (comma-joined names). */
    public static void post(String uid, String ctype, String text, String topics) throws Exception {
        Request request = new Request.Builder().url(HOST + "/api/media/mw/upload_from_user")
                .post(new FormBody.Builder().add("uid", uid).add("ctype", ctype).add("lang", "en")
                        .add("title", b64(text)).add("tags", b64(topics)).add("tag_hash", "").build())
                .build();
        try (Response resp = new OkHttpClient().newCall(request).execute()) {
            // optString returns "" when item_id is absent, which fails the digits-only match in
            // the same way as a non-numeric id.
            if (!new JSONObject(resp.body().string()).optString("item_id").matches("\\d+")) {
                throw new AssertionError("post refused");
            }
        }
    }

    /**
     * Encodes the UTF-8 bytes in standard Base64, so for example "cats" becomes "Y2F0cw==".
     */
    static String b64(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }
}
