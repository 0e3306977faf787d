/*
 * Native ad that, for video ads, parses VAST, shares or starts the media download through
 * AdResourceManager, and turns player events into VAST tracking calls, OM SDK video events and
 * VideoListener2 callbacks; other ads only load images. loadAdResource must run first: it creates
 * vastTracker and the ad's asset, which bindVideoView needs before it subscribes videoEventHandler
 * to the player and resumes playback. registerAdViews opens the OM session and sets click
 * listeners, and recordImpression and handleClick report through it. destroyAd finishes the
 * session and nulls its event objects, so later player events skip OM calls. Player position and
 * mute state are kept in UcAdData, so a re-bound view picks them up.
 */
package com.elravo.adn.ucads;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.iab.omid.library.alibabainc.adsession.AdEvents;
import com.iab.omid.library.alibabainc.adsession.AdSession;
import com.iab.omid.library.alibabainc.adsession.video.Position;
import com.iab.omid.library.alibabainc.adsession.video.VastProperties;
import com.iab.omid.library.alibabainc.adsession.video.VideoEvents;
import com.elravo.adn.ucads.cache.AdLocalCacheManager;
import com.elravo.adn.ucads.cache.ClearExpiredImagesTask;
import com.elravo.adn.ucads.click.ClickHandler;
import com.elravo.adn.ucads.nativeres.AdResourceManager;
import com.elravo.adn.ucads.nativeres.CacheEntry;
import com.elravo.adn.ucads.nativeres.AddTaskRunnable;
import com.elravo.adn.ucads.nativeres.DeleteAdInfoTask;
import com.elravo.adn.ucads.nativeres.DownloadManager2;
import com.elravo.adn.ucads.nativeres.DownloadManagerChecker;
import com.elravo.adn.ucads.nativeres.DownloadRequest;
import com.elravo.adn.ucads.nativeres.DownloadTask;
import com.elravo.adn.ucads.nativeres.NativeImageView;
import com.elravo.adn.ucads.nativeui.VideoPlayView;
import com.elravo.adn.ucads.nativeui.ViewConfig;
import com.elravo.adn.ucads.report.OmSdkHelper;
import com.elravo.adn.ucads.storage.AdLocalInfo;
import com.elravo.adn.ucads.callback.StringArrayCallback;
import com.elravo.adn.ucads.vast.ContentItem;
import com.elravo.adn.ucads.vast.MediaConfig;
import com.elravo.adn.ucads.vast.MuteTracking;
import com.elravo.adn.ucads.vast.ProgressMsTracking;
import com.elravo.adn.ucads.vast.ProgressTracking;
import com.elravo.adn.ucads.vast.TrackingReporter;
import com.elravo.adn.ucads.vast.VastAd;
import com.elravo.adn.ucads.vast.VastParser;
import com.elravo.api.AdError2;
import com.elravo.api.http.ImageCallback;
import com.elravo.api.http.ImageLoader;
import com.elravo.sdk.business.ad.AdWrapper;
import com.elravo.sdk.business.ad.NativeMediaView;
import com.elravo.sdk.business.debug.SdkConstants;
import com.elravo.sdk.util.ErrorCode;
import com.elravo.sdk.util2.Logger;
import com.elravo.sdk.util2.StringUtil2;
import com.elravo.sdk.util2.ThreadManager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Native ad that drives VAST tracking, the OM SDK session, media download and image binding for
 * one ad. nativeAdData is the concrete NativeAdData this ad was built with.
 */
public final class NativeAdImpl extends AbstractUcAd {
    /** How far a media file's width/height ratio may be from the ad's video size. */
    private static final float VAST_RATIO_TOLERANCE = 0.1f;
    /**
     * MIME types that VastParser may pick a media file from in loadAdResource.
     */
    private static final List<String> VIDEO_MIME_TYPES = Arrays.asList("video/mp4", "video/3gpp", "video/webm");

    /**
     * Created in loadAdResource once VAST is parsed and null before that, so every use checks it.
     * Fired progress and mute markers are removed from its lists, so each one fires once.
     */
    protected TrackingReporter vastTracker;
    /**
     * Keys 0, 25, 50, 75 and 100 map to false until the matching OM event fires, and then the key
     * is deleted, so get(key, true) reads true once it has fired. Null unless the ad was built
     * with the video flag, and then no OM start, quartile or complete event is sent.
     */
    private SparseBooleanArray quartileTracker;

    /**
     * Set by registerAdViews and cleared by destroyAd; videoEvents exists only for video ads.
     */
    protected AdSession adSession = null;

    protected AdEvents adEvents = null;
    protected VideoEvents videoEvents = null;
    protected NativeAdData nativeAdData;
    protected AdResourceManager resourceManager;
    List<View> clickViews;
    /**
     * Must be set before a player is bound, because the event handler calls it without a null
     * check.
     */
    VideoListener2 videoListener;

    public DownloadListener2 downloadListener;

    /**
     * False once the player reports AdStarted, and true after AdVideoComplete.
     */
    boolean paused;
    AdLocalInfo adBinder;
    boolean isPlaybackPaused;
    /**
     * The player events that bindVideoView subscribes videoEventHandler to.
     */
    private static final ArrayList<String> videoEventNames = new ArrayList<String>() {{
        this.add("AdLoaded");
        this.add("AdStarted");
        this.add("AdVideoStart");
        this.add("AdVolumeChange");
        this.add("AdVideoReplayClk");
        this.add("AdRemainingTimeChange");
        this.add("AdError");
        this.add("AdVideoTooLate");
        this.add("AdImpression");
        this.add("AdVideoComplete");
        this.add("AdResumed");
        this.add("AdPaused");
    }};

    /**
     * Player event sink. bindVideoView registers it by weak reference, and this field keeps it
     * alive as long as the ad. Progress data is read as [elapsed ms, total, percent], and volume
     * and start events carry the volume in [0].
     */
    private final StringArrayCallback videoEventHandler = new StringArrayCallback() {
        @Override
        public void onResult(String eventName, String[] eventData) {
            int errCode;
            switch (eventName) {
                case "AdRemainingTimeChange":
                    if (eventData == null) {
                        break;
                    }
                    TrackingReporter stateHandler = vastTracker;
                    // Fires VAST progress markers, percent markers by eventData[2] and millisecond
                    // markers by eventData[0]. Example: for [6000, 20000, 30], a 25% marker and a
                    // 5000 ms marker both fire and are removed. A value that is not a number ends
                    // only this block; the listener calls below still run.
                    progressTracking:
                    if (stateHandler != null && eventData != null && eventData.length > 2) {
                        int elapsedMs, progressPct;
                        try {
                            elapsedMs = Integer.parseInt(eventData[0]);
                            progressPct = Integer.parseInt(eventData[2]);
                        } catch (NumberFormatException e) {
                            Logger.format("onAdProgress process failed : NumberFormatException");
                            break progressTracking;
                        }

                        for (Iterator<ProgressTracking> iterator = stateHandler.adData.videoProgressEvents.iterator(); iterator.hasNext(); ) {
                            ProgressTracking marker = iterator.next();
                            if (progressPct >= marker.progress) {
                                stateHandler.trackUrl(marker, "va_prog1");
                                iterator.remove();
                            }
                        }

                        for (Iterator<ProgressMsTracking> iterator = stateHandler.adData.absoluteEvents.iterator(); iterator.hasNext(); ) {
                            ProgressMsTracking msMarker = iterator.next();
                            if (elapsedMs >= msMarker.progressMs) {
                                stateHandler.trackUrl(msMarker, "va_prog2");
                                iterator.remove();
                            }
                        }
                    }
                    videoListener.onVastProgress(NativeAdImpl.this, eventData);

                    if (eventData.length > 2) {
                        int currTime = StringUtil2.parseIntOrDefault(eventData[0], -1);
                        int totalTime = StringUtil2.parseIntOrDefault(eventData[1], -1);
                        // The current position is saved so that bindVideoView can resume a
                        // re-bound player there. It is -1 when the value cannot be parsed.
                        getAdData().state = currTime;

                        videoListener.onProgress(NativeAdImpl.this, currTime, totalTime);

                        // Only the bracket that holds the current percent is checked: at 60 only
                        // key 50 can fire, and at 80 only key 75. Each key fires once because it
                        // is deleted after firing.
                        if (quartileTracker != null && videoEvents != null) {
                            int percentComplete = StringUtil2.parseIntOrDefault(eventData[2], 0);
                            SparseBooleanArray quartiles = quartileTracker;
                            if (percentComplete >= 75) {
                                if (!quartiles.get(75, true)) {
                                    quartiles.delete(75);
                                    videoEvents.thirdQuartile();
                                    if (SdkConstants.forceUpgrade) {
                                        Logger.log("UcNativeAd", "omsdk 3/4");
                                    }
                                }
                            } else if (percentComplete >= 50) {
                                if (!quartiles.get(50, true)) {
                                    quartiles.delete(50);
                                    videoEvents.midpoint();
                                    if (SdkConstants.forceUpgrade) {
                                        Logger.log("UcNativeAd", "omsdk 1/2");
                                    }
                                }
                            } else if (percentComplete >= 25) {
                                if (!quartiles.get(25, true)) {
                                    quartiles.delete(25);
                                    videoEvents.firstQuartile();
                                    if (SdkConstants.forceUpgrade) {
                                        Logger.log("UcNativeAd", "omsdk 1/4");
                                    }
                                }
                            }
                        }
                    }

                    break;
                case "AdStarted":
                    paused = false;
                    break;
                case "AdImpression":
                    if (vastTracker != null) {
                        // Sends the VAST impression URLs tagged va_firfr when the player reports
                        // its impression; recordImpression sends the same list tagged va_show.
                        vastTracker.trackAll(vastTracker.adData.impressionUrls, "va_firfr");
                    }
                    break;
                case "AdVolumeChange":
                    if (eventData == null || eventData.length <= 0) {
                        break;
                    }

                    TrackingReporter muteTracker = vastTracker;
                    muteTracking:
                    if (muteTracker != null && StringUtil2.isNotEmpty(eventData[0])) {
                        int volume;
                        try {
                            volume = Integer.parseInt(eventData[0]);
                        } catch (NumberFormatException e) {
                            break muteTracking;
                        }

                        // Volume 0 fires mute markers and volume 100 fires unmute markers; any
                        // other volume fires none. Fired markers are removed.
                        for (Iterator<MuteTracking> iterator = muteTracker.adData.muteEvents.iterator(); iterator.hasNext(); ) {
                            MuteTracking muteEvent = iterator.next();
                            if (volume == 0 && muteEvent.mute || volume == 100 && !muteEvent.mute) {
                                muteTracker.trackUrl(muteEvent, "va_mst");
                                iterator.remove();
                            }
                        }
                    }

                    // errorCode doubles as the mute state: 0 when the volume is "0" and 1
                    // otherwise. bindVideoView reads it back to re-apply mute, and OM receives it
                    // as the volume.
                    errCode = "0".equals(eventData[0]) ? 0 : 1;
                    getAdData().errorCode = errCode;

                    if (videoEvents != null) {
                        videoEvents.volumeChange(errCode);
                        if (SdkConstants.forceUpgrade) {
                            Logger.log("UcNativeAd", "omsdk volumeChange");
                        }
                    }

                    // Code 1 tells the listener that the click was a volume change; replay below
                    // uses 2.
                    videoListener.onVideoViewClick(NativeAdImpl.this, 1);

                    break;
                case "AdVideoStart":
                    if (eventData == null || eventData.length <= 0) {
                        break;
                    }

                    SparseBooleanArray quartiles = quartileTracker;
                    // OM start is sent once, guarded by key 0.
                    if (quartiles != null && videoEvents != null && !quartiles.get(0, true)) {
                        quartiles.delete(0);
                        // Duration in seconds from the asset's milliseconds, e.g. 15000 gives
                        // 15.0, or 0.1 when it is unknown.
                        float duration = getAdData().asset != null && getAdData().asset.videoDuration > 0L ? getAdData().asset.videoDuration / 1000.0f : 0.1f;

                        float volume = "0".equals(eventData[0]) ? 0.0f : 1.0f;

                        videoEvents.start(duration, volume);

                        if (SdkConstants.forceUpgrade) {
                            Logger.log("UcNativeAd", "omsdk start");
                        }
                    }

                    videoListener.onVideoStart(NativeAdImpl.this);
                    break;
                case "AdError":
                    // Code and message are forwarded only when both are present.
                    if (eventData != null && eventData.length > 1) {
                        videoListener.onVideoError(NativeAdImpl.this, eventData[0], eventData[1]);
                    }
                    break;
                case "AdVideoComplete":
                    paused = true;
                    // The position is reset so that the next bind starts from the beginning.
                    getAdData().state = 0;

                    // Progress markers that have not fired yet are sent at completion, together
                    // with the complete URLs.
                    TrackingReporter reporter = vastTracker;
                    if (reporter != null) {
                        reporter.trackAll(reporter.adData.completeUrls, "va_comp");
                        reporter.trackAll(reporter.adData.videoProgressEvents, "va_prog1");
                        reporter.trackAll(reporter.adData.absoluteEvents, "va_prog2");
                    }

                    SparseBooleanArray quartileFlags = quartileTracker;
                    if (quartileFlags != null && videoEvents != null && !quartileFlags.get(100, true)) {
                        quartileFlags.delete(100);
                        videoEvents.complete();
                        if (SdkConstants.forceUpgrade) {
                            Logger.log("UcNativeAd", "omsdk complete");
                        }
                    }

                    videoListener.onVideoComplete(NativeAdImpl.this);
                    break;
                case "AdVideoReplayClk":
                    videoListener.onVideoViewClick(NativeAdImpl.this, 2);
                    break;
                case "AdVideoTooLate":
                    break;
                case "AdLoaded":
                    if (vastTracker != null) {
                        // destroyAd reads this flag when it ends tracking.
                        vastTracker.trackingEnabled = true;
                    }
                    break;
                case "AdPaused":
                    // OM pause and resume are sent only while a video session exists.
                    if (videoEvents != null) {
                        videoEvents.pause();
                        if (SdkConstants.forceUpgrade) {
                            Logger.log("UcNativeAd", "omsdk pause");
                        }
                    }
                    break;
                case "AdResumed":
                    if (videoEvents != null) {
                        videoEvents.resume();
                        if (SdkConstants.forceUpgrade) {
                            Logger.log("UcNativeAd", "omsdk resume");
                        }
                    }
                default:
                    break;
            }

            Logger.log("UcNativeAd", "player notify event : " + eventName);
        }
    };

    /**
     * Progress steps of the VAST tracker, or null until loadAdResource has parsed VAST.
     */
    public final List<Integer> getProgressMarks() {
        return vastTracker != null ? this.vastTracker.progressSteps : null;
    }

    /**
     * Uses the shared AdResourceManager singleton, through which all downloads and the cache index
     * go.
     */
    public NativeAdImpl(NativeAdData adData) {
        this.nativeAdData = adData;
        this.resourceManager = AdResourceManager.getInstance();
        if (this.nativeAdData.isSpecialFlag()) {
            this.quartileTracker = new SparseBooleanArray(5);
            this.quartileTracker.put(0, false);
            this.quartileTracker.put(25, false);
            this.quartileTracker.put(50, false);
            this.quartileTracker.put(75, false);
            this.quartileTracker.put(100, false);
        }
    }

    public final NativeAdData getNativeAdData() {
        return this.nativeAdData;
    }

    @Override
    public final UcAdInfo getAdInfo() {
        return this.nativeAdData;
    }

    /**
     * Reads the inherited adData, not nativeAdData.
     */
    public final boolean isOmsdkAd() {
        return adData.isVideo;
    }

    /**
     * The same flag gates VAST parsing, quartile reporting, click tracking and mute-on-click.
     */
    public final boolean isVideoAd() {
        return nativeAdData.isSpecialFlag();
    }

    /**
     * Opens or reuses the OM session on container, then makes each non-null view clickable. Only
     * ads with extras or the video flag get a session, and only when container is non-null.
     */
    public final void registerAdViews(ViewGroup container, View... viewables) {
        boolean isVideo = this.nativeAdData.isSpecialFlag();

        if (this.nativeAdData.getExtras() != null || isVideo ) {

            if (container != null) {

                // A reused session drops its old obstructions and is pointed at the new container;
                // its event objects are kept.
                if (adSession != null) {
                    adSession.removeAllFriendlyObstructions();
                    adSession.registerAdView(container);
                } else {
                    // May return null, and then this ad sends no OM events.
                    adSession = OmSdkHelper.createAdSession(getAdData().asset, nativeAdData.getExtras(), isVideo);
                    if (adSession != null) {
                        if (SdkConstants.forceUpgrade) {
                            Logger.log("UcNativeAd", "omsdk generate AdSession success");
                        }
                        adSession.registerAdView(container);

                        adEvents = AdEvents.createAdEvents(adSession);
                        if (isVideo) {
                            // Video events are created before start() and loaded() is called after
                            // it, so the session reports a non-skippable standalone video.
                            videoEvents = VideoEvents.createVideoEvents(adSession);

                            adSession.start();
                            if (SdkConstants.forceUpgrade) {
                                Logger.log("UcNativeAd", "omsdk adsession started. videoEvents create success");
                            }

                            VastProperties vastProperties = VastProperties.createVastPropertiesForNonSkippableVideo(false, Position.STANDALONE);
                            videoEvents.loaded(vastProperties);

                            if (SdkConstants.forceUpgrade) {
                                Logger.log("UcNativeAd", "omsdk load Vast properties success.");
                            }
                        } else {
                            adSession.start();

                            if (SdkConstants.forceUpgrade) {
                                Logger.log("UcNativeAd", "omsdk adsession started. image ad");
                            }
                        }
                    }
                }
            }
        }

        if (viewables == null) {
            return;
        }

        // Kept as given, null entries included.
        this.clickViews = Arrays.asList(viewables);

        for (View clickView : viewables) {

            if (clickView == null) {
                continue;
            }

            clickView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // For a video ad, a media view whose current video player is set to mute on
                    // click toggles mute instead of opening the ad.
                    boolean reHandle = false;

                    if (v instanceof NativeMediaView) {
                        View view = ((NativeMediaView) v).getCurrentView();
                        if (view instanceof VideoPlayView) {
                            VideoPlayView videoPlayView = (VideoPlayView) view;
                            ViewConfig viewConfig = videoPlayView.getViewConfig();
                            reHandle = viewConfig != null && viewConfig.muteOnClick;
                        }
                    }

                    if (isVideoAd() && reHandle) {
                        NativeMediaView view = (NativeMediaView) v;
                        if (view.getCurrentView() instanceof VideoPlayView) {
                            VideoPlayView videoPlayView = (VideoPlayView) view.getCurrentView();
                            videoPlayView.toggleMute();
                        }
                        return;
                    }

                    handleClick();
                }
            });
        }
    }

    /**
     * Opens the landing page: ads whose info is isSpecialType go through dispatchClick with the
     * extra field, others through openDeepLink with package and scheme. Video ads also send the
     * VAST click URLs, and the listener is told last.
     */
    public final void handleClick() {
        if (this.getAdInfo().isSpecialType()) {
            ClickHandler.dispatchClick(nativeAdData.getLandingPageUrl(), nativeAdData.getExtraField());
        } else {
            ClickHandler.openDeepLink(nativeAdData.getLandingPageUrl(), nativeAdData.getPkgName(), nativeAdData.getSchemeUrl());
        }

        if (nativeAdData.isSpecialFlag()) {
            TrackingReporter tracker = this.vastTracker;
            if (tracker != null) {
                tracker.trackAll(tracker.adData.clickUrls, "va_cli");
            }
        }

        listener.onAdClick(this);
    }

    /**
     * Reports the show to the listener and to OM, then, for video ads, sets trackingDone and sends
     * every VAST impression URL tagged va_show.
     */
    public final void recordImpression() {
        listener.onAdShow(this);

        if (adEvents != null) {
            adEvents.impressionOccurred();
            if (SdkConstants.forceUpgrade) {
                Logger.log("UcNativeAd", "omsdk impressionOccurred success");
            }
        }

        if (nativeAdData.isSpecialFlag()) {
            TrackingReporter tracker = this.vastTracker;
            if (tracker != null) {
                if (!tracker.trackingDone) {
                    tracker.trackingDone = true;
                }
                for (ContentItem content : tracker.adData.impressionUrls) {
                    tracker.trackUrl(content, "va_show");
                }
            }
        }
    }

    /**
     * Registers the views drawn over view as OM friendly obstructions and returns whether view
     * itself is VISIBLE. Returns true without any work when there is no session or no view.
     */
    public final boolean checkObstructions(View view) {
        if (adSession == null || view == null) {
            return true;
        }
        boolean visible = true;
        long startTime = System.currentTimeMillis();
        AdSession session = this.adSession;
        // An invisible view returns false, and no obstruction is registered.
        if (view.getVisibility() != View.VISIBLE) {
            visible = false;
        } else {
            // walk up the hierarchy and register every later sibling that overlaps the view
            while (view.getParent() instanceof ViewGroup) {
                ViewGroup parent = (ViewGroup) view.getParent();
                int count = 0;
                int parentCount = parent.getChildCount();

                // Finds the index of view in its parent; later children are drawn above it.
                // Example: children [A, view, B, C] give index 1, so B and C are tested. If view
                // is not found, the index equals the count and no child is tested.
                while (count < parentCount && parent.getChildAt(count) != view) {
                    ++count;
                }

                for (int i = count + 1; i < parent.getChildCount(); ++i) {
                    // Both rectangles are on-screen visible areas, and any overlap, however small,
                    // counts.
                    Rect sourceRect = new Rect();
                    view.getGlobalVisibleRect(sourceRect);
                    View obstructionView = parent.getChildAt(i);
                    Rect obstructionRect = new Rect();
                    obstructionView.getGlobalVisibleRect(obstructionRect);
                    if (Rect.intersects(sourceRect, obstructionRect)) {
                        if (SdkConstants.forceUpgrade) {
                            Logger.log("UcNativeAd", "find an obstruction: " + obstructionRect.toString() + obstructionView);
                        }
                        session.addFriendlyObstruction(obstructionView);
                    }
                }

                // Climbs one level; the loop ends at the first parent that is not a ViewGroup.
                view = parent;
            }
        }

        if (SdkConstants.forceUpgrade) {
            Logger.log("UcNativeAd", " obstructions cost: " + (System.currentTimeMillis() - startTime));
        }

        return visible;
    }

    /**
     * For video ads, parses VAST once, sets up tracking, then finds the media in a running
     * download, in the cache or through a new download, and reports each step to downloadListener,
     * which must be set. For other ads it queues a download-manager check and the image downloads.
     */
    public final void loadAdResource() {
        boolean isVideo = nativeAdData.isSpecialFlag();

        if (nativeAdData.getExtras() != null || isVideo) {
            OmSdkHelper.init(UcAdConfig.getOmKey());
        }

        if (nativeAdData.isSpecialFlag()) {
            AdResourceManager manager = this.resourceManager;
            if (SdkConstants.forceUpgrade) {
                Logger.log("AdResourceManager", "loadAdResource ");
            }
            // The cache index is loaded once per manager, before the entries lookup below.
            if (!manager.loaded) {
                manager.loadCacheIndex();
            }

            UcAdData adData = getAdData();
            // An existing asset means VAST was already parsed, so a second call does nothing.
            if (adData == null || !adData.info.isSpecialFlag() || adData.asset != null) {
                return;
            }

            // parse the VAST data first; the download only starts when parsing succeeded
            NativeAdData nativeAdData = this.nativeAdData;
            DownloadListener2 listener = this.downloadListener;
            VastAd vastAd;
            if (isReady()) {
                // An ad from the local cache keeps its parsed VAST as JSON; first holds the error.
                Pair<AdError2, VastAd> result = VastAd.parse(nativeAdData.getVastData());
                vastAd = result.second;
                if (vastAd == null) {
                    listener.onVaseParseComplete(this, false, result.first);
                    return;
                }
            } else {
                // adData.bidType holds the wrapper limit (UcAdConfig.getWrapperLimit).
                VastParser parser = new VastParser(VAST_RATIO_TOLERANCE, VIDEO_MIME_TYPES, adData.bidType);
                // The media file is picked to fit the video size the ad declares.
                vastAd = parser.parse(nativeAdData.getSize(), nativeAdData.getVastXml());
                // A result without a usable media file fails with the parser's error.
                if (vastAd == null || vastAd.mediaFile == null) {
                    listener.onVaseParseComplete(this, false, parser.error);
                    return;
                }
            }
            MediaConfig mediaConfig = vastAd.mediaFile;
            String videoUrl = mediaConfig.url;
            // imgPath is the local file the media is downloaded to, named after its url.
            vastAd.imgPath = AdResourceManager.getVideoInfoPath(videoUrl);
            // Setting asset here also triggers the early return above on later calls.
            adData.asset = vastAd;
            nativeAdData.onVastParsed(vastAd);
            // vastTracker exists from here on, so player events now reach VAST tracking.
            vastTracker = new TrackingReporter(adData.clickUrl, nativeAdData, vastAd);
            if (canTrackOmsdk()) {
                startOmsdkTracking();
            }
            listener.onVaseParseComplete(this, true, null);

            // State codes sent by this method: 0 when the lookup starts, 1 when this ad already
            // waits on the running download, 2 when the cached file is ready, 3 when it joined a
            // running download, 4 when a new download is queued.
            listener.onVideoDownLoadStateChange(this, 0);
            if (StringUtil2.isEmpty(videoUrl)) {
                listener.onMediaDownLoadError(this, ErrorCode.URL_EMPTY);
                return;
            }

            // A running download of the same url is shared: this ad waits on it.
            DownloadTask running = manager.downloadManager.findTask(videoUrl);
            if (running != null) {
                // pendingRequests maps each request to all ads waiting on it.
                List<NativeAdImpl> ads = manager.pendingRequests.get(running.request);
                if (ads == null) {
                    ads = new ArrayList<>();
                    manager.pendingRequests.put(running.request, ads);
                } else if (ads.contains(this)) {
                    listener.onVideoDownLoadStateChange(this, 1);
                    return;
                }
                ads.add(this);
                listener.onVideoDownLoadStateChange(this, 3);
                return;
            }

            // The resource cache holds the file: its mtime is refreshed and the ad is ready. If the
            // file is gone, the stale entry is dropped and a download follows.
            CacheEntry cacheEntry = manager.entries.get(videoUrl);
            if (cacheEntry != null) {
                File file = new File(cacheEntry.path);
                if (file.exists()) {
                    file.setLastModified(System.currentTimeMillis());
                    vastAd.imgPath = cacheEntry.path;
                    manager.recordAdResource(cacheEntry.path, videoUrl, 0, 0L, file.length(), this);
                    listener.onVideoDownLoadStateChange(this, 2);
                    return;
                }
                manager.entries.remove(videoUrl);
            }

            // Expired ads are queued for cleanup and fail with DOWNLOAD_INVALID.
            long endTime = adData.getEndTime();
            if (endTime > 0L && endTime < System.currentTimeMillis()) {
                manager.addPendingAd(adData);
                listener.onMediaDownLoadError(this, ErrorCode.DOWNLOAD_INVALID);
                return;
            }

            // A new download starts owned by this ad alone; later ads join through findTask.
            DownloadRequest request = new DownloadRequest();
            request.name = adData.adId;
            request.info.url = videoUrl;
            request.info.localPath = vastAd.imgPath;
            request.info.length = mediaConfig.fileSize;
            request.maxRetryCount = UcAdConfig.getMaxTryVideo();
            // adData.priority holds the slot's download mode (0 any network, 1 Wi-Fi or 4G, 2 Wi-Fi).
            request.setNetworkListener(manager.newNetworkCondition(adData.priority));
            List<NativeAdImpl> ads = new ArrayList<>();
            ads.add(this);
            manager.pendingRequests.put(request, ads);
            // The task is added on the handler thread, not on this one.
            ThreadManager.postOnHandler(0, new AddTaskRunnable(manager.downloadManager, request));
            listener.onVideoDownLoadStateChange(this, 4);
        } else {
            DownloadManager2 downloadManager = this.resourceManager.downloadManager;
            ThreadManager.postOnHandler(0, new DownloadManagerChecker(downloadManager));
            this.resourceManager.downloadAdImages(this);
        }
    }

    /**
     * Ends with onVideoEnd: video ads hand data and callback to DeleteAdInfoTask through
     * ThreadManager.execute, and other ads are queued with addPendingAd and call back at once on
     * the calling thread.
     */
    public final void releaseAdResource() {
        AdResourceManager manager = this.resourceManager;
        UcAdData data = this.adData;
        AdResourceManager.ResultCallback callback = new AdResourceManager.ResultCallback() {
            @Override
            public void onSuccess() {
                onVideoEnd();
            }
        };
        if (data.info.isSpecialFlag()) {
            ThreadManager.execute(new DeleteAdInfoTask(manager, data, callback));
            return;
        }
        manager.addPendingAd(data);
        callback.onSuccess();
    }

    /**
     * Saves adBinder through AdLocalCacheManager, and only when canTrackOmsdk holds.
     */
    final void startOmsdkTracking() {
        if (canTrackOmsdk()) {
            AdLocalCacheManager.SingletonHolder.getInstance().save(adBinder);
        }
    }

    /**
     * Queues the ad data for cleanup, sends the VAST invisible URLs and finishes the OM session.
     */
    public final void destroyAd() {
        AdResourceManager.getInstance().addPendingAd(this.getAdData());

        TrackingReporter tracker = this.vastTracker;
        if (tracker != null) {
            if (tracker.trackingEnabled && !tracker.trackingDone) {
                tracker.trackingDone = true;
            }

            // The invisible URLs are sent on each call, tagged va_des.
            for (ContentItem content : tracker.adData.invisibleUrls) {
                tracker.trackUrl(content, "va_des");
            }
        }

        // Nulling the event objects makes the player handler skip OM calls for events that still
        // arrive.
        if (this.adSession != null) {
            adSession.removeAllFriendlyObstructions();
            adSession.finish();
            adSession = null;
            adEvents = null;
            videoEvents = null;
            if (SdkConstants.forceUpgrade) {
                Logger.log("UcNativeAd", "omsdk adsession finish");
            }
        }
    }

    /**
     * True only when playback is paused, adBinder is set and isReady() is false; it gates both the
     * save of adBinder and the cleanup in onVideoEnd.
     */
    final boolean canTrackOmsdk() {
        return isPlaybackPaused && adBinder != null && !isReady();
    }

    /**
     * When canTrackOmsdk holds, video ads delete their stored record by ad id on the calling
     * thread, and other ads post a task that clears expired images.
     */
    public final void onVideoEnd() {
        if (canTrackOmsdk()) {
            if (nativeAdData.isSpecialFlag()) {
                AdLocalCacheManager cacheManager = AdLocalCacheManager.SingletonHolder.getInstance();
                String adId = getAdId();
                cacheManager.dao.deleteVideoAd(adId);
            } else {
                AdLocalCacheManager cacheManager = AdLocalCacheManager.SingletonHolder.getInstance();
                ThreadManager.postOnHandler(0, new ClearExpiredImagesTask(cacheManager));
            }
        }
    }

    /**
     * Shows the cover image in an ImageView at the image's declared width and height, and makes it
     * open the icon URL once it has loaded. It does nothing more unless both the cover and icon
     * URLs are non-empty. The view is added as a friendly obstruction first.
     */
    public final void loadCoverImage(View view) {
        if (!(view instanceof ImageView)) {
            return;
        }

        AdSession session = this.adSession;
        if (session != null) {
            session.addFriendlyObstruction(view);
        }

        AdWrapper.AdSize2 imageInfo = nativeAdData.getImageInfo();
        if (imageInfo == null) {
            return;
        }

        String coverUrl = imageInfo.url;
        final String iconUrl = nativeAdData.getIconUrl();
        if (TextUtils.isEmpty(coverUrl) || TextUtils.isEmpty(iconUrl)) {
            return;
        }

        final int width = imageInfo.width;
        final int height = imageInfo.height;
        final ImageView imageView = (ImageView) view;
        // display gets the ad's scale type, but the callback then forces FIT_XY.
        UcAdConfig.getSdkConfig().display(coverUrl, imageView, getAdData().scaleType, new ImageCallback() {
            @Override
            public void onImageLoaded(String url, boolean success, Bitmap bitmap) {
                if (bitmap != null && bitmap.isRecycled()) {
                    return;
                }

                // Replaces the layout params with FrameLayout ones of the declared size.
                view.setLayoutParams(new FrameLayout.LayoutParams(width, height));
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setImageBitmap(bitmap);

                // Only a successful load makes the view clickable, and a failure removes an
                // earlier listener.
                if (success) {
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openUrl(iconUrl);
                        }
                    });
                } else {
                    view.setOnClickListener(null);
                }
            }
        });
    }

    /**
     * Shows the icon image stretched with FIT_XY in an ImageView; a missing icon or empty URL
     * leaves the view untouched.
     */
    public final void loadImage(View view) {
        String iconUrl = null;
        if (nativeAdData.getIcon() != null) {
            iconUrl = nativeAdData.getIcon().url;
        }

        if (view instanceof ImageView) {
            if (TextUtils.isEmpty(iconUrl)) {
                return;
            }

            UcAdConfig.getSdkConfig().display(iconUrl, (ImageView) view, getAdData().scaleType, new ImageCallback() {
                @Override
                public void onImageLoaded(String url, boolean success, Bitmap bitmap) {
                    if (bitmap != null && bitmap.isRecycled()) {
                        return;
                    }
                    ImageView imageView = (ImageView) view;
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    imageView.setImageBitmap(bitmap);
                }
            });
        }
    }

    /**
     * Video ads load the cover from the local file at coverUrl, subscribe the event handler, then
     * start the player on the downloaded file at the saved position and mute state; this needs the
     * asset from loadAdResource, and without it only a log is written. Other ads show their first
     * image in a NativeImageView.
     */
    public final void bindVideoView(View view) {
        if (this.nativeAdData.isSpecialFlag()) {
            ImageLoader imageLoader = UcAdConfig.getSdkConfig();
            String coverUrl = getAdData().coverUrl;

            if (view instanceof VideoPlayView) {
                VideoPlayView videoPlayView = (VideoPlayView) view;
                if (!TextUtils.isEmpty(coverUrl)) {
                    // coverUrl is a local path, so it is turned into a file URI for the loader.
                    Uri uri = Uri.fromFile(new File(coverUrl));
                    ImageView videoImg = videoPlayView.getCoverView();
                    ImageView.ScaleType scaleType = getAdData().scaleType;
                    imageLoader.display(uri.toString(), videoImg, scaleType, new CoverImageLoadCallback(this, videoImg, scaleType));
                }

                UcAdData adData = this.getAdData();
                int errCode;
                if (adData != null && adData.asset != null) {
                    VastAd asset = adData.asset;
                    Point adSize = asset.size;
                    boolean hasTimeout;

                    for (String eventName : videoEventNames) {
                        StringArrayCallback handler = this.videoEventHandler;
                        // Only names with no listener yet are registered, so binding twice keeps
                        // the first handler; the player holds it weakly.
                        if (videoPlayView.getListener(eventName) == null) {
                            videoPlayView.listeners.put(eventName, new WeakReference<>(handler));
                        }
                    }

                    String videoPath = asset.imgPath;
                    // With no media path, the player gets neither the load event nor the position.
                    if (StringUtil2.isNotEmpty(videoPath)) {
                        int adWidth = adSize.x;
                        int adHeight = adSize.y;
                        videoPlayView.dispatchEvent("AdLoaded", (String[]) null);
                        // Switches the player to the local file at the last position and restarts
                        // the too-late timeout.
                        videoPlayView.scheduleEvent(videoPath, adData.state);

                        // mute
                        errCode = adData.errorCode;
                        // -1 leaves the player's mute setting as it is; 0 mutes and 1 unmutes.
                        if (errCode != -1) {
                            videoPlayView.setMute(errCode == 0);
                        }
                    }
                    return;
                }

                Logger.log("UcNativeAd", "invalidate source path");

            }
        } else {
            ImageLoader imageLoader = UcAdConfig.getSdkConfig();

            AdWrapper.AdSize2 imageInfo;
            // Only the first image is used, and a null list means nothing is loaded.
            List<AdWrapper.AdSize2> images = this.nativeAdData.getImages();
            if (images == null) {
                imageInfo = null;
            } else {
                imageInfo = images.get(0);
            }

            String imageUrl = null;

            if (imageInfo != null) {
                imageUrl = imageInfo.url;
            }

            if (view instanceof NativeImageView) {
                if (!TextUtils.isEmpty(imageUrl)) {
                    ImageView.ScaleType scaleType = getAdData().scaleType;
                    imageLoader.display(imageUrl, ((ImageView) view), scaleType, new CoverImageCallback(this, view, scaleType));
                }
            }
        }

    }

    /**
     * Opens url as a click with no extra field.
     */
    public static void openUrl(String url) {
        ClickHandler.dispatchClick(url, null);
    }

    /**
     * Callbacks fed by the player event handler; onVideoViewClick gets 1 for a volume change and 2
     * for a replay in the parameter named errCode.
     */
    public interface VideoListener2 {
        void onVideoStart(AbstractUcAd ad);

        void onVideoError(AbstractUcAd ad, String errCode, String errMsg);

        void onVideoViewClick(AbstractUcAd ad, int errCode);

        void onVideoComplete(AbstractUcAd ad);

        void onVastProgress(AbstractUcAd ad, String[] eventData);

        void onProgress(AbstractUcAd ad, int position, int duration);
    }

    /**
     * Results of VAST parsing and the media lookup in loadAdResource; the state codes are listed
     * there.
     */
    public interface DownloadListener2 {
        void onVideoDownLoadStateChange(AbstractUcAd ad, int state);

        void onMediaDownLoadSuccess(AbstractUcAd ad);

        void onMediaDownLoadError(AbstractUcAd ad, ErrorCode errorCode);

        void onVaseParseComplete(AbstractUcAd ad, boolean success, AdError2 error);
    }
}
