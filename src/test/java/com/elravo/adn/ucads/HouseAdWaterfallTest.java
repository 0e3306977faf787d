package com.elravo.adn.ucads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.widget.TextView;

import com.elravo.adn.ucads.cache.AdLocalCacheManager;
import com.elravo.adn.ucads.nativeres.AdResourceManager;
import com.elravo.adn.ucads.storage.AdLocalInfo;
import com.elravo.ads.AdContext;
import com.elravo.api.AdConfig;
import com.elravo.api.AdError2;
import com.elravo.api.AdSdk;
import com.elravo.api.InitConfig;
import com.elravo.api.MediaView;
import com.elravo.api.NativeAd;
import com.elravo.api.NativeAdView;
import com.elravo.api.NativeAdWaterfallTest;
import com.elravo.sdk.business.context.BusinessContext;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import standin.server.AdRoutes;
import standin.server.FileRoutes;
import standin.server.StandInServer;

/**
 * The house network (adn 10008) first in a slot's waterfall: where it has an ad, its native ad
 * loads, its impression and click trackers reach the server and a click opens its landing page;
 * where it has none, the waterfall goes on to the next node (Facebook) at once. Its VAST video's
 * progress trackers go out at their quartiles.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
// As in the start: with native graphics the shown window counts as visible, which the impression waits for.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HouseAdWaterfallTest {
    /**
     * Started fresh for each test and stopped in tearDown, so routes put by one test never reach
     * another.
     */
    private StandInServer server;
    /**
     * Thread-safe list that the load listener appends to while the test polls and clears it.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; the data directory is named by this JVM's
        // process id.
        server = StandInServer.start(0,
                new File(System.getProperty("java.io.tmpdir"), "standin-" + ProcessHandle.current().pid()));
        AdRoutes ads = server.part(AdRoutes.class);
        // Both slots get the same waterfall, differing only in the house node's asid, so the one
        // difference between them is whether a house ad exists.
        for (String slot : new String[]{"house", "empty"}) {
            // Priority 1 is the house network, keyed by asid; priority 2 is adn 10007 with
            // placement fb_feed; the slot is put at version 1 with an empty extra config.
            ads.putSlot(slot, 1, JsonParser.parseString("["
                    + "{\"adn_node_type\":1,\"priority\":1,\"adns\":[{\"adn_id\":10008,\"asid\":\"" + slot + "\",\"state\":1}]},"
                    + "{\"adn_node_type\":1,\"priority\":2,\"adns\":[{\"adn_id\":10007,\"placement_id\":\"fb_feed\",\"state\":1}]}]")
                    .getAsJsonArray(), new JsonObject());
        }
        // Only "house" gets an ad, so in the "empty" slot the first node has nothing and the load
        // must come from the priority 2 node.
        ads.putHouseAd("house", JsonParser.parseString("{\"id\":\"h1\",\"kind\":\"native\",\"title\":\"House title\","
                + "\"description\":\"House body\",\"cta\":\"Open\",\"landingpage_url\":\"https://land.example/h1\","
                + "\"w\":640,\"h\":360}").getAsJsonObject());
        AdSdk.init(RuntimeEnvironment.getApplication(), new InitConfig.Builder().setAppKey("key").build(),
                AdConfig.newBuilder().build());
        // AdSdk inits once per JVM, and each test has a new application
        BusinessContext.init(RuntimeEnvironment.getApplication(), AdConfig.newBuilder().build());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void houseAdLoadsAndTracksAndAnEmptyHouseSlotFallsThrough() throws Exception {
        // Only created here, not started or visible, so the impression cannot be counted before
        // the view is in place; start, resume and visible come after setContentView.
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).create();
        Activity activity = screen.get();
        // load waits at most 10 s, far under the waterfall's 60 s wait for a node
        NativeAd empty = NativeAdWaterfallTest.load(activity, "empty", events);
        // The empty slot still yields exactly one "loaded": its fill comes from the second node,
        // whose ad title is "Sponsored".
        assertEquals("[loaded]", events.toString());
        assertEquals("Sponsored", empty.getAdAssets().getTitle());

        // Cleared so the next assertions see only the house slot's events.
        events.clear();
        NativeAd ad = NativeAdWaterfallTest.load(activity, "house", events);
        assertEquals("[loaded]", events.toString());
        assertEquals("House title", ad.getAdAssets().getTitle());
        assertEquals("Open", ad.getAdAssets().getCallToAction());

        NativeAdView view = new NativeAdView(activity);
        TextView title = new TextView(activity);
        title.setText(ad.getAdAssets().getTitle());
        view.setCustomView(title);
        // The ad is bound to the container before the container is shown and before
        // registerViewForInteraction.
        view.setNativeAd(ad);
        activity.setContentView(view);
        // Shown only after the content view is set, so the visibility checks see the ad view in a
        // visible window.
        screen.start().resume().visible();
        ad.registerViewForInteraction(view, title);
        // The click comes right after registering, while the impression still waits on visibility
        // checks, which is why "clicked" is expected before "shown".
        title.performClick();
        AdRoutes ads = server.part(AdRoutes.class);
        // Up to 500 rounds of 100 ms of looper time (50 s in all), stopping as soon as there are
        // three events and both tracker hits for ad h1 are on the server.
        for (int i = 0; i < 500 && !(events.size() == 3 && ads.tracked().contains("click:h1")
                && ads.tracked().contains("imp:h1")); i++) {
            // the impression waits for two visible checks a second apart
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            // A short real-time pause lets work off the main looper, such as the tracker requests,
            // reach the server between steps.
            Thread.sleep(10);
        }
        assertEquals("[loaded, clicked, shown]", events.toString());
        List<String> tracked = ads.tracked();
        // The tracked list is the failure message, so a missing hit shows what did arrive.
        assertTrue(tracked.toString(), tracked.contains("imp:h1") && tracked.contains("click:h1"));
        // the click opens the landing page in the device's browser
        assertEquals("https://land.example/h1",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    public void houseVideoSendsEachQuartileTrackerAtItsQuartile() throws Exception {
        // A one-byte body is stored for the static URL; the returned URL is the one the house ad
        // names as its video and the one whose cache path is given media info.
        String url = server.part(FileRoutes.class).put("https://static.example/v1.mp4", new byte[]{0}, "video/mp4");
        // the device plays the SDK's cached copy of the 8 s clip on the looper's clock
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AdResourceManager.getVideoInfoPath(url)),
                new ShadowMediaPlayer.MediaInfo(8000, 0));
        AdRoutes ads = server.part(AdRoutes.class);
        // A single-node waterfall holding only the house network, with net_download_video set to
        // "0" in the slot's extra config.
        ads.putSlot("video", 1, JsonParser.parseString("[{\"adn_node_type\":1,\"priority\":1,\"adns\":"
                + "[{\"adn_id\":10008,\"asid\":\"video\",\"state\":1}]}]").getAsJsonArray(),
                JsonParser.parseString("{\"net_download_video\":\"0\"}").getAsJsonObject());
        // duration 8 matches the 8000 ms the shadow player reports, so quartiles fall every 2000
        // ms of looper time.
        ads.putHouseAd("video", JsonParser.parseString("{\"id\":\"v1\",\"kind\":\"video\",\"title\":\"t\","
                + "\"w\":640,\"h\":360,\"duration\":8,\"video_url\":\"" + url + "\"}").getAsJsonObject());
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).create();
        Activity activity = screen.get();
        NativeAd ad = NativeAdWaterfallTest.load(activity, "video", events);
        NativeAdView view = new NativeAdView(activity);
        MediaView media = new MediaView(activity);
        view.setCustomView(media);
        view.setNativeAd(ad);
        media.setNativeAd(ad);
        activity.setContentView(view);
        // Made visible only after the media view is bound, so playback and its trackers can start.
        screen.start().resume().visible();
        ad.registerViewForInteraction(view, media);

        // looper time (ms) at which each VAST progress tracker reached the server
        Map<String, Integer> at = new LinkedHashMap<>();
        // Each round steps 100 ms of looper time, up to 12000 ms, and stops once "complete" has
        // been recorded; ms is the looper clock at the end of the round.
        for (int ms = 0; ms <= 12000 && !at.containsKey("complete"); ms += 100) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
            for (String hit : ads.tracked()) {
                // A hit such as "vast_midpoint:v1" becomes "midpoint"; any other hit does not
                // match, so it comes back unchanged.
                String event = hit.replaceFirst("^vast_(start|firstQuartile|midpoint|thirdQuartile|complete):v1$", "$1");
                // Only the first round in which an event shows up is kept, so later rounds seeing
                // the same hit do not move its time.
                if (!event.equals(hit) && !at.containsKey(event)) {
                    at.put(event, ms);
                }
            }
        }
        // LinkedHashMap keeps insertion order, so the key set is the order in which the trackers
        // first arrived.
        assertEquals(at.toString(), "[start, firstQuartile, midpoint, thirdQuartile, complete]", at.keySet().toString());
        // a quartile (2 s of the clip) apart, give or take the trackers' trip
        assertTrue(at.toString(), at.get("firstQuartile") - at.get("start") >= 1000
                && at.get("midpoint") - at.get("firstQuartile") >= 1000
                && at.get("thirdQuartile") - at.get("midpoint") >= 1000);
    }

    @Test
    public void savedPictureAdOfTheSlotLoadsFromTheLocalCache() throws Exception {
        // The cache manager and loader below rely on UcAdConfig being initialised with an app
        // context first.
        UcAdConfig.init(new AdContext(RuntimeEnvironment.getApplication(), new InitConfig.Builder().setAppKey("key").build()));
        // slotKey, placement, adnName and advId match the request's slotKey, placement, extra and
        // position below, which is how this record is found.
        AdLocalInfo saved = new AdLocalInfo();
        saved.id = "c1";
        saved.slotKey = "house";
        saved.placement = "house_p";
        saved.adnName = "house_adn";
        saved.advId = 10008;
        saved.cacheDur = 60000;
        saved.data = "{\"id\":\"c1\",\"title\":\"Cached title\"}";
        AdLocalCacheManager cache = AdLocalCacheManager.SingletonHolder.getInstance();
        // The row is polled for up to 300 rounds after save, so the load cannot run before the row
        // exists.
        cache.save(saved);
        for (int i = 0; i < 300 && cache.dao.queryImageAds("select * from ad_local_img where id = 'c1'").isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }

        final List<Object> result = new CopyOnWriteArrayList<>();
        // Both the loaded ads and any error go into one list, so the assertion can tell which
        // arrived.
        UcAdLoader loader = new UcAdLoader(1, new UcAdLoader.LoadCallback() {
            @Override
            public void onAdLoaded(int adMode, List<AbstractUcAd> ads, boolean isLocal) {
                result.addAll(ads);
            }

            @Override
            public void onPriceCallBack(List<AbstractUcAd> ads) {
            }

            @Override
            public void onAdError(int adMode, AdError2 error, boolean isLocal) {
                result.add(error);
            }
        }, null, null);
        AdRequest2.AdRequestBuilder request = new AdRequest2.AdRequestBuilder();
        request.slotKey = "house";
        request.placement = "house_p";
        request.extra = "house_adn";
        request.position = 10008;
        request.useCache = true;
        request.isLocal = true;
        loader.loadLocalCache(request.build());
        // No looper stepping here, only a real-time wait of up to about 3 s for the callback.
        for (int i = 0; i < 300 && result.isEmpty(); i++) {
            Thread.sleep(10);
        }
        // Exactly one result, and it is a NativeAdImpl rather than an AdError2.
        assertTrue(String.valueOf(result), result.size() == 1 && result.get(0) instanceof NativeAdImpl);
        // The title comes from the JSON in the saved record's data field.
        assertEquals("Cached title", ((NativeAdImpl) result.get(0)).getNativeAdData().getTitle());
    }
}
