/*
 * Runs a Facebook Audience Network banner under the BannerAd base class, either as a plain load or
 * through header bidding with a BidPriceFetcher. For bidding, fetchPriceFromAdnSdk works out the
 * app id, timeout and bid format and calls requestPrice. The result comes back through
 * onPriceSuccess or onPriceError, and notifyBid later reports the auction outcome. loadAd posts a
 * task that sizes and creates the AdView and loads it with or without the bid token. The class is
 * also the AdView's listener, so SDK events go straight into the base class callbacks. destroy and
 * a lost bid both clear bidRequest.bidder.
 */
package com.elravo.adn.facebook;

import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.RewardedVideoAdListener;
import com.facebook.bidding.FBAdBidFormat;
import com.elravo.api.AdError2;
import com.elravo.sdk.business.adcore.BannerAd;
import com.elravo.sdk.business.adcore.PriceInfo;
import com.elravo.sdk.business.request.AdnSettings;
import com.elravo.sdk.business.context.AdTask;
import com.elravo.sdk.business.bidding2.LoadCallback;
import com.elravo.sdk.util2.Logger;
import com.elravo.sdk.util2.StringUtil2;
import com.elravo.sdk.util2.ThreadManager;

public class FacebookBannerAdn extends BannerAd implements AdListener, BidPriceFetcher.PriceListener {
    private AdView adView;
    private BidPriceFetcher bidRequest;

    public FacebookBannerAdn(AdnSettings adnSettings, AdTask complexTaskImp) {
        super(adnSettings, complexTaskImp);
        this.bidRequest = new BidPriceFetcher();
    }

    @Override
    public final void checkoutAdnSdkBuildIn() {
        // Touches an SDK class so that a missing SDK fails here.
        RewardedVideoAdListener.class.getName();
    }

    public View view() {
        return adView;
    }

    @Override
    public void destroy() {
        if (adView != null) {
            adView.destroy();
        }
        // The bidder reference is cleared even when no AdView was ever created.
        bidRequest.bidder = null;
    }

    /**
     * Maps placementType to a banner size: 2 gives the 250-high rectangle, 3 the 50-high banner, 4
     * the 90-high banner, and any other value gives null.
     */
    private AdSize resolveAdSize() {
        int placeType = adnInfo.placementType;
        AdSize adSize = null;
        switch (placeType) {
            case 2:
                adSize = AdSize.RECTANGLE_HEIGHT_250;
                break;
            case 3:
                adSize = AdSize.BANNER_HEIGHT_50;
                break;
            case 4:
                adSize = AdSize.BANNER_HEIGHT_90;
                break;
        }
        return adSize;
    }

    @Override
    public void loadAd(LoadCallback loadCallback) {
        super.loadAd(loadCallback);
        ThreadManager.postOnHandler(2, new Runnable() {
            @Override
            public void run() {
                AdSize adSize = resolveAdSize();
                // An unmapped placement type, for example 5, ends the load with CONFIG_ERROR
                // before any AdView is built.
                if (adSize == null) {
                    onAdError(AdError2.CONFIG_ERROR.withMessage(" facebook banner size not exists."));
                    return;
                }
                Logger.log("placement :" + adnInfo.getPlacementId());
                // A non-empty config value stored under this network's id is used as a test device
                // id; setDebugBuild and addTestDevice are static AdSettings calls, not calls on
                // this view.
                String testDeviceId = slotInfo.getConfigValue(adnInfo.getAdnId());
                if (StringUtil2.isNotEmpty(testDeviceId)) {
                    AdSettings.setDebugBuild(true);
                    AdSettings.addTestDevice(testDeviceId);
                }
                adView = new AdView(context.getApplicationContext(), adnInfo.getPlacementId(), adSize);
                // With auto refresh off, the banner changes only through another loadAd.
                adView.disableAutoRefresh();
                adView.setAdListener(FacebookBannerAdn.this);
                // When adnStatus is 2 the view loads from the token held by bidRequest; any other
                // status does a plain loadAd.
                if (2 == adnInfo.adnStatus) {
                    adView.loadAdFromBid(bidRequest.getBidToken());
                } else {
                    adView.loadAd();
                }
                onAdSend();
                String[] logArgs = new String[]{"load ad send"};
            }
        });
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        String[] logArgs = new String[]{"error :" + adError.getErrorMessage()};
        // Every SDK error becomes ADN_LOAD_ERROR; the SDK's message is only put into the log
        // array.
        onAdError(AdError2.ADN_LOAD_ERROR);
    }

    @Override
    public void onAdLoaded(Ad ad) {
        String[] logArgs = new String[]{"onAdLoaded"};
        buildProduct();
    }

    @Override
    public void onAdClicked(Ad ad) {
        String[] logArgs = new String[]{"onAdClicked"};
        sendClickCallBack(adAdapter);
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        String[] logArgs = new String[]{"onLoggingImpression"};
        // The banner's impression event is what sends the show callback.
        sendShowCallBack(adAdapter);
    }

    @Override
    public final boolean fetchPriceFromAdnSdk() {
        super.fetchPriceFromAdnSdk();
        String appId = adnInfo.getAdnAppKey();
        // An empty app key falls back to the slot's bid_fb_appid setting, which defaults to an
        // empty string.
        if (StringUtil2.isEmpty(appId)) {
            appId = adConfig.getStringByKey(getSlotKey(), "bid_fb_appid", "");
        }
        // If the slot has no price_time_out setting, 5000 is used.
        int timeout = adConfig.getIntByPlacement(getSlotKey(), "price_time_out", 5000);
        bidRequest.requestPrice(context, resolveBidFormat(), adnInfo.getPlacementId(), appId, timeout, this);
        String[] logArgs = new String[]{"fetchPriceFromAdnSdk", "appid:" + appId, "placementid:" + adnInfo.getPlacementId(), "timeout:" + timeout, "format:" + resolveBidFormat().name()};
        // Returns true as soon as the request has been started; the price itself arrives later
        // through onPriceSuccess or onPriceError.
        return true;
    }

    /**
     * Mirrors resolveAdSize, but an unmapped placement falls back to the 250-high format, so
     * placement type 5 still requests a price while loadAd would fail with CONFIG_ERROR.
     */
    private FBAdBidFormat resolveBidFormat() {
        AdSize adSize = resolveAdSize();
        if (adSize != null) {
            if (adSize.equals(AdSize.RECTANGLE_HEIGHT_250)) {
                return FBAdBidFormat.BANNER_HEIGHT_250;
            }
            if (adSize.equals(AdSize.BANNER_HEIGHT_90)) {
                return FBAdBidFormat.BANNER_HEIGHT_90;
            }
            if (adSize.equals(AdSize.BANNER_HEIGHT_50)) {
                return FBAdBidFormat.BANNER_HEIGHT_50;
            }
        }
        return FBAdBidFormat.BANNER_HEIGHT_250;
    }

    @Override
    public void onPriceSuccess(PriceInfo priceInfo) {
        String[] logArgs = new String[]{"onPriceSuccess", "price:" + priceInfo.price};
        onPriceReceived(priceInfo);
    }

    @Override
    public void onPriceError(String bidToken, int errorCode, String errorMsg, String errorDes) {
        String[] logArgs = new String[]{"onPriceError", "errorMsg:" + bidToken};
        // The error code and descriptions are not passed on; every price error is the same
        // onPriceFailed.
        onPriceFailed();
    }

    @Override
    public void notifyBid(boolean flag) {
        super.notifyBid(flag);
        // A win only notifies the fetcher and keeps its bidder; a loss notifies the fetcher and
        // then clears the bidder.
        if (flag) {
            bidRequest.notifyWin();
            return;
        }
        bidRequest.notifyLoss();
        bidRequest.bidder = null;
    }
}
