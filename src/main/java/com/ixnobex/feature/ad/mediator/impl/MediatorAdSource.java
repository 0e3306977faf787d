/*
 * Loads ads for one placement by walking its ad requests in list order, one platform at a time,
 * until one returns a list. setListener starts the chain: canLoad checks the format and the
 * request at retryIndex and gets a loader from the factory, and requestAds calls load. On error,
 * retryIndex advances and the next request is tried until none remain, which ends in failLoad with
 * code 3. A successful list is kept in ads and handed out head first by getAdInfo, and retryIndex
 * goes back to 0. Each step sends pull or action stats tagged with the placement id and traceId.
 */
package com.ixnobex.feature.ad.mediator.impl;

import android.content.Context;
import android.text.TextUtils;

import com.ixnobex.feature.ad.mediator.entity.AdPlacement;
import com.ixnobex.feature.ad.mediator.entity.AdRequest;
import com.ixnobex.feature.ad.mediator.publish.AdSource;
import com.ixnobex.feature.ad.mediator.publish.adinfo.AdInfo;
import com.ixnobex.feature.ad.mediator.publish.loader.AdLoader2;
import com.ixnobex.feature.ad.mediator.publish.loader.AdRequest2;
import com.ixnobex.feature.ad.mediator.publish.loader.LoaderFactory;
import com.ixnobex.feature.ad.mediator.stats.MediatorStats;

import java.util.List;

public class MediatorAdSource implements AdSource {

    /**
     * Last delivered list; replaced whole on each success and drained one entry at a time by
     * getAdInfo.
     */
    private volatile List<AdInfo> ads;

    private Context context;
    private LoaderFactory adSourceFactory;
    private String traceId;

    /**
     * Index into placement.getAdRequests() of the request being tried; reset to 0 after a success
     * or a final failure.
     */
    private int retryIndex = 0;

    /**
     * Start of the whole mediation run, used for overall durations. failLoad reports it once and
     * then sets it to 0, so a repeated failure sends no second mediator fail stat.
     */
    private long startTime;
    private AdLoader2 adSource;
    private AdPlacement placement;
    /**
     * Start of the current single-platform request, used for per-platform durations.
     */
    private long requestTime;

    /**
     * True while a loader call is outstanding; setListener and canLoad start no new load while it
     * is set.
     */
    private volatile boolean loading = false;

    private Listener listener;

    /**
     * The versioncode argument is stored as traceId and attached to every stats report.
     */
    public MediatorAdSource(Context context, AdPlacement placement, LoaderFactory adSourceFactory,
                     String versioncode) {
        this.context = context;
        this.placement = placement;
        this.adSourceFactory = adSourceFactory;
        this.traceId = versioncode;
    }

    @Override
    public synchronized void setListener(Listener listener) {
        this.listener = listener;
        // A listener set during a load only changes where later callbacks go; no new run or start
        // report is made.
        if (loading) {
            return;
        }

        // Each call while idle begins a new run: a mediator start report, a fresh startTime, and a
        // load from the current retryIndex.
        MediatorStats.reportPull("mediator", placement.getFormat(),
                "start", placement.getId(), "", 0, 0,
                0, traceId);

        startTime = System.currentTimeMillis();

        tryLoad();
    }

    /**
     * Removes and returns the first ad, so each AdInfo is handed out once; returns null when the
     * list is null or drained.
     */
    @Override
    public synchronized AdInfo getAdInfo() {
        if (ads != null && !ads.isEmpty()) {
            AdInfo adInfo = ads.get(0);
            ads.remove(0);
            return adInfo;
        }

        return null;
    }

    private void tryLoad() {
        if (!canLoad()) {
            return;
        }

        requestAds();
    }

    private void requestAds() {
        AdRequest adRequest = currentRequest();
        // Set before the loader call, so a setListener arriving meanwhile does not start a second
        // load.
        loading = true;

        AdRequest2.Builder builder = new AdRequest2.Builder()
                .setCount(adRequest.getCount())
                .setPlaceId(adRequest.getUnitid())
                .setFormat(adRequest.getExt())
                .setUnitId(placement.getId());

        MediatorStats.reportPull(adRequest.getPlatform(), placement.getFormat(),
                "start", placement.getId(), adRequest.getUnitid(), 0, 0,
                0, traceId);
        requestTime = System.currentTimeMillis();

        // requestAds runs only after canLoad returned true, and canLoad has just stored the loader
        // for the current request in adSource.
        adSource.load(context, builder.build(), new AdLoader2.Listener() {

            @Override
            public void onError(int code, String message) {
                if (requestTime > 0) {
                    MediatorStats.reportPull(adRequest.getPlatform(), placement.getFormat(),
                            "fail", placement.getId(), adRequest.getUnitid(), 0, code,
                            System.currentTimeMillis() - requestTime, traceId);
                }

                loading = false;
                // Moves to the next ad request in priority order. E.g. with three requests, a
                // failure at index 2 makes currentRequest null and the run ends with failLoad(3,
                // "no ad filled").
                retryIndex++;

                if (currentRequest() == null) {
                    failLoad(3, "no ad filled");
                } else {
                    tryLoad();
                }
            }

            @Override
            public void onLoadedList(List<AdInfo> ads) {
                if (requestTime > 0) {
                    // Success is reported twice: once for the whole run, under "mediator" and
                    // timed from startTime, and once for the platform, timed from requestTime.
                    MediatorStats.reportPull("mediator", placement.getFormat(),
                            "suc", placement.getId(), adRequest.getUnitid(),
                            ads == null ? 0 : ads.size(), 0,
                            System.currentTimeMillis() - startTime, traceId);

                    MediatorStats.reportPull(adRequest.getPlatform(), placement.getFormat(),
                            "suc", placement.getId(), adRequest.getUnitid(),
                            ads == null ? 0 : ads.size(), 0,
                            System.currentTimeMillis() - requestTime, traceId);
                }

                loading = false;
                // A null list is stored as is, and getAdInfo then returns null.
                MediatorAdSource.this.ads = ads;
                retryIndex = 0;

                if (listener != null) {
                    // The listener is told through onStart after the list is stored, so getAdInfo
                    // can already return it.
                    listener.onStart();
                }
            }

            @Override
            public void onLoaded(AdInfo adInfo) {
                if (adInfo == null) {
                    return;
                }
                // The one-argument onLoaded only reports an "imp" action and does not notify the
                // listener.
                MediatorStats.reportAction("imp", placement.getId(), adRequest.getUnitid(), adInfo, traceId);
            }

            @Override
            public void onAdReady(AdInfo adInfo) {
                if (adInfo == null) {
                    return;
                }
                if (listener != null) {
                    // onAdReady forwards the ad to the listener's onLoaded and then reports a
                    // "click" action.
                    listener.onLoaded(adInfo);
                }
                MediatorStats.reportAction("click", placement.getId(), adRequest.getUnitid(), adInfo, traceId);
            }

            @Override
            public void onLoaded(AdInfo adInfo, boolean isError) {
                if (adInfo == null) {
                    return;
                }
                // The two-argument onLoaded reports a "close" action and passes isError through to
                // the listener.
                MediatorStats.reportAction("close", placement.getId(), adRequest.getUnitid(), adInfo, traceId);

                if (listener != null) {
                    listener.onLoaded(adInfo, isError);
                }
            }
        });
    }

    private boolean canLoad() {
        // A placement without a format fails at once with code 5. failLoad is not called, so
        // retryIndex stays as it is and no mediator fail stat is sent.
        if (TextUtils.isEmpty(placement.getFormat())) {
            if (listener != null) {
                listener.onError(5, "format is null");
            }
            return false;
        }

        AdRequest adRequest = currentRequest();
        // Running out of requests, or reaching a request without a unit id, ends the run; an empty
        // unit id stops the chain even when later requests remain.
        if (adRequest == null || TextUtils.isEmpty(adRequest.getUnitid())) {
            failLoad(3, "no ad filled");
            return false;
        }

        adSource = adSourceFactory.createLoader(adRequest.getPlatform(), placement.getFormat());
        // When the factory has no loader for this platform, it reports code 7, skips to the next
        // request and recurses through tryLoad. This call then returns false, so the outer tryLoad
        // does nothing more.
        if (adSource == null) {
            MediatorStats.reportPull(adRequest.getPlatform(), placement.getFormat(),
                    "fail", placement.getId(), adRequest.getUnitid(), 0, 7,
                    0, traceId);

            retryIndex++;
            tryLoad();
            return false;
        }

        boolean isAdLoaded = loading;

        // Refuses to start while a previous load is still outstanding.
        return !loading;
    }

    private AdRequest currentRequest() {

        // A null placement or an index past the end yields null, which callers treat as no request
        // left.
        if (placement != null && placement.getAdRequests().size() > retryIndex) {
            return placement.getAdRequests().get(retryIndex);
        }

        return null;
    }

    private void failLoad(int errorCode, String msg) {
        // Resetting to 0 lets a later setListener restart from the first request.
        retryIndex = 0;
        if (startTime > 0) {
            MediatorStats.reportPull("mediator", placement.getFormat(),
                    "fail", placement.getId(), placement.getId(), 0,
                    errorCode, System.currentTimeMillis() - startTime, traceId);
            startTime = 0;
        }

        if (listener != null) {
            listener.onError(errorCode, msg);
        }
    }

}
