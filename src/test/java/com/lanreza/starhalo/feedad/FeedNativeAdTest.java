package com.lanreza.starhalo.feedad;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixnobex.feature.ad.mediator.entity.AdPlacement;
import com.ixnobex.feature.ad.mediator.impl.MediatorAdSource;
import com.ixnobex.feature.ad.mediator.publish.AdSource;
import com.ixnobex.feature.ad.mediator.publish.NativeAdView;
import com.ixnobex.feature.ad.mediator.publish.adinfo.AdInfo;
import com.ixnobex.feature.ad.mediator.publish.adinfo.NativeAdInfo;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.feedad.yolink.YolinkAdFactory;
import com.lanreza.starhalo.ui.home.adapter.NativeAdViewHolder;
import com.lanreza.starhalo.ui.home.nearby.NearbyConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.server.AdRoutes;
import standin.server.StandInServer;

/**
 * A feed native ad through the mediator and the app's own yolink loader (YolinkAdFactory ->
 * NativeAdAdapter -> the SDK against the stand-in config server), bound into the exit-ad layout;
 * a tap on its call to action reaches the mediator's listener as a click.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FeedNativeAdTest {
    private StandInServer server;
    /**
     * Filled by listener callbacks that may run off the test thread while the test reads the list,
     * hence copy-on-write. JUnit builds a new instance per test method, so each test starts with
     * an empty list.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The data directory is keyed by the process id, so test processes running side by side do
        // not share it.
        server = StandInServer.start(0,
                new File(System.getProperty("java.io.tmpdir"), "standin-" + ProcessHandle.current().pid()));
        // Slot yl_feed gets one node holding one ad network entry with placement id fb_feed; the
        // bound ad's body checked below carries that id.
        server.part(AdRoutes.class).putSlot("yl_feed", 1, JsonParser.parseString(
                "[{\"adn_node_type\":1,\"priority\":1,\"adns\":[{\"adn_id\":10007,\"placement_id\":\"fb_feed\",\"state\":1}]}]")
                .getAsJsonArray(), new JsonObject());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void feedNativeAdLoadsThroughTheYolinkLoaderAndBindsIntoTheAdView() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdPlacement placement = new Gson().fromJson("{\"id\":\"status_feed\",\"format\":\"native\",\"adRequests\":"
                + "[{\"platform\":\"yolink\",\"unitid\":\"yl_feed\",\"count\":1,\"priority\":1}]}", AdPlacement.class);
        MediatorAdSource source = new MediatorAdSource(activity, placement, new YolinkAdFactory(activity, ""), "1");
        source.setListener(new AdSource.Listener() {
            public void onStart() { events.add("loaded"); }
            public void onError(int code, String message) { events.add("error " + code + " " + message); }
            public void onLoaded(AdInfo adInfo) { events.add("clicked"); }
            public void onLoaded(AdInfo adInfo, boolean isError) { events.add("closed"); }
        });
        // Waits up to 1000 rounds of 10 ms, idling the main looper each time. It stops at the
        // first event of any kind, so an error also ends the wait and shows up in the assertion
        // that follows.
        for (int i = 0; i < 1000 && events.isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertEquals("[loaded]", events.toString());
        NativeAdInfo ad = (NativeAdInfo) source.getAdInfo();
        assertEquals("yolink", ad.getPlatform());

        View dialog = LayoutInflater.from(activity).inflate(R.layout.dialog_exit_app_ad, null);
        // The exit-dialog layout is inflated without a parent, and its nv_ad_view is handed to
        // bindView, which fills the headline and body checked next.
        ad.bindView(activity, (NativeAdView) dialog.findViewById(R.id.nv_ad_view));
        assertEquals("Sponsored", ((TextView) dialog.findViewById(R.id.ad_headline)).getText().toString());
        assertEquals("A plain ad for placement fb_feed", ((TextView) dialog.findViewById(R.id.ad_body)).getText().toString());

        dialog.findViewById(R.id.ad_call_to_action).performClick();
        // Idles the main looper so work the click posted there runs before the events are
        // compared.
        ShadowLooper.idleMainLooper();
        assertEquals("[loaded, clicked]", events.toString());
    }

    /** A feed ad row first bound while no ad was ready, then reused for a loaded ad, shows that ad. */
    @Test
    public void reusedFeedAdRowShowsTheLoadedAd() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdPlacement placement = new Gson().fromJson("{\"id\":\"status_feed\",\"format\":\"native\",\"adRequests\":"
                + "[{\"platform\":\"yolink\",\"unitid\":\"yl_feed\",\"count\":1,\"priority\":1}]}", AdPlacement.class);
        MediatorAdSource source = new MediatorAdSource(activity, placement, new YolinkAdFactory(activity, ""), "1");
        source.setListener(new AdSource.Listener() {
            public void onStart() { events.add("loaded"); }
            public void onError(int code, String message) { events.add("error " + code + " " + message); }
            public void onLoaded(AdInfo adInfo) { }
            public void onLoaded(AdInfo adInfo, boolean isError) { }
        });
        for (int i = 0; i < 1000 && events.isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertEquals("[loaded]", events.toString());

        NativeAdViewHolder row = NativeAdViewHolder.create(activity, new FrameLayout(activity), NearbyConfig.TYPE_FEED);
        // The row is bound first with no ad, then with the loaded ad. This checks that the visible
        // ad view and headline reflect the second bind, not the empty one.
        row.bindAd(null, 0);
        row.bindAd((NativeAdInfo) source.getAdInfo(), 1);
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.nv_ad_view).getVisibility());
        assertEquals("Sponsored", ((TextView) row.itemView.findViewById(R.id.ad_headline)).getText().toString());
    }
}
