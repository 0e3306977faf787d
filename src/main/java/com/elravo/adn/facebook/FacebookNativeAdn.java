/*
 * Adapts a Facebook NativeAd to the SDK's NativeVideoAd contract. It loads the ad, copies the
 * loaded ad's fields into an AdProduct, and relays clicks, impressions and video play and complete
 * events. When adnInfo.adnStatus is 2, the load uses the bid payload that fetchPriceFromAdnSdk
 * obtained through BidPriceFetcher, and notifyBid reports the auction outcome back to that bid. A
 * pending-load counter and a last-load timestamp, both static and shared by every instance,
 * throttle new loads. The instance is its own NativeAdListener, so onAdLoaded or onError completes
 * the load that loadAd started.
 */
package com.elravo.adn.facebook;

import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdSettings;
import com.facebook.ads.MediaView;
import com.facebook.ads.MediaViewListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.RewardedVideoAdListener;
import com.facebook.bidding.FBAdBidFormat;
import com.elravo.api.AdError2;
import com.elravo.sdk.business.adcore.NativeVideoAd;
import com.elravo.sdk.business.adcore.PriceInfo;
import com.elravo.sdk.business.adapter.NativeAdAdapter;
import com.elravo.sdk.business.ad.AdWrapper;
import com.elravo.sdk.business.ad.AdProduct;
import com.elravo.sdk.business.ad.NativeIconView;
import com.elravo.sdk.business.ad.NativeMediaView;
import com.elravo.sdk.business.bidding2.LoadCallback;
import com.elravo.sdk.business.context.AdTask;
import com.elravo.sdk.business.request.AdnSettings;
import com.elravo.sdk.stat.report.AdEventReporter;
import com.elravo.sdk.util2.Logger;
import com.elravo.sdk.util2.StringUtil2;
import com.elravo.sdk.util2.ThreadManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class FacebookNativeAdn extends NativeVideoAd implements NativeAdListener, BidPriceFetcher.PriceListener {
    private static final String TAG = FacebookNativeAdn.class.getSimpleName();
    /**
     * Replaced with a new NativeAd inside each posted load runnable, and stays null until the
     * first such runnable runs.
     */
    private NativeAd nativeAd;
    private BidPriceFetcher bidManager = new BidPriceFetcher();
    /**
     * Static, so it counts loads across all instances: it is incremented after a load is issued
     * and decremented in onError and onAdLoaded.
     */
    private static final AtomicInteger pendingLoadCount = new AtomicInteger(0);
    /**
     * Uptime in milliseconds when the most recent load was issued, used with pendingLoadCount in
     * the throttle check.
     */
    private static final AtomicLong lastLoadTime = new AtomicLong(0);

    public FacebookNativeAdn(AdnSettings adnInfo, AdTask slot) {
        super(adnInfo, slot);
    }

    @Override
    public final void checkoutAdnSdkBuildIn() {
        // Resolving this Facebook class makes the call fail with a class-loading error when the
        // Facebook ads SDK is not on the classpath.
        RewardedVideoAdListener.class.getName();
    }

    @Override
    public void registerViewForInteraction(ViewGroup container, View... clickableViews) {
        if (nativeAd != null) {
            // Every passed view, including the media and icon wrappers, is registered as
            // clickable.
            List<View> clickables = Arrays.asList(clickableViews);
            MediaView mediaView = null;
            AdIconView iconView = null;
            // only the first media wrapper is looked at
            for (View view : clickableViews) {
                if (view instanceof NativeMediaView) {
                    View subView = ((NativeMediaView) view).getCurrentView();
                    if (subView instanceof MediaView) {
                        mediaView = (MediaView) subView;
                        // The MediaListener is attached only for video creatives. A new listener
                        // is created on each registration, so its play-start flag starts fresh
                        // each time.
                        if (nativeAd.getAdCreativeType() == NativeAd.AdCreativeType.VIDEO) {
                            mediaView.setListener(new MediaListener());
                        }
                    }
                    // The loop stops at the first NativeMediaView even when its current view is
                    // not a MediaView, which leaves mediaView null.
                    break;
                }
            }
            for (View view : clickableViews) {
                if (view instanceof NativeIconView) {
                    // The icon wrapper's current view must be an AdIconView, or this cast throws.
                    iconView = (AdIconView) ((NativeIconView) view).getCurrentView();
                    break;
                }
            }


            nativeAd.registerViewForInteraction(container, mediaView, iconView, clickables);
        }
    }

    /**
     * Unlike the varargs overload, this one attaches no MediaListener, so video play and complete
     * events are not sent for views registered this way. Both wrappers' current views must be the
     * Facebook view types, or the casts throw.
     */
    public void registerViewForInteraction(ViewGroup container, NativeMediaView mediaView, NativeIconView iconView, View... clickables) {
        if (nativeAd != null) {
            MediaView facebookMediaView = mediaView != null ? (MediaView) mediaView.getCurrentView() : null;
            AdIconView facebookAdIconView = iconView != null ? (AdIconView) iconView.getCurrentView() : null;
            nativeAd.registerViewForInteraction(container, facebookMediaView, facebookAdIconView, Arrays.asList(clickables));
        }
    }

    @Override
    public View getAdChoicesView() {
        // Built from the current nativeAd, so it is meant to be called after a load has created
        // one.
        return new AdChoicesView(context, nativeAd, true);
    }

    @Override
    public View getMediaView() {
        // A fresh, unbound view on each call. It is tied to the ad only when passed to
        // registerViewForInteraction.
        return new MediaView(context);
    }

    @Override
    public void setNativeAdToAdIconView(View adIconView) {

    }

    @Override
    public void setNativeAdToMediaView(View mediaView) {

    }

    @Override
    public void setNativeAdToChoiceView(View choiceView) {

    }

    @Override
    public void destroy() {
        if (nativeAd != null) {
            // Views are unregistered before the ad is destroyed.
            unregister();
            nativeAd.destroy();
        }
        // Clearing the bid makes later notifyWin and notifyLoss calls do nothing.
        bidManager.bidder = null;
        videoLifeCallback = null;
    }

    @Override
    public void destroyMediaView(View mediaView) {
        if (mediaView instanceof MediaView) {
            ((MediaView) mediaView).destroy();
        }
    }

    @Override
    public void destroyAdIconView(View adIconView) {

    }

    @Override
    public View getAdIconView() {
        return new AdIconView(context);
    }

    public void pause(View view) {

    }

    public void play(View view) {

    }

    public void replay(View view) {

    }

    public void setMute(View view, boolean mute) {

    }

    @Override
    public void unregister() {
        if (nativeAd != null) {
            nativeAd.unregisterView();
        }
    }

    @Override
    public void loadAd(LoadCallback callback) {
        super.loadAd(callback);
        // A load is refused only when more than 10 loads are pending and the last one began under
        // 5 minutes (300000 ms) ago. With 11 pending and the last load 2 minutes ago,
        // TOO_MANY_REQUESTS is reported. With 11 pending and the last load 6 minutes ago, the load
        // goes ahead. A refused load does not touch either counter.
        if (pendingLoadCount.get() > 10 && SystemClock.uptimeMillis() - lastLoadTime.get() < 5 * 60 * 1000) {
            Logger.log("maximum request is processing, not allow more ad load task");
            onAdError(AdError2.TOO_MANY_REQUESTS);
            return;
        }

        // The ad is created and loaded inside a runnable posted through ThreadManager, not on the
        // calling thread.
        ThreadManager.postOnHandler(0, new Runnable() {
            @Override
            public void run() {
                linkInfo.record("ad_pst");
                nativeAd = new NativeAd(context, adnInfo.getPlacementId());
                // A non-empty config value for this adn id is used as a test device hash. It turns
                // on AdSettings debug mode, which is a static setting and so applies beyond this
                // ad.
                String testDeviceHash = slotInfo.getConfigValue(adnInfo.getAdnId());
                if (StringUtil2.isNotEmpty(testDeviceHash)) {
                    AdSettings.setDebugBuild(true);
                    AdSettings.addTestDevice(testDeviceHash);
                }
                nativeAd.setAdListener(FacebookNativeAdn.this);
                // dl_pic_type 2 loads the ad without caching its media
                boolean download_pic = true;
                if (adConfig.getIntByPlacement(getSlotKey(), "dl_pic_type", 0) == 2)
                    download_pic = false;
                if (download_pic) {
                    // Both cache branches take the bid path only when startPriceTimeout holds.
                    // That path loads with the stored bid response's payload.
                    if (startPriceTimeout()) {
                        nativeAd.loadAdFromBid(bidManager.getBidToken(), NativeAdBase.MediaCacheFlag.ALL);
                    } else {
                        nativeAd.loadAd(NativeAdBase.MediaCacheFlag.ALL);
                    }
                } else {
                    if (startPriceTimeout()) {
                        nativeAd.loadAdFromBid(bidManager.getBidToken(), NativeAdBase.MediaCacheFlag.NONE);
                    } else {
                        nativeAd.loadAd(NativeAdBase.MediaCacheFlag.NONE);
                    }
                }
                linkInfo.record("ad_pet");
                onAdSend();
                // Counted only after the load call has been issued, together with the timestamp
                // the throttle reads.
                pendingLoadCount.incrementAndGet();
                lastLoadTime.set(SystemClock.uptimeMillis());
            }
        });
    }

    protected final boolean startPriceTimeout() {
        // True only when adnStatus is 2. That is the condition for loading from a bid instead of a
        // plain load.
        return adnInfo.adnStatus == 2;
    }

    @Override
    public final boolean fetchPriceFromAdnSdk() {
        // The price arrives asynchronously through onPriceSuccess or onPriceError, and the method
        // returns true without waiting.
        super.fetchPriceFromAdnSdk();

        String appId = adnInfo.getAdnAppKey();
        // When the adn settings carry no app key, the slot config key bid_fb_appid is used,
        // defaulting to empty.
        if (StringUtil2.isEmpty(appId)) {
            appId = adConfig.getStringByKey(getSlotKey(), "bid_fb_appid", "");
        }
        // Bid timeout in milliseconds from placement config, 5000 when unset.
        int timeout = adConfig.getIntByPlacement(getSlotKey(), "price_time_out", 5000);
        bidManager.requestPrice(context, FBAdBidFormat.NATIVE, adnInfo.getPlacementId(), appId, timeout, this);
        return true;
    }

    @Override
    public void onPriceSuccess(PriceInfo priceInfo) {
        onPriceReceived(priceInfo);
    }

    @Override
    public void onPriceError(String placementId, int statusCode, String errorMessage, String transactionId) {
        onPriceFailed();
    }

    @Override
    public void notifyBid(boolean isBidResultSuccess) {
        super.notifyBid(isBidResultSuccess);
        // A won bid is kept so its payload can still be used. A lost bid is reported and then
        // dropped, so later win or loss notices do nothing.
        if (isBidResultSuccess) {
            bidManager.notifyWin();
        } else {
            bidManager.notifyLoss();
            bidManager.bidder = null;
        }
    }

    @Override
    public void onError(Ad ad, AdError error) {
        AdError2 adError2;
        // A null error becomes EMPTY_ADN_ERROR. Codes 1000 and 1001 keep their number, 2000
        // becomes 1003, and any other code becomes 1002, each keeping Facebook's message. For
        // example, Facebook error 2000 is reported as AdError2 1003.
        if (error == null) {
            adError2 = AdError2.EMPTY_ADN_ERROR;
        } else {
            int errorCode = error.getErrorCode();
            switch (errorCode) {
                case 1000:
                    adError2 = new AdError2(1000, error.getErrorMessage());
                    break;
                case 1001:
                    adError2 = new AdError2(1001, error.getErrorMessage());
                    break;
                case 2000:
                    adError2 = new AdError2(1003, error.getErrorMessage());
                    break;
                default:
                    adError2 = new AdError2(1002, error.getErrorMessage());
            }
        }

        onAdError(adError2);
        // The pending count drops after the error is reported, balancing the increment made in
        // loadAd.
        pendingLoadCount.decrementAndGet();
    }


    @Override
    public void onAdLoaded(Ad ad) {
        // Decremented before the null check, so the count drops even when the method returns
        // early.
        pendingLoadCount.decrementAndGet();
        if (nativeAd == null) {
            return;
        }
        AdProduct product = createBaseAdnProduct();
        product.putExtra(101, nativeAd.getAdBodyText());
        product.putExtra(100, nativeAd.getAdHeadline());
        product.putExtra(107, nativeAd.getAdLinkDescription());
        product.putExtra(110, nativeAd.getId());
        product.putExtra(102, nativeAd.getAdCallToAction());

        // The rating's value goes through a string: a missing rating gives "0" and so 0.0, and a
        // rating of 4.5 gives 4.5.
        String star = "0";
        if (nativeAd.getAdStarRating() != null) {
            star = String.valueOf(nativeAd.getAdStarRating().getValue());
        }
        double appScore = Double.valueOf(star);
        product.putExtra(104, appScore);

        NativeAdBase.Image adIcon = nativeAd.getAdIcon();
        if (adIcon != null) {
            // The sizes carry only width and height; the URL is left empty.
            AdWrapper.AdSize2 adSize = new AdWrapper.AdSize2("", adIcon.getWidth(), adIcon.getHeight());
            product.putExtra(201, adSize);
        }

        NativeAdBase.Image adCoverImage = nativeAd.getAdCoverImage();
        if (adCoverImage != null) {
            AdWrapper.AdSize2 adSize = new AdWrapper.AdSize2("", adCoverImage.getWidth(), adCoverImage.getHeight());
            // The cover image is stored as a one-element list.
            List<AdWrapper.AdSize2> imageSizeList = Collections.singletonList(adSize);
            product.putExtra(301, imageSizeList);
        }

        NativeAdBase.Image choicesIcon = nativeAd.getAdChoicesIcon();
        if (choicesIcon != null) {
            AdWrapper.AdSize2 choiceSize = new AdWrapper.AdSize2("", choicesIcon.getWidth(), choicesIcon.getHeight());
            product.putExtra(501, choiceSize);
        }
        product.putExtra(502, nativeAd.getAdChoicesLinkUrl());
        boolean isVideoAd = false;
        NativeAd.AdCreativeType adCreativeType = nativeAd.getAdCreativeType();
        if (adCreativeType == NativeAd.AdCreativeType.VIDEO) {
            isVideoAd = true;
        }
        product.putExtra(526, isVideoAd);
        product.putExtra(527, nativeAd.getAdvertiserName());
        // Currency is added only when a price was received during bidding.
        if (priceInfo != null) {
            product.putExtra(108, priceInfo.getCurrency());
        }

        // This adapter becomes the current adAdapter that the click, impression and video
        // callbacks report against. It is added to the list before onAdReceive and the raw data
        // report.
        adAdapter = new NativeAdAdapter(product, this, slotInfo);
        adAdapterList.add(adAdapter);
        onAdReceive();

        AdEventReporter.reportRawAdData(slotInfo, adAdapter);
    }

    @Override
    public void onAdClicked(Ad ad) {
        // Forwards to the adapter built in the latest onAdLoaded.
        sendClickCallBack(adAdapter);
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        sendShowCallBack(adAdapter);
    }

    @Override
    public boolean calculateFriendlyObstructions(View containerView) {
        // Always returns true, whatever container is passed.
        return true;
    }

    @Override
    public void onMediaDownloaded(Ad ad) {

    }

    /**
     * Sends event 1 on the first onPlay after creation or after a completion, and event 4 on
     * completion. Later onPlay calls, such as resuming after a pause, are only logged. Example:
     * play, pause, play, complete sends event 1 once, then event 4.
     */
    class MediaListener implements MediaViewListener {
        /**
         * Starts true so the first onPlay sends the start event, and onComplete sets it back to
         * true.
         */
        private boolean awaitingPlayStart = true;

        @Override
        public void onPlay(final MediaView mediaView) {
            if (awaitingPlayStart) {
                awaitingPlayStart = false;
                Logger.log(TAG, "facebook onPlay started");
                sendAdEventCallBack(adAdapter, 1, null);
                return;
            }
            Logger.log(TAG, "facebook onPlay");
        }

        @Override
        public void onVolumeChange(MediaView mediaView, float volume) {
            Logger.log(TAG, "facebook onVolumeChange");
        }

        @Override
        public void onPause(MediaView mediaView) {
            Logger.log(TAG, "facebook onPause");
        }

        @Override
        public void onComplete(final MediaView mediaView) {
            Logger.log(TAG, "facebook onComplete");
            awaitingPlayStart = true;
            sendAdEventCallBack(adAdapter, 4, null);
        }

        @Override
        public void onEnterFullscreen(MediaView mediaView) {
            Logger.log(TAG, "facebook onEnterFullscreen");
        }

        @Override
        public void onExitFullscreen(MediaView mediaView) {
            Logger.log(TAG, "facebook onExitFullscreen");
        }

        @Override
        public void onFullscreenBackground(MediaView mediaView) {
            Logger.log(TAG, "facebook onFullscreenBackground");
        }

        @Override
        public void onFullscreenForeground(MediaView mediaView) {
            Logger.log(TAG, "facebook onFullscreenForeground");
        }
    }
}
