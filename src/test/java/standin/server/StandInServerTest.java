package standin.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixnobex.feature.base.publish.crypto.CryptoHelper;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** The remote config route, reached over https through the JVM proxy settings the server sets. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StandInServerTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // The folder name holds the process id, so test processes that run at the same time get
        // different folders.
        server = StandInServer.start(0,
                new File(System.getProperty("java.io.tmpdir"), "standin-" + ProcessHandle.current().pid()));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void configAnswersOnlySectionsTheClientLacks() throws Exception {
        JsonObject splash = new JsonObject();
        splash.addProperty("items", "[]");
        // The item list is stored as a JSON string, not an array, so it is read back with
        // getAsString.
        server.part(ConfigRoutes.class).put("cmsflow", "splash", splash);

        JsonObject first = fetch("");
        long utime = first.getAsJsonObject("cmsflow").get("utime").getAsLong();
        assertEquals("[]", first.getAsJsonObject("cmsflow").getAsJsonObject("splash").get("items").getAsString());
        // The client reports cmsflow at the utime it was just given, so it already holds the
        // latest copy and the reply must leave that group out.
        assertFalse(fetch("cmsflow_" + utime).has("cmsflow"));
    }

    private JsonObject fetch(String sectionUtimes) throws Exception {
        // section_utimes names each group the client holds as group_utime, for example cmsflow_
        // followed by the utime; an empty value means the client holds none.
        String body = new OkHttpClient().newCall(new Request.Builder()
                .url("https://api.sampleapp.example/api/app/new_conf/get")
                .post(new FormBody.Builder().add("section_utimes", sectionUtimes).build())
                .build()).execute().body().string();
        // The data field is a string of ciphertext; it parses as the config object only after
        // CryptoHelper.decrypt.
        String data = JsonParser.parseString(body).getAsJsonObject().get("data").getAsString();
        return JsonParser.parseString(CryptoHelper.decrypt(data)).getAsJsonObject();
    }
}
