/*
 * Sends VAST tracking URLs for one ad slot. Each ContentItem's URL gets its timestamp and
 * cache-busting macros filled in and is marked as sent. It then goes to AdTracker as a TrackEvent
 * built from the NativeAdData and carrying the VastAd's ad system. trackAll drains a whole list
 * this way, while the progress steps and the two boolean fields are not read here.
 */
package com.elravo.adn.ucads.vast;

import com.elravo.adn.ucads.NativeAdData;
import com.elravo.adn.ucads.tracking.AdTracker;
import com.elravo.adn.ucads.tracking.TrackEvent;
import com.elravo.sdk.util2.Logger;
import com.elravo.sdk.util2.StringUtil2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public final class TrackingReporter {

    /**
     * Shared formatter for [TIMESTAMP], giving local time with milliseconds and a numeric zone
     * offset.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ",
            Locale.getDefault());
    public List<Integer> progressSteps = new ArrayList<>(6);
    public boolean trackingEnabled;
    public boolean trackingDone;
    public VastAd adData;
    private NativeAdData adContext;
    private String slotId;

    public TrackingReporter(String str, NativeAdData ad, VastAd vastData) {
        this.slotId = str;
        this.adData = vastData;
        this.adContext = ad;
        this.progressSteps.add(Integer.valueOf(0));
        this.progressSteps.add(Integer.valueOf(1));
        this.progressSteps.add(Integer.valueOf(25));
        this.progressSteps.add(Integer.valueOf(50));
        this.progressSteps.add(Integer.valueOf(75));
        this.progressSteps.add(Integer.valueOf(100));
    }

    /**
     * Every item is removed after being handed to trackUrl, so the list must support
     * Iterator.remove, and it ends empty even when items were skipped.
     */
    public final void trackAll(List<? extends ContentItem> list, String tag) {
        Iterator<? extends ContentItem> it = list.iterator();
        while (it.hasNext()) {
            trackUrl(it.next(), tag);
            it.remove();
        }
    }

    public final boolean trackUrl(ContentItem contentItem, String tag) {
        String url = contentItem.content;
        // An item with an empty URL or already flagged is only logged, so each item is sent at
        // most once; the result is true on every path.
        if (!StringUtil2.isEmpty(url) && !contentItem.flag) {
            String trimmed = buildTrackingUrl(url);
            // Flagged before dispatch, so a second call for the same item takes the log branch.
            contentItem.flag = true;
            if (StringUtil2.isEmpty(trimmed)) {
                return true;
            }
            TrackEvent createBaseEvent = this.adContext.createBaseAd(this.slotId);
            createBaseEvent.type = 1;
            createBaseEvent.event = tag;
            createBaseEvent.adSystem = this.adData.adSystem;
            createBaseEvent.useWebView = false;
            createBaseEvent.url = trimmed;
            AdTracker.dispatch(createBaseEvent);
            return true;
        }
        Logger.format("invalidate tracking url or is tracked", new Object[0]);
        return true;
    }

    private static String buildTrackingUrl(String rawUrl) {
        if (StringUtil2.isEmpty(rawUrl)) {
            return "";
        }
        // [CACHEBUSTING] becomes a random integer from 10000000 to 99999999: Math.random() in
        // [0,1) times 9e7, plus 1e7, stays below 1e8 before the int cast.
        return StringUtil2.replace(StringUtil2.replace(rawUrl, "[TIMESTAMP]", dateFormat.format(new Date())), "[CACHEBUSTING]", "" + ((int) ((Math.random() * 9.0E7d) + 10000000.0d)));
    }
}
