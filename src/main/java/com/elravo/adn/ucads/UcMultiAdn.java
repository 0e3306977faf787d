/*
 * Bridges the UC ad loader to the SDK's bidding core: loadAd and fetchPriceFromAdBody build an
 * AdRequest2 through reportPriceResult and hand it to the loader, whose callbacks come back here
 * as price results, loaded ads, and media, video and banner events. onAdLoaded wraps the first
 * native or banner ad in an adapter, adds it to adAdapterList and registers this object as that
 * ad's listeners, so later callbacks arrive with an ad whose slot is that adapter. The callbacks
 * forward clicks and impressions to tracking URLs, playback to the core, and load and play results
 * to AdEventReporter or to events posted on handler 4. Subclasses replace the loader and the
 * request shape.
 */
package com.elravo.adn.ucads;

import com.elravo.adn.ucads.report.OmSdkHelper;
import com.elravo.adn.ucads.tracking.AdTracker;
import com.elravo.api.AdError2;
import com.elravo.sdk.business.ad.AdProduct;
import com.elravo.sdk.business.adcore.BaseAd;
import com.elravo.sdk.business.adcore.PriceInfo;
import com.elravo.sdk.business.adapter.BaseAdAdapter;
import com.elravo.sdk.business.debug.SdkConstants;
import com.elravo.sdk.business.request.AdnSettings;
import com.elravo.sdk.business.context.AdTask;
import com.elravo.sdk.common.net.request.HttpRequestBuilder;
import com.elravo.sdk.stat.report.AdEventReporter;
import com.elravo.sdk.stat.report.CacheVideoEvent;
import com.elravo.sdk.stat.report.MoatTagEvent;
import com.elravo.sdk.stat.report.VideoLoadErrorEvent;
import com.elravo.sdk.stat.report.VideoLoadEvent;
import com.elravo.sdk.stat.report.VideoLoadFailEvent;
import com.elravo.sdk.stat.report.VideoLoadSuccessEvent;
import com.elravo.sdk.util.ErrorCode;
import com.elravo.sdk.util2.Logger;
import com.elravo.sdk.util2.NetworkUtil;
import com.elravo.sdk.util2.StringUtil2;
import com.elravo.sdk.util2.ThreadManager;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;

public class UcMultiAdn extends BaseAd implements AbstractUcAd.AdListener2, UcAdLoader.LoadCallback, BannerAd.BannerAdListener, NativeAdImpl.DownloadListener2, NativeAdImpl.VideoListener2 {
    private static final String TAG = "UcMultiAdn";

    /**
     * Set in the constructor; the banner and native subclasses overwrite it right after super(),
     * so loader type 3 is kept only by this class itself.
     */
    protected UcAdLoader adLoader;

    public UcMultiAdn(AdnSettings adnSettings, AdTask slotInfo) {
        super(adnSettings, slotInfo);
        // UcAdConfig is initialised before any request can be built, because the ORTB builder
        // reads its device and app fields from it.
        UcAdConfig.init(slotInfo.context);

        adLoader = new UcAdLoader(3, this, slotInfo.context, this);
    }

    @Override
    public final boolean fetchPriceFromAdBody() {
        // The core's own bookkeeping runs first, then the loader starts with adMode 2; true is
        // returned regardless of the load outcome, which arrives later through the loader
        // callbacks.
        super.fetchPriceFromAdBody();

        adLoader.loadAds(reportPriceResult(2));
        return true;
    }

    @Override
    public void loadAd(com.elravo.sdk.business.bidding2.LoadCallback loadCallback) {
        super.loadAd(loadCallback);
        // Preload reads only the local cache (isLocal true), keyed by slot, placement, adn name and adn id.
        // Nothing is sent, so onAdSend is not called on this path.
        if (slotInfo.allowPreload) {
            AdRequest2.AdRequestBuilder builder = new AdRequest2.AdRequestBuilder();
            builder.slotKey = getSlotKey();
            builder.placement = adnInfo.getPlacementId();
            builder.position = adnInfo.getAdnId();
            builder.useCache = startPriceTimeout();
            builder.extra = adnInfo.getAdnName();
            builder.isLocal = true;
            adLoader.loadLocalCache(builder.build());
        } else {
            // ad_pst and ad_pet mark the start and end of the loadAds call in linkInfo.
            linkInfo.record("ad_pst");
            adLoader.loadAds(
                    reportPriceResult(1));
            linkInfo.record("ad_pet");
            onAdSend();
        }
    }

    /**
     * True only when the config key local_cache is exactly 1; a missing key falls back to -1 and
     * so to false. Both the preload and the network request builders copy this into useCache.
     */
    protected final boolean startPriceTimeout() {
        return adConfig.getIntByKey("local_cache", -1) == 1;
    }

    /**
     * Builds the request for the multi type. ORTB mode sends ad_type -1; otherwise a device
     * request is built from the start-price value, the adn count for type 9, the cache's history
     * list and the slot's adnids. adMode is 1 when called from loadAd and 2 from
     * fetchPriceFromAdBody; subclasses override this with their own request shape.
     */
    protected AdRequest2 reportPriceResult(int adMode) {

        HttpRequestBuilder request;
        if (slotInfo.context.getListener().useOrtbRequest()) {
            request = UcStandardRequestBuilder.build(adnInfo, slotInfo.context, -1);
        } else {
            JSONArray historyAdnList = slotInfo.context.getCache().toJson();
            request = StandardRequestBuilder.buildDeviceRequest(adnInfo, startPriceRequest(), notifyPriceCallBack(), historyAdnList, reportPriceRequest(), slotInfo);
            request.emptyScene = true;
        }
        AdRequest2.AdRequestBuilder builder = new AdRequest2.AdRequestBuilder();
        builder.request = request;
        builder.slotKey = getSlotKey();
        builder.useCache = startPriceTimeout();
        builder.adMode = adMode;
        builder.placement = adnInfo.getPlacementId();
        return builder.build();
    }

    /**
     * Returns null for adn id 1 and "3" for every other id; the value goes in as the second
     * argument of the standard request builders.
     */
    protected final String startPriceRequest() {
        if (adnInfo.getAdnId() == 1) {
            return null;
        }
        return "3";
    }

    /**
     * Casts the adnids entry of the slot's extra params, so that entry must hold a JSONArray or
     * null, or the cast throws ClassCastException.
     */
    protected final JSONArray reportPriceRequest() {
        return (JSONArray) slotInfo.slotConfig.getExtraParams().get("adnids");
    }

    /**
     * Adn count for type 9; UcNativeAdn overrides this to use type 1.
     */
    protected int notifyPriceCallBack() {
        return adConfig.getAdnCount(9);
    }

    @Override
    public void onPriceCallBack(List<AbstractUcAd> ads) {
        if (ads != null && !ads.isEmpty()) {
            AbstractUcAd ad = ads.get(0);
            priceInfo = new PriceInfo(ad.getAdInfo().getPrice(), "", ad.getAdInfo().getSearchId(), ad.getAdInfo().getId());
            onPriceReceived(priceInfo);
        } else {
            onPriceFailed();
        }
    }

    /**
     * Only removes the adapter from the context cache; no report is sent here.
     */
    private void reportAdError(BaseAdAdapter slot) {
        slotInfo.context.getCache().removeAdn(slot);
    }

    @Override
    public final void checkoutAdnSdkBuildIn() {
    }


    @Override
    public double getPrice() {
        return super.getPrice();
    }

    @Override
    public void onAdLoaded(int adType, List<AbstractUcAd> ucAds, boolean isCallBackForSubclass) {
        for (AbstractUcAd ad : ucAds) {
            if (ad instanceof NativeAdImpl) {
                NativeAdImpl nativeAdImpl = (NativeAdImpl) ad;

                NativeAdData data = nativeAdImpl.getNativeAdData();

                boolean isSpecialFlagAd = data.isSpecialFlag();
                // This check runs before setSlot(uc) below, so it sees whatever slot the ad held
                // before this call; the event is posted only when extras or the special flag are
                // present as well.
                if ((data.getExtras() != null || isSpecialFlagAd) && ad.getSlot() != null) {
                    AdTask slotInfo = this.slotInfo;
                    BaseAdAdapter adapter = ad.getSlot();
                    String omSdkVersion = OmSdkHelper.getVersion();
                    ThreadManager.postOnHandler(4, new MoatTagEvent(adapter, omSdkVersion, isSpecialFlagAd, slotInfo));
                }

                // Built from the data as first loaded; onVaseParseComplete rebuilds the product
                // after parsing and swaps it into the UcFeedAd.
                AdProduct adSource = createAdProduct(data);
                UcFeedAd uc = new UcFeedAd(adSource, new NativeAdAdapter(context, nativeAdImpl), slotInfo);
                adAdapterList.add(uc);

                // Listeners, slot and binder are all wired before loadAdResource, so any callback
                // fired while loading already reaches this object with the UcFeedAd as the ad's
                // slot.
                nativeAdImpl.setListener(this);
                nativeAdImpl.downloadListener = this;
                nativeAdImpl.videoListener = this;
                nativeAdImpl.setSlot(uc);
                nativeAdImpl.adBinder = uc.toAdInfo(data);

                if (nativeAdImpl.canTrackOmsdk()) {
                    nativeAdImpl.startOmsdkTracking();
                }

                nativeAdImpl.loadAdResource();
                break;
            } else if (ad instanceof BannerAd) {
                BannerAd bannerAd = (BannerAd) ad;

                // Banner ads get the shorter banner product and are wrapped as UcVideoAd; this
                // object is set both as the ad listener and as listener3.
                AdProduct adSource = createBannerProduct(bannerAd.getBannerAdData());
                UcVideoAd uc = new UcVideoAd(adSource, new BannerAdWrapper(bannerAd), slotInfo);
                adAdapterList.add(uc);

                bannerAd.setListener(this);
                bannerAd.listener3 = this;
                bannerAd.setSlot(uc);
                break;
            }
        }
        if (isCallBackForSubclass) {
            notifyAdCallBackForSubclass();
        } else {
            onAdReceive();
        }
    }

    @Override
    public void onAdError(int adType, AdError2 errorCode, boolean isCallBackForSubclass) {
        if (isCallBackForSubclass) {
            notifyAdCallBackForSubclass();
        } else {
            onAdError(AdError2.LOAD_ERROR);
        }
    }

    @Override
    public void onAdClick(AbstractUcAd ad) {
        sendClickCallBack(ad.getSlot());
        AdTracker.trackAll(ad.getAdInfo().buildClicks(getSlotKey()));
    }

    @Override
    public void onAdClose(AbstractUcAd ad) {
    }

    @Override
    public void onAdShow(AbstractUcAd ad) {
        sendShowCallBack(ad.getSlot());
        AdTracker.trackAll(ad.getAdInfo().buildImpressions(getSlotKey()));
    }

    @Override
    public void onVaseParseComplete(AbstractUcAd ad, boolean isSuccess, AdError2 errorCode) {
        if (ad instanceof NativeAdImpl) {
            NativeAdImpl nativeAdImpl = (NativeAdImpl) ad;
            UcAdData ucAdData = nativeAdImpl.getAdData();
            NativeAdData data = nativeAdImpl.getNativeAdData();

            if (!isSuccess) {
                ErrorCode errorCode2 = ErrorCode.OK;

                releaseAd(ad);

                if (nativeAdImpl.isReady()) {
                    AdTask slotInfo = this.slotInfo;
                    AdnSettings adnSettings = this.adnInfo;
                    int code = errorCode != null ? errorCode.getErrorCode() : 0;
                    int subCode = errorCode != null ? errorCode.getSubCode() : 0;
                    ThreadManager.postOnHandler(4, new VideoLoadErrorEvent(adnSettings, slotInfo, code, subCode));
                } else {
                    AdEventReporter.reportVideoPlayResult(this.slotInfo, adnInfo, data.getDspName(), ucAdData.tag, false, errorCode != null ? errorCode.getErrorCode() : 0, errorCode != null ? errorCode.getSubCode() : 0, ucAdData.sortOrder, ucAdData.mode);
                }
                return;
            }

            AdProduct adSource;
            BaseAdAdapter adapter = ((AbstractUcAd) ad).getSlot();
            // Only a UcFeedAd slot receives the rebuilt product; any other slot, or a null one, is
            // left unchanged.
            if (adapter instanceof UcFeedAd) {
                adSource = createAdProduct(data);
                ((UcFeedAd) adapter).setAdSource(adSource);
            }

            if (!nativeAdImpl.isReady()) {
                AdEventReporter.reportVideoPlayResult(this.slotInfo, adnInfo, data.getDspName(), ucAdData.tag, true, 0, 0, ucAdData.sortOrder, ucAdData.mode);
            }
        }
    }

    @Override
    public void onMediaDownLoadSuccess(AbstractUcAd ad) {
        if (ad instanceof NativeAdImpl) {
            UcAdData ucAdData = ad.getAdData();

            if (ucAdData.info.isSpecialFlag()) {
                BaseAdAdapter adapter = ad.getSlot();
                boolean isDownLoadSuccess = adapter != null;

                if (isDownLoadSuccess) {
                    boolean isCache = this.slotInfo.context.getCache().containsAdn(adapter);
                    AdTask slotInfo = this.slotInfo;
                    String packageName = ucAdData.info.getDspName();
                    String videoUrl = ucAdData.getAssetUrl();
                    // "1" when the context cache already holds this adapter, "2" otherwise.
                    String isUseCache = isCache ? "1" : "2";
                    ThreadManager.postOnHandler(4, new CacheVideoEvent(adapter, packageName, videoUrl, isUseCache, slotInfo));
                }
                // The download counts as complete only when durationMs is non-zero and equals
                // impressionTime. For example, 15000 and 15000 posts a success event, while an
                // impressionTime of 12000, or a durationMs of 0, takes the else branch and reports
                // d_11.
                if (ucAdData.durationMs != 0 && ucAdData.impressionTime == ucAdData.durationMs) {
                    if (isDownLoadSuccess) {
                        AdTask slotInfo = this.slotInfo;
                        String packageName = ucAdData.info.getDspName();
                        String videoUrl = ucAdData.getAssetUrl();
                        int adIndex = ucAdData.slotPos;
                        long timeStamp = ucAdData.updateTime;
                        String network = ucAdData.categoryName;
                        long videoStartPlayTime = ucAdData.impressionTime;
                        String adSource = ucAdData.adSource;
                        ThreadManager.postOnHandler(4, new VideoLoadSuccessEvent(adapter, packageName, videoUrl, network, adSource, adIndex, timeStamp, videoStartPlayTime, slotInfo));
                    }
                } else {
                    if (SdkConstants.forceUpgrade) {
                        Logger.log(TAG, "Downloaded file size not match desired file size!!!");
                    }
                    AdEventReporter.reportVideoLoad(this.slotInfo, adnInfo, ucAdData.info.getDspName(), ucAdData.getAssetUrl(), ucAdData.slotPos, ucAdData.updateTime, ucAdData.categoryName, ucAdData.adSource, "d_11");
                }
            }
        }
    }

    @Override
    public void onVideoDownLoadStateChange(AbstractUcAd ad, int state) {
        if (ad instanceof NativeAdImpl) {
            NativeAdImpl nativeAdImpl = (NativeAdImpl) ad;
            UcAdData ucAdData = nativeAdImpl.getAdData();

            if (nativeAdImpl.getSlot() != null) {
                AdTask slotInfo = this.slotInfo;
                BaseAdAdapter slot = nativeAdImpl.getSlot();
                String packageName = ucAdData.info.getDspName();
                String videoUrl = ucAdData.tag;
                boolean isReady = nativeAdImpl.isReady();
                ThreadManager.postOnHandler(4, new VideoLoadEvent(slot, state, packageName, videoUrl, isReady, slotInfo));
            }
        }
    }

    @Override
    public void onMediaDownLoadError(AbstractUcAd ad, ErrorCode errorCode) {
        // errorCode is read for its type on every native ad, so callers must pass a non-null
        // value; the type 8 event's fields are read on this thread and only the posting goes to
        // handler 4.
        if (ad instanceof NativeAdImpl) {
            NativeAdImpl nativeAdImpl = (NativeAdImpl) ad;
            UcAdData ucAdData = ad.getAdData();

            // Type 6 only drops the adapter from the cache without releaseAdResource. Type 7
            // reports with the current network type name. Type 8 is posted to the handler. Any
            // other type releases the ad.
            if (errorCode.type == 6) {
                reportAdError(nativeAdImpl.getSlot());
            } else if (errorCode.type == 7) {
                AdEventReporter.reportVideoLoad(this.slotInfo, adnInfo, ucAdData.info.getDspName(), ucAdData.getAssetUrl(), ucAdData.slotPos, ucAdData.updateTime, ucAdData.categoryName, NetworkUtil.getNetworkTypeName(), errorCode.message);
            } else if (errorCode.type == 8) {
                AdTask slotInfo = this.slotInfo;
                AdnSettings adnSettings = adnInfo;
                int adIndex = ucAdData.slotPos;
                long timeStamp = ucAdData.updateTime;
                String network = ucAdData.categoryName;
                long videoStartPlayTime = ucAdData.impressionTime;
                String adSource = ucAdData.adSource;
                String message = errorCode.message;
                ThreadManager.postOnHandler(4, new VideoLoadFailEvent(adnSettings, slotInfo, network, adSource, adIndex, timeStamp, message, videoStartPlayTime));
            } else { //其他错误：释放广告资源
                releaseAd(ad);
            }
        }
    }

    /**
     * releaseAdResource runs before the adapter is removed from the cache; non-native ads are left
     * untouched.
     */
    private void releaseAd(AbstractUcAd ad) {
        if (ad instanceof NativeAdImpl) {
            NativeAdImpl nativeAdImpl = (NativeAdImpl) ad;

            nativeAdImpl.releaseAdResource();
            reportAdError(nativeAdImpl.getSlot());
        }
    }

    @Override
    public void onVideoStart(AbstractUcAd ad) {
        if (ad instanceof NativeAdImpl) {
            NativeAdImpl nativeAdImpl = (NativeAdImpl) ad;

            sendAdEventCallBack(ad.getSlot(), 1, null);
            AdEventReporter.reportVideoPlayState(slotInfo, ad.getSlot(), nativeAdImpl.getNativeAdData().getDspName(), nativeAdImpl.getAdData().getAssetUrl(), true, "0", "0", nativeAdImpl.getAdData().mode);
        }
    }

    @Override
    public void onVideoError(AbstractUcAd ad, String errorCode, String errorMsg) {
        if (ad instanceof NativeAdImpl) {
            NativeAdImpl nativeAdImpl = (NativeAdImpl) ad;
            AdEventReporter.reportVideoPlayState(slotInfo, ad.getSlot(), nativeAdImpl.getNativeAdData().getDspName(), nativeAdImpl.getAdData().getAssetUrl(), false, errorCode, errorMsg, nativeAdImpl.getAdData().mode);
        }
    }

    @Override
    public void onVideoComplete(AbstractUcAd ad) {
        sendAdEventCallBack(ad.getSlot(), 4, null);
        trackVastProgress(ad);
    }

    @Override
    public void onVideoViewClick(AbstractUcAd ad, int clickType) {
        if (ad instanceof NativeAdImpl) {
            NativeAdImpl nativeAdImpl = (NativeAdImpl) ad;
            if (nativeAdImpl.getSlot() == null) return;
            if (clickType == 1) {
                AdEventReporter.reportVideoClick(slotInfo, nativeAdImpl.getSlot(), nativeAdImpl.getAdData().info.getDspName(), nativeAdImpl.getAdData().getAssetUrl(), "mute", nativeAdImpl.getAdData().errorCode);
            } else if (clickType == 2) {
                AdEventReporter.reportVideoClick(slotInfo, nativeAdImpl.getSlot(), nativeAdImpl.getAdData().info.getDspName(), nativeAdImpl.getAdData().getAssetUrl(), "replay", 0);
            }
        }
    }

    @Override
    public void onProgress(AbstractUcAd ad, int currentPosition, int totalTime) {
        float playProgress = 0;
        if (totalTime > 0) {
            playProgress = currentPosition * 1.0f / totalTime;
        }
        sendAdEventCallBack(ad.getSlot(), 2, playProgress);
    }

    @Override
    public void onVastProgress(AbstractUcAd ad, String[] strArys) {
        trackVastProgress(ad);
    }

    /**
     * Reports each pending progress mark once and removes it through the iterator, so the ad's own
     * mark list is drained and a later call reports only marks added since. The list returned by
     * getProgressMarks must support Iterator.remove.
     */
    private void trackVastProgress(AbstractUcAd ad) {
        if (ad instanceof NativeAdImpl) {
            NativeAdImpl nativeAdImpl = (NativeAdImpl) ad;

            List<Integer> trackSet = nativeAdImpl.getProgressMarks();
            if (null != trackSet) {
                Iterator<Integer> it = trackSet.iterator();
                while (it.hasNext()) {
                    int trackKey = it.next().intValue();
                    AdEventReporter.reportVideoProgress(slotInfo, nativeAdImpl.getSlot(), nativeAdImpl.getNativeAdData().getDspName(), nativeAdImpl.getAdData().tag, nativeAdImpl.getAdData().mode, nativeAdImpl.getAdData().startTime, trackKey);
                    it.remove();
                }
            }
        }
    }

    /**
     * Banner load reports carry no error detail: failure reports false with a render cost of 0,
     * and success reports the measured render cost.
     */
    public void onBannerError(AbstractUcAd ad, AdError2 errorCode) {
        AdEventReporter.reportBannerLoad(this.slotInfo, adnInfo, false, 0L);
    }

    public void onBannerFinish(AbstractUcAd ad, long renderCost) {
        AdEventReporter.reportBannerLoad(this.slotInfo, adnInfo, true, renderCost);
    }

    /**
     * Copies the native data into the base product under numeric extra keys. Empty call-to-action
     * text falls back to the placement's cta_text config, whose default is an empty string, and an
     * empty DSP name falls back to the adn name.
     */
    private AdProduct createAdProduct(NativeAdData data) {
        AdProduct adSource = createBaseAdnProduct();
        adSource.putExtra(201, data.getCoverUrl());
        adSource.putExtra(526, data.isSpecialFlag());
        adSource.putExtra(301, data.getVideoUrl());
        adSource.putExtra(101, data.getDescription());
        adSource.putExtra(1002, data.isVideoAd());
        adSource.putExtra(100, data.getTitle());
        adSource.putExtra(106, data.getSdkAdStyleId());
        adSource.putExtra(102, StringUtil2.isEmpty(data.getCallToAction()) ? adConfig.getStringByPlacement("cta_text", "") : data.getCallToAction());
        adSource.putExtra(104, data.getRating());
        adSource.putExtra(109, data.getIconUrl());
        adSource.putExtra(111, StringUtil2.isEmpty(data.getDspName()) ? adnInfo.getAdnName() : data.getDspName());
        adSource.putExtra(110, data.getAdvertiserName());
        adSource.putExtra(112, data.getBrandName());
        adSource.putExtra(504, data.getClickTrackUrl());
        adSource.putExtra(503, data.getSchemeUrl());
        adSource.putExtra(505, data.getAppName());
        adSource.putExtra(506, data.getPkgName());
        adSource.putExtra(509, data.getPermissionUrl());
        adSource.putExtra(502, data.getPrivacyUrl());
        adSource.putExtra(105, data.getPrice());
        adSource.putExtra(518, data.isDownloadAd());
        adSource.putExtra(516, data.getAppSize());
        adSource.putExtra(520, data.getImageUrls());
        adSource.putExtra(521, data.getImageCount());
        adSource.putExtra(522, data.getLandingPageUrl());
        adSource.putExtra(523, data.getAppVersion());
        adSource.putExtra(524, data.getDeveloperName());
        adSource.putExtra(525, data.getAppIconUrl());
        adSource.putExtra(501, data.getAppDescription());
        adSource.putExtra(510, data.getStartTime());
        adSource.putExtra(511, data.getEndTime());
        adSource.putExtra(512, data.getTrackingId());
        adSource.putExtra(513, data.getReportData());
        int traceId = data.getTraceId();
        // A trace id of 0 is stored as -1, so key 508 never holds 0.
        if (traceId == 0) {
            getSlotKey();
            adnInfo.getAdnName();
            traceId = -1;
        }
        adSource.putExtra(508, traceId);
        adSource.putExtra(1003, data.getWidth());
        adSource.putExtra(1004, data.getHeight());
        // 1005 and 1006 are the core's receive time and valid flag, which the cache pool's expiry reads.
        adSource.putExtra(1009, data.getVideoDuration());
        adSource.putExtra(1010, data.isAutoPlay());
        return adSource;
    }

    /**
     * Banner counterpart of createAdProduct: it sets only the shared subset of keys, with the same
     * DSP-name fallback and the same rule that stores a trace id of 0 as -1. It has no
     * call-to-action fallback because it sets no key 102.
     */
    public AdProduct createBannerProduct(BannerAdData data) {
        AdProduct adSource = createBaseAdnProduct();
        adSource.putExtra(106, data.getSdkAdStyleId());
        adSource.putExtra(109, data.getIconUrl());
        adSource.putExtra(111, StringUtil2.isEmpty(data.getDspName()) ? adnInfo.getAdnName() : data.getDspName());
        adSource.putExtra(110, data.getAdvertiserName());
        adSource.putExtra(112, data.getBrandName());
        adSource.putExtra(504, data.getClickTrackUrl());
        adSource.putExtra(503, data.getSchemeUrl());
        adSource.putExtra(505, data.getAppName());
        adSource.putExtra(506, data.getPkgName());
        adSource.putExtra(105, data.getPrice());
        adSource.putExtra(520, data.getImageUrls());
        adSource.putExtra(521, data.getImageCount());
        adSource.putExtra(522, data.getLandingPageUrl());
        adSource.putExtra(523, data.getAppVersion());
        adSource.putExtra(524, data.getDeveloperName());
        adSource.putExtra(525, data.getAppIconUrl());
        adSource.putExtra(510, data.getStartTime());
        adSource.putExtra(511, data.getEndTime());
        adSource.putExtra(512, data.getTrackingId());
        adSource.putExtra(513, data.getReportData());
        int traceId = data.getTraceId();
        if (traceId == 0) {
            getSlotKey();
            adnInfo.getAdnName();
            traceId = -1;
        }
        adSource.putExtra(508, traceId);
        adSource.putExtra(1003, data.getWidth());
        adSource.putExtra(1004, data.getHeight());
        return adSource;
    }
}
