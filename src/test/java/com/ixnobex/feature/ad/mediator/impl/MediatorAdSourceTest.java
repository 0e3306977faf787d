/*
 * Tests MediatorAdSource's waterfall over a placement parsed from JSON, with three requests in
 * priority order. Network "a" always fails, "none" gets no loader, and "b" fills or fails by flag.
 * The loader factory given to the source records each tried unit id in tried. The recorder
 * listener logs each callback in events. Each test then compares both lists with the expected
 * order.
 */
package com.ixnobex.feature.ad.mediator.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.Gson;
import com.ixnobex.feature.ad.mediator.entity.AdPlacement;
import com.ixnobex.feature.ad.mediator.publish.AdSource;
import com.ixnobex.feature.ad.mediator.publish.adinfo.AdInfo;
import com.ixnobex.feature.ad.mediator.publish.loader.AdLoader2;
import com.ixnobex.feature.ad.mediator.publish.loader.AdRequest2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MediatorAdSourceTest {

    /**
     * Priorities 1, 2 and 3 order the waterfall as u1, u2, u3. u2's platform gets no loader, so it
     * is skipped without a load call.
     */
    private static final String PLACEMENT = "{\"id\":\"feed\",\"format\":\"native\",\"adRequests\":["
            + "{\"platform\":\"a\",\"unitid\":\"u1\",\"count\":1,\"priority\":1},"
            + "{\"platform\":\"none\",\"unitid\":\"u2\",\"count\":1,\"priority\":2},"
            + "{\"platform\":\"b\",\"unitid\":\"u3\",\"count\":1,\"priority\":3}]}";

    /**
     * Unit ids in the order their loaders were asked to load. JUnit makes a new instance per test,
     * so both lists start empty.
     */
    private final List<String> tried = new ArrayList<>();
    private final List<String> events = new ArrayList<>();

    /** Network "a" always fails; "b" fills with one ad unless told to fail; no loader for others. */
    private AdLoader2 loader(String network, boolean bFails) {
        if ("a".equals(network) || "b".equals(network)) {
            return (context, request, listener) -> {
                // request.getPlaceId() carries the unit id, which is why tried ends up as u1 and
                // u3.
                tried.add(request.getPlaceId());
                if ("a".equals(network) || bFails) {
                    listener.onError(1, "fail");
                } else {
                    listener.onLoadedList(new ArrayList<>(Collections.singletonList(new TestAd())));
                }
            };
        }
        // A null loader is how a network with no implementation is reported to the source.
        return null;
    }

    private MediatorAdSource source(boolean bFails) {
        Context context = RuntimeEnvironment.getApplication();
        AdPlacement placement = new Gson().fromJson(PLACEMENT, AdPlacement.class);
        // Adapts loader to the source's factory type; the format argument is ignored.
        return new MediatorAdSource(context, placement, (network, format) -> loader(network, bFails), "1");
    }

    private AdSource.Listener recorder() {
        // Each callback adds one string. The two onLoaded overloads log "click" and "close" as
        // they stand, so the tests can tell which one fired.
        return new AdSource.Listener() {
            public void onStart() { events.add("start"); }
            public void onError(int code, String message) { events.add("error " + code + " " + message); }
            public void onLoaded(AdInfo adInfo) { events.add("click"); }
            public void onLoaded(AdInfo adInfo, boolean isError) { events.add("close"); }
        };
    }

    @Test
    public void waterfallSkipsFailedAndMissingNetworksAndHandsOutTheAdOnce() {
        MediatorAdSource source = source(false);
        // setListener alone starts the load. The loaders answer synchronously, so the whole
        // waterfall has run before the next line.
        source.setListener(recorder());

        // u1 failed, u2 had no loader, and u3 filled, which ends the waterfall.
        assertEquals(List.of("u1", "u3"), tried);
        // A fill reaches the listener only as onStart here; neither onLoaded overload is called.
        assertEquals(List.of("start"), events);
        AdInfo ad = source.getAdInfo();
        assertSame(TestAd.class, ad.getClass());
        // The ad is handed out once; the second call finds the source empty and returns null.
        assertNull(source.getAdInfo());
    }

    @Test
    public void allNetworksFailingEndsWithNoFillAndNextLoadStartsFromTheTop() {
        MediatorAdSource source = source(true);
        source.setListener(recorder());
        // A second setListener triggers a new load. tried shows it starts again at u1 rather than
        // continuing from where the failed run ended.
        source.setListener(recorder());

        assertEquals(List.of("u1", "u3", "u1", "u3"), tried);
        // Each run ends with one error, code 3 and message "no ad filled", and no onStart is
        // logged.
        assertEquals(List.of("error 3 no ad filled", "error 3 no ad filled"), events);
    }

    /**
     * The fixed ad network b returns; the first test checks its class to confirm it came from b.
     */
    static class TestAd implements AdInfo {
        public String getAdType() { return "native"; }
        public String getPlatform() { return "b"; }
        public String getTitle() { return "t"; }
        public String getDescription() { return "d"; }
        public String getCallToAction() { return "c"; }
    }
}
