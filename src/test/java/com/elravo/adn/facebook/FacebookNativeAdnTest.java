/*
 * Robolectric tests that have the ad factory build network adapters from a JSON waterfall entry,
 * load them and check what reaches the load callback and the interaction listener. Every test
 * first calls createAdn, which initialises the business context and builds an ad task, and then
 * loads the result. It collects the outcome in a thread-safe list and waits by draining the main
 * looper while sleeping. The listener is set only after loading, because the adapter comes from
 * the load callback, and the ad's events are triggered after that.
 */
package com.elravo.adn.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.elravo.ads.AdContext;
import com.elravo.api.AdConfig;
import com.elravo.api.AdError2;
import com.elravo.api.InitConfig;
import com.elravo.adn.ironsource.IronSourceInterstitialAdn;
import com.elravo.adn.ironsource.IronSourceRewardedVideoAdn;
import com.elravo.adn.startapp.StartAppInterstitialAdn;
import com.elravo.sdk.business.ad.AdInteractionListener;
import com.elravo.sdk.business.adapter.BaseAdAdapter;
import com.elravo.sdk.business.adapter.NativeAdAdapter;
import com.elravo.sdk.business.adcore.AdnAdFactory;
import com.elravo.sdk.business.adcore.BaseAd;
import com.elravo.sdk.business.adcore.PriceAd;
import com.elravo.sdk.business.bidding2.LoadCallback;
import com.elravo.sdk.business.context.AdTask;
import com.elravo.sdk.business.context.BusinessContext;
import com.elravo.sdk.business.request.AdnSettings;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The Facebook native adapter, made by the factory from its waterfall entry, delivers the stand-in's ad. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FacebookNativeAdnTest {

    @Test
    public void nativeAdapterDeliversTheStandInsPlainAd() throws Exception {
        // No activity is passed here, so the task is built without one, and adType 1 also becomes
        // the placement type of the settings.
        BaseAd adn = createAdn(null, "feed", 1, "{\"adn_id\":10007,\"placement_id\":\"fb_feed\",\"state\":1}");
        assertTrue(adn instanceof FacebookNativeAdn);
        final List<BaseAdAdapter> loaded = new CopyOnWriteArrayList<>();
        final List<AdError2> errors = new CopyOnWriteArrayList<>();
        adn.loadAd(new LoadCallback() {
            @Override
            public void onLoadSuccess(AdTask slot, PriceAd priceAd, List<BaseAdAdapter> list) {
                loaded.addAll(list);
            }

            @Override
            public void onLoadFail(AdTask slot, PriceAd priceAd, AdError2 error) {
                errors.add(error);
            }
        });
        // This polls at most 500 times with 10 ms sleeps, about 5 s, and stops at the first
        // success or error. If neither arrives, loaded.get(0) below throws instead of a clean
        // assertion failure.
        for (int i = 0; i < 500 && loaded.isEmpty() && errors.isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }

        // Errors are checked before the adapter is read, so a failed load shows up as a count
        // mismatch rather than an index error.
        assertEquals(0, errors.size());
        NativeAdAdapter adapter = (NativeAdAdapter) loaded.get(0);
        assertEquals("Sponsored", adapter.getAdProduct().getTitle());
        assertEquals("A plain ad for placement fb_feed", adapter.getAdProduct().getDescription());
    }

    @Test
    public void videoPlayedToTheEndReportsStartOnceThenEnd() throws Exception {
        FacebookNativeAdn adn = (FacebookNativeAdn) createAdn(null, "feed", 1,
                "{\"adn_id\":10007,\"placement_id\":\"fb_feed\",\"state\":1}");
        // The list holds either the first adapter or the load error, so the cast below fails with
        // ClassCastException if the load failed.
        List<Object> result = new CopyOnWriteArrayList<>();
        adn.loadAd(collect(result));
        await(result);
        final List<Integer> events = new CopyOnWriteArrayList<>();
        ((BaseAdAdapter) result.get(0)).setListener(new AdInteractionListener() {
            @Override
            public void onClick() {
            }

            @Override
            public void onClose() {
            }

            @Override
            public void onEvent(int what, Object extra) {
                // Only the event code is recorded, and extra is ignored.
                events.add(what);
            }

            @Override
            public void onShow() {
            }
        });

        // the listener a video creative's media view gets: play, pause, play on, play to the end
        FacebookNativeAdn.MediaListener media = adn.new MediaListener();
        media.onPlay(null);
        media.onPause(null);
        media.onPlay(null);
        media.onComplete(null);
        // This drains anything the media callbacks posted to the main looper before the assertion
        // reads the list.
        ShadowLooper.idleMainLooper();
        // Exactly two codes must arrive in order: the pause and the second play add nothing, so
        // code 1 is reported once and code 4 follows completion.
        assertEquals("[1, 4]", events.toString());
    }

    @Test
    public void ironSourceInterstitialsOfTwoPlacementsBothLoad() throws Exception {
        // setup() drives the activity through its lifecycle, and both interstitials get this same
        // activity.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BaseAd first = ironSourceInterstitial(activity, "is_first");
        BaseAd second = ironSourceInterstitial(activity, "is_second");
        List<Object> firstResult = new CopyOnWriteArrayList<>();
        List<Object> secondResult = new CopyOnWriteArrayList<>();
        first.loadAd(collect(firstResult));
        // Both loads start before any waiting, so they overlap, and await returns only once both
        // lists have an entry.
        second.loadAd(collect(secondResult));
        await(firstResult, secondResult);

        // A size of exactly one means each callback fired once, with no success followed by a
        // failure.
        assertEquals(1, firstResult.size());
        assertEquals(1, secondResult.size());
        assertTrue(firstResult.get(0) instanceof BaseAdAdapter);
        assertTrue(secondResult.get(0) instanceof BaseAdAdapter);
    }

    @Test
    public void ironSourceAdMadeWithoutActivityKeepsFinishedInit() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Object> firstResult = new CopyOnWriteArrayList<>();
        // The first load is awaited before the other ads exist, so its init has finished when they
        // are created.
        ironSourceInterstitial(activity, "is_first").loadAd(collect(firstResult));
        await(firstResult);
        BaseAd later = ironSourceInterstitial(activity, "is_second");
        // This ad has no activity and is never loaded. The test only requires that creating it
        // does not stop the later load from producing an adapter.
        ironSourceInterstitial(null, "is_third");
        List<Object> laterResult = new CopyOnWriteArrayList<>();
        later.loadAd(collect(laterResult));
        await(laterResult);

        assertTrue(firstResult.get(0) instanceof BaseAdAdapter);
        // The message prints the whole result, so a failure shows the AdError2 instead of just
        // false.
        assertTrue(String.valueOf(laterResult), laterResult.get(0) instanceof BaseAdAdapter);
    }

    @Test
    public void ironSourceRewardedShowFailureClosesTheAd() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IronSourceRewardedVideoAdn adn = (IronSourceRewardedVideoAdn) createAdn(activity, "reward", 6,
                "{\"adn_id\":10002,\"placement_id\":\"is_rv\",\"adn_app_key\":\"is_key\",\"state\":1}");
        List<Object> result = new CopyOnWriteArrayList<>();
        adn.loadAd(collect(result));
        await(result);
        final List<String> calls = new CopyOnWriteArrayList<>();
        ((BaseAdAdapter) result.get(0)).setListener(showsAndCloses(calls));

        // The show-failed callback is called directly with the loaded placement id and a null
        // error. The listener must then see close and no show.
        adn.onRewardedVideoAdShowFailed("is_rv", null);
        ShadowLooper.idleMainLooper();
        assertEquals("[close]", calls.toString());
    }

    @Test
    public void startAppInterstitialShownThenHiddenReportsClose() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StartAppInterstitialAdn adn = (StartAppInterstitialAdn) createAdn(activity, "interstitial", 5,
                "{\"adn_id\":10001,\"placement_id\":\"sa_full\",\"adn_app_key\":\"sa_key\",\"state\":1}");
        List<Object> result = new CopyOnWriteArrayList<>();
        adn.loadAd(collect(result));
        await(result);
        final List<String> calls = new CopyOnWriteArrayList<>();
        ((BaseAdAdapter) result.get(0)).setListener(showsAndCloses(calls));

        // Both callbacks must come from show() plus one looper drain, show first.
        adn.show();
        ShadowLooper.idleMainLooper();
        assertEquals("[show, close]", calls.toString());
    }

    /** A listener that adds "show" and "close" to calls as the ad reports them. */
    private static AdInteractionListener showsAndCloses(final List<String> calls) {
        // onClick and onEvent do nothing, so calls holds only these two words in arrival order.
        return new AdInteractionListener() {
            @Override
            public void onClick() {
            }

            @Override
            public void onClose() {
                calls.add("close");
            }

            @Override
            public void onEvent(int what, Object extra) {
            }

            @Override
            public void onShow() {
                calls.add("show");
            }
        };
    }

    private static BaseAd ironSourceInterstitial(Activity activity, String placement) throws Exception {
        // The placement is concatenated into the JSON unescaped, so it must not contain quotes or
        // backslashes.
        BaseAd adn = createAdn(activity, "interstitial", 5, "{\"adn_id\":10002,\"placement_id\":\""
                + placement + "\",\"adn_app_key\":\"is_key\",\"state\":1}");
        // This fails early if the factory maps the entry to another class, rather than later at a
        // cast.
        assertTrue(adn instanceof IronSourceInterstitialAdn);
        return adn;
    }

    /** The adapter the factory makes for one slot (its ad type also the placement type) and adn. */
    private static BaseAd createAdn(Activity activity, String slotKey, int adType, String adnJson) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Each call re-initialises the business context with a default AdConfig, so every ad in a
        // test shares that setup.
        BusinessContext.init(app, AdConfig.newBuilder().build());
        AdTask.Builder builder = new AdTask.Builder();
        builder.slotKey = slotKey;
        builder.adType = adType;
        builder.loadType = 1;
        // Each task gets its own AdContext on the test application, whatever activity is attached.
        builder.context = new AdContext(app, new InitConfig.Builder().setAppKey("key").build());
        // With a null activity, withActivity is skipped and the task carries none.
        if (activity != null) {
            builder.withActivity(activity);
        }
        AdnSettings settings = new AdnSettings(new JSONObject(adnJson));
        // placementType and adnStatus are set on the parsed settings after construction, so they
        // hold whatever the JSON held.
        settings.placementType = adType;
        settings.adnStatus = 1;
        return AdnAdFactory.createAdn(settings, builder.build());
    }

    /** Gathers the load result: the first adapter on success, the error on failure. */
    private static LoadCallback collect(final List<Object> result) {
        return new LoadCallback() {
            @Override
            public void onLoadSuccess(AdTask slot, PriceAd priceAd, List<BaseAdAdapter> list) {
                // Only the first adapter is kept, and an empty success list would throw here.
                result.add(list.get(0));
            }

            @Override
            public void onLoadFail(AdTask slot, PriceAd priceAd, AdError2 error) {
                result.add(error);
            }
        };
    }

    @SafeVarargs
    private static void await(List<Object>... results) throws InterruptedException {
        // This allows at most 300 rounds of 10 ms, about 3 s. It returns without failing on
        // timeout, so the caller's get(0) or size check reports the miss.
        for (int i = 0; i < 300; i++) {
            boolean all = true;
            for (List<Object> result : results) {
                // Using &= makes the flag true only when every list has an entry: one filled list
                // and one empty list give false.
                all &= !result.isEmpty();
            }
            if (all) {
                break;
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // Whether the loop broke early or timed out, one more drain and a 50 ms pause let
        // callbacks posted right after the result run before the test continues.
        ShadowLooper.idleMainLooper();
        Thread.sleep(50);
    }
}
