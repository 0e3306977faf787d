/*
 * Checks that a splash item from remote config is downloaded into a cache folder and then offered
 * for showing. Before any test runs, the class-level server is given an 8x8 PNG and a config entry
 * under cmsflow/splash that points at it. The test first fetches RemoteConfig and waits for a
 * successful fetch. It then points SplashScreen at a cache folder, fetches the splash list, and
 * reads back the entity, its bitmap and its stay time. Because the main looper is paused, waitFor
 * advances it by hand so that posted work can run.
 */
package com.ixnobex.feature.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixnobex.feature.remoteconfig.api.RemoteConfig;
import com.ixnobex.feature.splash.entity.SplashEntity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import standin.server.ConfigRoutes;
import standin.server.FileRoutes;
import standin.server.StandInServer;

/** A splash from the cmsflow config is cached with its picture, then offered for showing. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SplashScreenTest {
    /**
     * Shared by the whole class: started in startServer before the first test and stopped in
     * stopServer after the last one.
     */
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start(0, Files.createTempDirectory("splash").toFile());
        // A real PNG is encoded here, so the cached file can be decoded later and getBitmap can
        // return non-null.
        Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The item below uses the URL that put returns, not the one passed in.
        String url = server.part(FileRoutes.class).put("https://static.sampleapp.example/splash/7.png",
                png.toByteArray(), "image/png");
        // Config times are in whole seconds. With now = 1000, the window is 940 to 4600, so the
        // item is already current and stays current for an hour.
        long now = System.currentTimeMillis() / 1000;
        JsonObject item = new JsonObject();
        item.addProperty("id", 7);
        item.addProperty("image", url);
        item.addProperty("begin_time", now - 60);
        item.addProperty("end_time", now + 3600);
        item.addProperty("show_times", 2);
        // 9000 is above the cap that the test's last assertion expects.
        item.addProperty("stay", 9000);
        item.addProperty("priority", 1);
        JsonArray items = new JsonArray();
        items.add(item);
        JsonObject splash = new JsonObject();
        splash.add("items", items);
        // RemoteConfig.fetch is meant to return this entry, and SplashScreen reads it from there.
        server.part(ConfigRoutes.class).put("cmsflow", "splash", splash);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void configuredSplashIsCachedAndOffered() throws Exception {
        // A one-element array lets the lambda store the result. The listener writes the fetch's
        // success flag, so waitFor only passes on a successful fetch.
        final boolean[] fetched = new boolean[1];
        RemoteConfig.INSTANCE.addFetchListener(success -> fetched[0] = success);
        RemoteConfig.INSTANCE.fetch();
        waitFor(() -> fetched[0]);

        SplashScreen screen = new SplashScreen();
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "splash_img");
        screen.setCacheDir(dir.getAbsolutePath());
        screen.fetchSplashList();
        // dir.list() is null until the folder exists. One entry means the single item's picture
        // has been saved.
        waitFor(() -> dir.list() != null && dir.list().length == 1);

        SplashEntity shown = screen.getSplashToShow();
        assertNotNull(shown);
        assertEquals(7, shown.getId());
        assertTrue(screen.getBitmap(shown) != null);
        // stay 9000 ms is capped at 7 s
        assertEquals(7000L, screen.getStayDuration(shown));
    }

    /**
     * Polls up to 200 times. Each round advances the paused main looper by 50 ms of its own time
     * and sleeps 25 ms of real time, so background threads can progress, which is about 5 s of
     * real time in all. The final assert fails the test if the condition never became true.
     */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(25);
        }
        assertTrue(done.getAsBoolean());
    }
}
