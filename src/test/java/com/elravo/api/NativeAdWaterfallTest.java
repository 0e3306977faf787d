package com.elravo.api;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.server.AdRoutes;
import standin.server.StandInServer;

/**
 * A native ad load through the SDK core against the stand-in's config server: slot config,
 * waterfall (first node's adn has no placement and fails, the second fills), the slot config kept
 * for the next load, and the impression tracked once the ad's views are registered.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NativeAdWaterfallTest {
    /**
     * Started per test and stopped in tearDown; its request log is what count reads.
     */
    private StandInServer server;
    /**
     * Filled by the listener in load and cleared between the two loads of a test.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0,
                new File(System.getProperty("java.io.tmpdir"), "standin-" + ProcessHandle.current().pid()));
        // The nodes are listed out of priority order; priority 1 has an empty placement_id and
        // fails, so the ad comes from the priority 2 node with fb_feed.
        JsonArray nodes = JsonParser.parseString("["
                + "{\"adn_node_type\":1,\"priority\":2,\"adns\":[{\"adn_id\":10007,\"placement_id\":\"fb_feed\",\"state\":1}]},"
                + "{\"adn_node_type\":1,\"priority\":1,\"adns\":[{\"adn_id\":10007,\"placement_id\":\"\",\"state\":1}]}]")
                .getAsJsonArray();
        server.part(AdRoutes.class).putSlot("feed", 1, nodes, new JsonObject());
        // The slot is put on the server first, so the SDK's config request finds it.
        AdSdk.init(RuntimeEnvironment.getApplication(), new InitConfig.Builder().setAppKey("key").build(),
                AdConfig.newBuilder().build());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void nativeLoadRunsTheWaterfallKeepsTheConfigAndTracksTheImpression() throws Exception {
        // setup() takes the activity through create, start, resume and visible before the load
        // starts.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NativeAd ad = load(activity, "feed", events);
        assertEquals("[loaded]", events.toString());
        assertEquals("Sponsored", ad.getAdAssets().getTitle());
        assertEquals("A plain ad for placement fb_feed", ad.getAdAssets().getDescription());

        NativeAdView view = new NativeAdView(activity);
        TextView title = new TextView(activity);
        view.setCustomView(title);
        view.setNativeAd(ad);
        ad.registerViewForInteraction(view, title);
        title.performClick();
        // One idle runs the main-looper work queued by registering and clicking; here "shown" is
        // expected before "clicked".
        ShadowLooper.idleMainLooper();
        assertEquals("[loaded, shown, clicked]", events.toString());

        // The trailing space matches the path only when nothing follows it, so longer paths that
        // begin the same way are not counted.
        int configRequests = count("/noah/fetch_config ");
        events.clear();
        load(activity, "feed", events);
        assertEquals("[loaded]", events.toString());
        // The second load made no new config request: the slot config from the first load was
        // used.
        assertEquals(configRequests, count("/noah/fetch_config "));
    }

    @Test
    public void aNodeWhoseAdnCannotBeMadeFailsAndTheNextNodeFills() throws Exception {
        // The first node names adn 19999; its node fails and the priority 2 node with fb_feed
        // fills, so only "loaded" is expected.
        server.part(AdRoutes.class).putSlot("feed_other", 1, JsonParser.parseString("["
                + "{\"adn_node_type\":1,\"priority\":1,\"adns\":[{\"adn_id\":19999,\"placement_id\":\"x\",\"state\":1}]},"
                + "{\"adn_node_type\":1,\"priority\":2,\"adns\":[{\"adn_id\":10007,\"placement_id\":\"fb_feed\",\"state\":1}]}]")
                .getAsJsonArray(), new JsonObject());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        load(activity, "feed_other", events);
        assertEquals("[loaded]", events.toString());
    }

    /** Loads the slot's native ad, noting its listener's calls in events, until the first call. */
    public static NativeAd load(Activity activity, String slot, List<String> events) throws InterruptedException {
        // Errors are recorded with their text; onAdEvent and onAdClosed are not recorded.
        NativeAd ad = NativeAd.load(activity, slot, new NativeAd.Listener() {
            public void onAdError(AdError2 error) { events.add("error " + error); }
            public void onAdLoaded(NativeAd ad) { events.add("loaded"); }
            public void onAdEvent(NativeAd ad, int what, Object extra) { }
            public void onAdShown(NativeAd ad) { events.add("shown"); }
            public void onAdClosed(NativeAd ad) { }
            public void onAdClicked(NativeAd ad) { events.add("clicked"); }
        });
        // Up to 1000 rounds of idling the main looper and sleeping 10 ms, about 10 s of real time,
        // ending on the first listener call of any kind.
        for (int i = 0; i < 1000 && events.isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // The ad is returned even if no call arrived, so callers assert on events to catch a
        // timeout.
        return ad;
    }

    /**
     * Counts the server log lines that contain path, one line per logged request.
     */
    private int count(String path) {
        int n = 0;
        for (String line : server.log()) {
            if (line.contains(path)) {
                n++;
            }
        }
        return n;
    }
}
