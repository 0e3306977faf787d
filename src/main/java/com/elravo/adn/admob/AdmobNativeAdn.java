/*
 * Loads Google native ads (app-install, content, or both, chosen by placement config) and adapts
 * them to the NativeVideoAd contract. loadAd configures the request and an AdLoader whose load
 * listeners, on success, store the SDK ad, its video flag and a binder, copy the assets into an
 * AdProduct, and wrap it as the single entry of adAdapterList before onAdReceive. A static
 * AdListener turns failures, impressions and clicks into base callbacks. Rendering code binds a
 * container from getAdContainer through registerViewForInteraction, and destroy and
 * destroyMediaView release the SDK ad and detach views from that stored container.
 */
package com.elravo.adn.admob;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAdView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.elravo.api.http.ImageCallback;
import com.elravo.api.http.ImageLoader;
import com.elravo.sdk.business.ad.AdWrapper;
import com.elravo.sdk.business.ad.AdProduct;
import com.elravo.sdk.business.ad.NativeIconView;
import com.elravo.sdk.business.ad.NativeMediaView;
import com.elravo.sdk.business.adcore.NativeVideoAd;
import com.elravo.sdk.business.adapter.BaseAdAdapter;
import com.elravo.sdk.business.bidding2.LoadCallback;
import com.elravo.sdk.business.context.AdTask;
import com.elravo.sdk.business.context.BusinessContext;
import com.elravo.sdk.business.request.AdnSettings;
import com.elravo.sdk.common.event.EventMarker;
import com.elravo.sdk.stat.report.AdEventReporter;
import com.elravo.sdk.util2.GmsVersionInfo;
import com.elravo.sdk.util2.StringUtil2;
import com.elravo.sdk.util2.ThreadManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AdmobNativeAdn extends NativeVideoAd {
    /**
     * Latest SDK ad, set by whichever load listener fired; destroy and setVideoLifeCallback
     * dispatch on its concrete type.
     */
    private NativeAd nativeAd;
    /**
     * Binder for nativeAd; null until a load succeeds, which turns both registerViewForInteraction
     * overloads and getMediaView into no-ops.
     */
    private NativeAdBinder adapter;
    /**
     * Copied from the video controller at load time; setVideoLifeCallback attaches callbacks only
     * when it is true.
     */
    private boolean hasVideo;
    /**
     * Container last passed to registerViewForInteraction, stored only when it was a content or
     * app-install ad view.
     */
    private View adContainer;

    public AdmobNativeAdn(AdnSettings adnSettings, AdTask adTask) {
        super(adnSettings, adTask);
    }

    // 强依赖检查
    @Override
    public final void checkoutAdnSdkBuildIn() {
        RewardedVideoAdListener.class.getName();
    }

    @Override
    public void setVideoLifeCallback(EventMarker callback) {
        super.setVideoLifeCallback(callback);

        // Callbacks are attached only after an ad with video content has loaded, so calling this
        // before a load listener runs stores the base callback but attaches nothing.
        if (!hasVideo) {
            return;
        }

        VideoController videoController = null;
        if (nativeAd instanceof NativeAppInstallAd) {
            videoController = ((NativeAppInstallAd) nativeAd).getVideoController();
        } else if (nativeAd instanceof NativeContentAd) {
            videoController = ((NativeContentAd) nativeAd).getVideoController();
        }

        if (videoController == null) {
            return;
        }
        // The anonymous subclass reads videoLifeCallback on every event, so it always sees the
        // field's current value.
        videoController.setVideoLifecycleCallbacks(
                new VideoCallback() {
                    @Override
                    final EventMarker getCallback() {
                        return videoLifeCallback;
                    }
                });
    }

    @Override
    public void loadAd(LoadCallback callback) {
        super.loadAd(callback);

        // The ad_pst and ad_pet records bracket the request setup and the loader call.
        linkInfo.record("ad_pst");

        ThreadManager.execute(new Runnable() {
            @Override
            public void run() {
                // The default -1 skips the user-agent step; only the value 1 runs it, and the work
                // is handed to ThreadManager.execute rather than run inline.
                int checkType = adConfig.getIntByKey("admob_webview_check", -1);
                if (checkType == 1) {
                    AdmobUtils.initWebViewUserAgent(context);
                }
            }
        });

        // The slot's config value under this network's ID, when non-empty, becomes a test device
        // next to the fixed ID.
        String testDeviceId = slotInfo.getConfigValue(adnInfo.getAdnId());
        AdRequest.Builder builder = new AdRequest.Builder();
        if (StringUtil2.isNotEmpty(testDeviceId)) {
            (new String[1])[0] = "Test Device ID:".concat(String.valueOf(testDeviceId));
            builder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").addTestDevice(testDeviceId);
        }

        // Multiple landscape images are requested; the load listeners copy every non-null one into
        // the product's image list.
        NativeAdOptions.Builder options = new NativeAdOptions.Builder()
                .setRequestMultipleImages(true).setImageOrientation(NativeAdOptions.ORIENTATION_LANDSCAPE);
        if (GmsVersionInfo.getInstance().gmsVersionAtLeast9200000) {
            // AdChoices placement is set only when the GMS version flag is on; a configured zero
            // or negative value falls back to 1, so -2 becomes 1 while 3 stays 3.
            int adChoicePos = adConfig.getIntByPlacement(getSlotKey(), "admob_cce_poi", 1);
            options.setAdChoicesPlacement(adChoicePos <= 0 ? 1 : adChoicePos);
        }
        NativeAdOptions adOptions = options
                .setVideoOptions(new VideoOptions.Builder().setStartMuted(false).build())// 声音控制，允许设置
                .build();

        AdLoader.Builder loaderBuilder = new AdLoader.Builder(context, adnInfo.getPlacementId());

        // The slot's admob value selects the formats: 1 loads content ads only, 2 loads both, and
        // any other value, including the default 0, loads app-install ads only.
        int successLoadType = adConfig.getIntByPlacement(slotInfo.slotKey, "admob", 0);
        AdLoader loader;
        if (successLoadType == 1) {
            loader = loaderBuilder.forContentAd(new ContentAdLoadListener(this))
                    .withAdListener(new NativeAdListener2(this))
                    .withNativeAdOptions(adOptions)
                    .build();
        } else if (successLoadType == 2) {
            loader = loaderBuilder.forAppInstallAd(new AppInstallAdLoadListener(this))
                    .forContentAd(new ContentAdLoadListener(this))
                    .withAdListener(new NativeAdListener2(this))
                    .withNativeAdOptions(adOptions)
                    .build();
        } else {
            loader = loaderBuilder.forAppInstallAd(new AppInstallAdLoadListener(this))
                    .withAdListener(new NativeAdListener2(this))
                    .withNativeAdOptions(adOptions)
                    .build();
        }
        // Each listener receives this instance; results arrive only through those listeners, never
        // as a return value here.
        loader.loadAd(builder.build());
        linkInfo.record("ad_pet");

        // onAdSend is reported right after the loader starts, without waiting for a result.
        onAdSend();
        (new String[1])[0] = "load ad send";
    }

    /**
     * 拿到广告后进行渲染回调
     * @param nativeAdView  外部容器
     * @param mediaView    媒体（视频/轮播图）
     * @param adIconView    广告图标
     * @param clickableViews 广告内需要点击的所有子View
     */
    public void registerViewForInteraction(ViewGroup nativeAdView, NativeMediaView mediaView,
                                           NativeIconView adIconView, View... clickableViews) {
        // Nothing is bound until a load listener has created the binder.
        if (adapter == null) {
            return;
        }

        // Other container types are ignored and adContainer keeps its previous value.
        if (nativeAdView instanceof NativeContentAdView || nativeAdView instanceof NativeAppInstallAdView) {
            View childView = mediaView.getCurrentView();
            MediaView admobMedia = null;
            // A NativeMediaView whose current child is not an SDK MediaView binds with a null
            // media view.
            if (childView instanceof MediaView) {
                admobMedia = (MediaView) childView;
            }

            adContainer = nativeAdView;
            adapter.bindViews((NativeAdView) nativeAdView, admobMedia, clickableViews);
        }
    }

    @Override
    public void registerViewForInteraction(ViewGroup nativeAdView, View... clickableViews) {
        if (adapter == null) {
            return;
        }

        // Same checks as the overload above, but the media view is searched for among the
        // clickable views.
        if (nativeAdView instanceof NativeContentAdView || nativeAdView instanceof NativeAppInstallAdView) {
            adContainer = nativeAdView;
            MediaView admobMedia = null;
            // Every clickable view is scanned; when several NativeMediaViews hold an SDK
            // MediaView, the last one wins.
            for (View clickableView : clickableViews) {
                if (clickableView instanceof NativeMediaView) {
                    View childView = ((NativeMediaView) clickableView).getCurrentView();
                    if (childView instanceof MediaView) {
                        admobMedia = (MediaView) childView;
                    }
                }
            }

            adapter.bindViews((NativeAdView) nativeAdView, admobMedia, clickableViews);
        }
    }

    /**
     * Copies a loaded content ad into the instance held by adRef; a null ad or a cleared reference
     * ends the callback with no effect.
     */
    class ContentAdLoadListener implements NativeContentAd.OnContentAdLoadedListener {

        private WeakReference<AdmobNativeAdn> adRef;

        ContentAdLoadListener(AdmobNativeAdn admobNativeAdn) {
            adRef = new WeakReference<>(admobNativeAdn);
        }

        @Override
        public void onContentAdLoaded(NativeContentAd nativeContentAd) {
            if (nativeContentAd == null || adRef == null) {
                return;
            }

            (new String[1])[0] = "onContentAdLoaded";

            AdmobNativeAdn ad = adRef.get();
            if (ad == null) {
                return;
            }

            // These three fields replace those from any earlier load and feed the binder, video
            // and destroy paths.
            ad.nativeAd = nativeContentAd;
            ad.hasVideo = nativeContentAd.getVideoController().hasVideoContent();
            ad.adapter = new NativeContentAdBinder(nativeContentAd);
            // Content ads use the logo as the icon, report no rating, mark type 2 and carry the
            // advertiser name.
            NativeAd.Image adIcon = nativeContentAd.getLogo();
            List<NativeAd.Image> adImages = nativeContentAd.getImages();
            String title = nativeContentAd.getHeadline().toString();
            String desc = nativeContentAd.getBody().toString();
            String callToAction = nativeContentAd.getCallToAction().toString();
            boolean hasVideo = ad.hasVideo;
            Double rate = null;
            int type = 2;
            String advertiser = nativeContentAd.getAdvertiser().toString();

            AdProduct product = ad.createBaseAdnProduct();
            if (adIcon != null) {
                product.putExtra(201,
                        new AdWrapper.AdSize2(adIcon.getUri().toString(), adIcon.getWidth(), adIcon.getHeight()));
            }
            // The image key is set whenever the SDK list is non-empty, even when every entry is
            // null and the stored list ends up empty.
            if (adImages != null && !adImages.isEmpty()) {
                List<AdWrapper.AdSize2> images = new ArrayList<AdWrapper.AdSize2>();
                for (NativeAd.Image item : adImages) {
                    if (item != null) {
                        images.add(new AdWrapper.AdSize2(item.getUri().toString(),
                                item.getWidth(), item.getHeight()));
                    }
                }
                product.putExtra(301, images);
            }

            // Text assets are stored only when non-empty, so a blank headline leaves key 100
            // unset.
            if (StringUtil2.isNotEmpty(title)) {
                product.putExtra(100, title);
            }
            if (StringUtil2.isNotEmpty(desc)) {
                product.putExtra(101, desc);
            }
            if (StringUtil2.isNotEmpty(callToAction)) {
                product.putExtra(102, callToAction);
            }
            product.putExtra(526, Boolean.valueOf(hasVideo));
            if (rate != null) {
                product.putExtra(104, rate);
            }
            if (type == 2 || type == 1) {
                product.putExtra(401, Integer.valueOf(type));
            }
            product.putExtra(527, advertiser);

            // Each load replaces the adapter list with one wrapper before onAdReceive, so readers
            // of adAdapterList see only this ad.
            ad.adAdapter = new AdmobAdContainerAdn(product, ad, ad.slotInfo);
            ad.adAdapterList = new ArrayList<BaseAdAdapter>(1);
            ad.adAdapterList.add(ad.adAdapter);
            ad.onAdReceive();
            AdEventReporter.reportRawAdData(ad.slotInfo, ad.adAdapter);
        }
    }

    /**
     * Same flow as the content listener for app-install ads: the icon comes from getIcon, a
     * non-null star rating is stored under 104, the type is 1 and the advertiser stays null.
     */
    class AppInstallAdLoadListener implements NativeAppInstallAd.OnAppInstallAdLoadedListener {
        private WeakReference<AdmobNativeAdn> adRef;

        AppInstallAdLoadListener(AdmobNativeAdn admobNativeAdn) {
            adRef = new WeakReference<AdmobNativeAdn>(admobNativeAdn);
        }

        @Override
        public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
            if (appInstallAd == null || adRef == null) {
                return;
            }

            AdmobNativeAdn ad = adRef.get();
            if (ad == null) {
                return;
            }
            (new String[1])[0] = "onAppInstallAdLoaded";

            ad.nativeAd = appInstallAd;
            ad.hasVideo = appInstallAd.getVideoController().hasVideoContent();
            ad.adapter = new NativeAppInstallAdBinder(appInstallAd);
            NativeAd.Image adIcon = appInstallAd.getIcon();
            List<NativeAd.Image> adImages = appInstallAd.getImages();
            String title = appInstallAd.getHeadline().toString();
            String desc = appInstallAd.getBody().toString();
            String callToAction = appInstallAd.getCallToAction().toString();
            boolean hasVideo = ad.hasVideo;
            Double rate = appInstallAd.getStarRating();
            int type = 1;
            String advertiser = null;

            AdProduct product = ad.createBaseAdnProduct();
            if (adIcon != null) {
                product.putExtra(201,
                        new AdWrapper.AdSize2(adIcon.getUri().toString(), adIcon.getWidth(), adIcon.getHeight()));
            }
            if (adImages != null && !adImages.isEmpty()) {
                List<AdWrapper.AdSize2> images = new ArrayList<AdWrapper.AdSize2>();
                for (NativeAd.Image item : adImages) {
                    if (item != null) {
                        images.add(new AdWrapper.AdSize2(item.getUri().toString(),
                                item.getWidth(), item.getHeight()));
                    }
                }
                product.putExtra(301, images);
            }

            if (StringUtil2.isNotEmpty(title)) {
                product.putExtra(100, title);
            }
            if (StringUtil2.isNotEmpty(desc)) {
                product.putExtra(101, desc);
            }
            if (StringUtil2.isNotEmpty(callToAction)) {
                product.putExtra(102, callToAction);
            }
            product.putExtra(526, Boolean.valueOf(hasVideo));
            if (rate != null) {
                product.putExtra(104, rate);
            }
            if (type == 2 || type == 1) {
                product.putExtra(401, Integer.valueOf(type));
            }
            // advertiser is null on this path, so key 527 is put with a null value.
            product.putExtra(527, advertiser);

            ad.adAdapter = new AdmobAdContainerAdn(product, ad, ad.slotInfo);
            ad.adAdapterList = new ArrayList<BaseAdAdapter>(1);
            ad.adAdapterList.add(ad.adAdapter);
            ad.onAdReceive();
            AdEventReporter.reportRawAdData(ad.slotInfo, ad.adAdapter);
        }
    }

    /**
     * Static, so it reaches the ad only through adRef; failures go through
     * AdmobUtils.mapErrorCode, the show callback fires at impression rather than on open, and
     * clicks go to the click callback.
     */
    static class NativeAdListener2 extends AdListener {

        private WeakReference<AdmobNativeAdn> adRef;

        NativeAdListener2(AdmobNativeAdn admobNativeAdn) {
            adRef = new WeakReference<AdmobNativeAdn>(admobNativeAdn);
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            String[] messages = {"onContentAdLoaded", "error code:".concat(String.valueOf(errorCode))};

            if (adRef == null) {
                return;
            }
            AdmobNativeAdn ad = adRef.get();
            if (ad == null) {
                return;
            }

            ad.onAdError(AdmobUtils.mapErrorCode(errorCode));
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            (new String[1])[0] = "onAdOpened";
        }

        @Override
        public void onAdImpression() {
            super.onAdImpression();
            (new String[1])[0] = "onAdImpression";

            if (adRef == null) {
                return;
            }
            AdmobNativeAdn ad = adRef.get();
            if (ad == null) {
                return;
            }

            ad.sendShowCallBack(ad.getAdAdapter());
        }

        @Override
        public void onAdClicked() {
            super.onAdClicked();
            (new String[1])[0] = "onAdClicked";

            if (adRef == null) {
                return;
            }
            AdmobNativeAdn ad = adRef.get();
            if (ad == null) {
                return;
            }

            ad.sendClickCallBack(ad.getAdAdapter());
        }

    }

    /**
     * Only start and end reach sendAdEventCallBack, with event codes 1 and 4 on the current
     * adAdapter; play, pause and mute produce no callback. Subclasses supply getCallback.
     */
    abstract class VideoCallback extends VideoController.VideoLifecycleCallbacks {

        @Override
        public void onVideoStart() {
            (new String[1])[0] = "admob videostart";

            if (getCallback() != null) {
                getCallback();
            }
            sendAdEventCallBack(adAdapter, 1, null);
        }

        @Override
        public void onVideoPlay() {
            (new String[1])[0] = "admob onVideoPlay";
        }

        @Override
        public void onVideoPause() {
            (new String[1])[0] = "admob onVideoPause";
        }

        @Override
        public void onVideoEnd() {
            (new String[1])[0] = "admob onVideoEnd";

            if (getCallback() != null) {
                getCallback();
            }
            sendAdEventCallBack(adAdapter, 4, null);
        }

        @Override
        public void onVideoMute(boolean isMuted) {
            (new String[1])[0] = "admob onVideoMute";
        }

        /**
         * Returns the marker stored through setVideoLifeCallback.
         */
        abstract EventMarker getCallback();
    }

    /**
     * Muting is left to the SDK; loadAd fixes the start-muted option to false.
     */
    public void setMute(View mediaView, boolean mute) {
        // nothing
    }

    @Override
    public void setNativeAdToAdIconView(View adIconView) {
        // The icon URL is the material URL of the current adapter's product; without an adapter,
        // product or material nothing is loaded.
        ImageLoader imageLoader = BusinessContext.getAdConfig().getImageLoader();

        BaseAdAdapter adnAdapter = getAdAdapter();
        AdProduct adProduct = adnAdapter != null ? getAdAdapter().getAdProduct() : null;

        String iconImgUrl = null;
        if (adProduct != null && adProduct.getMaterial() != null) {
            iconImgUrl = adProduct.getMaterial().url;
        }

        // Only ImageView targets are filled; other views are left untouched.
        if (adIconView instanceof ImageView) {
            if (StringUtil2.isEmpty(iconImgUrl)) {
                return;
            }

            final View iconAdView = adIconView;
            imageLoader.display(iconImgUrl, (ImageView) adIconView,
                    ImageView.ScaleType.CENTER_CROP,
                    new ImageCallback() {
                        @Override
                        public void onImageLoaded(String imageUrl, boolean isFail, Bitmap decodeBitmap) {
                            // A null bitmap still passes this check and clears the image, while a
                            // recycled bitmap is skipped.
                            if (decodeBitmap == null || !decodeBitmap.isRecycled()) {
                                ImageView iconAdView1 = (ImageView) iconAdView;
                                iconAdView1.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                iconAdView1.setImageBitmap(decodeBitmap);
                            }
                        }
                    }
            );
        }
    }

    @Override
    public void setNativeAdToChoiceView(View choiceView) {
        // nothing
    }

    @Override
    public void setNativeAdToMediaView(View mediaView) {
        // nothing
    }

    @Override
    public View getMediaView() {
        // Returns null until an ad has loaded; afterwards each call creates a new SDK MediaView
        // for registerViewForInteraction to find.
        if (adapter == null) {
            return null;
        }
        MediaView admobMediaView = new MediaView(context);
        return admobMediaView;
    }

    @Override
    public ViewGroup getAdContainer(boolean appInstallAd) {
        // The flag picks the container type; registerViewForInteraction binds only these two
        // types.
        if (appInstallAd) {
            return new NativeAppInstallAdView(context);
        } else {
            return new NativeContentAdView(context);
        }
    }

    @Override
    public View getAdIconView() {
        // Each call returns a new ImageView for setNativeAdToAdIconView to fill.
        return new ImageView(context);
    }

    @Override
    public View getAdChoicesView() {
        // nothing
        return null;
    }

    @Override
    public boolean calculateFriendlyObstructions(View mediaView) {
        return true;
    }

    public void play(View mediaView) {
        // nothing
    }

    public void replay(View mediaView) {
        // nothing
    }

    public void pause(View mediaView) {
        // nothing
    }

    @Override
    public void unregister() {
        // nothing
    }

    @Override
    public void destroy() {
        // The SDK ad is destroyed according to its concrete type; a null nativeAd skips this step.
        if (nativeAd instanceof NativeAppInstallAd) {
            ((NativeAppInstallAd) nativeAd).destroy();
        } else if (nativeAd instanceof NativeContentAd) {
            ((NativeContentAd) nativeAd).destroy();
        }

        // Click and touch listeners are cleared on the container stored by
        // registerViewForInteraction.
        if (adContainer instanceof NativeContentAdView || adContainer instanceof NativeAppInstallAdView) {
            adContainer.setOnClickListener(null);
            adContainer.setOnTouchListener(null);
        }

    }

    @Override
    public void destroyAdIconView(View adIconView) {
        // nothing
    }

    @Override
    public void destroyMediaView(View mediaView) {
        // Only an SDK MediaView triggers detaching, and the media view is removed from the stored
        // container, not from the view passed in.
        if (mediaView instanceof MediaView) {
            if (adContainer instanceof NativeContentAdView) {
                ((NativeContentAdView) adContainer).setMediaView(null);
            } else if (adContainer instanceof NativeAppInstallAdView) {
                ((NativeAppInstallAdView) adContainer).setMediaView(null);
            }
        }
    }

}
