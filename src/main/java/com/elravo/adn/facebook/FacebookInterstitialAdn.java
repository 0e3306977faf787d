/*
 * Runs a Facebook Audience Network interstitial under the ShowableAd base class, either as a plain
 * load or through header bidding with a BidPriceFetcher. fetchPriceFromAdnSdk asks bidRequest for
 * a price in the fixed INTERSTITIAL format. The answer returns through onPriceSuccess or
 * onPriceError, and notifyBid forwards win or loss. loadAd posts a task that builds the
 * InterstitialAd and its listener and loads it, with the bid token when adnStatus is 2.
 * isReadyForShow and show depend on the field that task sets, so before it runs they report not
 * ready and do nothing.
 */
package com.elravo.adn.facebook;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.RewardedVideoAdListener;
import com.facebook.bidding.FBAdBidFormat;
import com.elravo.api.AdError2;
import com.elravo.sdk.business.adcore.PriceInfo;
import com.elravo.sdk.business.adcore.ShowableAd;
import com.elravo.sdk.business.request.AdnSettings;
import com.elravo.sdk.business.context.AdTask;
import com.elravo.sdk.business.bidding2.LoadCallback;
import com.elravo.sdk.util2.StringUtil2;
import com.elravo.sdk.util2.ThreadManager;

public class FacebookInterstitialAdn extends ShowableAd implements BidPriceFetcher.PriceListener {
    private InterstitialAd interstitialAd;
    private BidPriceFetcher bidRequest;

    public FacebookInterstitialAdn(AdnSettings adnSettings, AdTask complexTaskImp) {
        super(adnSettings, complexTaskImp);
        this.bidRequest = new BidPriceFetcher();
    }

    @Override
    public final void checkoutAdnSdkBuildIn() {
        // Touches an SDK class so that a missing SDK fails here.
        RewardedVideoAdListener.class.getName();
    }

    @Override
    public boolean isReadyForShow() {
        // Needs both the object made by loadAd's task and the SDK's own loaded flag; it is false
        // until onAdLoaded has been possible.
        return interstitialAd != null && interstitialAd.isAdLoaded();
    }

    @Override
    public void show() {
        // Showing before the load task has run is a silent no-op.
        if (interstitialAd != null) {
            interstitialAd.show();
        }
    }

    @Override
    public void destroy() {
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        // The bidder reference is cleared whether or not an interstitial was created.
        bidRequest.bidder = null;
    }

    @Override
    public void loadAd(LoadCallback loadCallback) {
        // The base loadAd receives the callback before the SDK work is posted, so any listener
        // result that follows has it available.
        super.loadAd(loadCallback);
        ThreadManager.postOnHandler(2, new Runnable() {
            @Override
            public void run() {
                // A new listener is built on each loadAd run; its dismiss, load, error, click and
                // impression events map onto the base class callbacks.
                InterstitialAdListener interstitialListener = new InterstitialAdListener() {
                    @Override
                    public void onInterstitialDisplayed(Ad ad) {
                        String[] logArgs = new String[]{"onInterstitialDisplayed"};
                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        String[] logArgs = new String[]{"onInterstitialDismissed"};
                        // Dismissing the interstitial is the only path that sends the close
                        // callback.
                        sendCloseCallBack(adAdapter);
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        String[] logArgs = new String[]{"onError:" + adError.getErrorMessage()};
                        // Every SDK error becomes ADN_LOAD_ERROR; the SDK message is kept only in
                        // the log array.
                        onAdError(AdError2.ADN_LOAD_ERROR);
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        String[] logArgs = new String[]{" onAdLoaded"};
                        buildProduct();
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        String[] logArgs = new String[]{" onAdClicked"};
                        sendClickCallBack(adAdapter);
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                        String[] logArgs = new String[]{" onLoggingImpression"};
                        sendShowCallBack(adAdapter);
                    }
                };
                // A non-empty config value under this network's id is treated as a test device id
                // and is set through the static AdSettings calls.
                String testDeviceId = slotInfo.getConfigValue(adnInfo.getAdnId());
                if (StringUtil2.isNotEmpty(testDeviceId)) {
                    AdSettings.setDebugBuild(true);
                    AdSettings.addTestDevice(testDeviceId);
                }
                interstitialAd = new InterstitialAd(context.getApplicationContext(), adnInfo.getPlacementId());
                interstitialAd.setAdListener(interstitialListener);
                // adnStatus 2 loads from bidRequest's token; any other value does a plain load.
                if (2 == adnInfo.adnStatus) {
                    interstitialAd.loadAdFromBid(bidRequest.getBidToken());
                } else {
                    interstitialAd.loadAd();
                }
                // onAdSend is called right after the load request, without waiting for onAdLoaded
                // or onError.
                onAdSend();
                String[] logArgs = new String[]{"load ad send"};
            }
        });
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
        int timeout = adConfig.getIntByPlacement(getSlotKey(), "price_time_out", 5000);
        // The bid format is always INTERSTITIAL, and the timeout is 5000 when price_time_out is
        // not configured.
        bidRequest.requestPrice(context, FBAdBidFormat.INTERSTITIAL, adnInfo.getPlacementId(), appId, timeout, this);
        String[] logArgs = new String[]{"fetchPriceFromAdnSdk", "appid:" + appId, "placementid:" + adnInfo.getPlacementId(), "timeout:" + timeout};
        return true;
    }

    @Override
    public void onPriceSuccess(PriceInfo priceInfo) {
        String[] logArgs = new String[]{"onPriceSuccess", "price:" + priceInfo.price};
        onPriceReceived(priceInfo);
    }

    @Override
    public void onPriceError(String bidToken, int errorCode, String errorMsg, String errorDes) {
        String[] logArgs = new String[]{"onPriceError", "errorMsg:" + bidToken};
        // Error details are dropped; every price error calls onPriceFailed.
        onPriceFailed();
    }

    @Override
    public void notifyBid(boolean flag) {
        super.notifyBid(flag);
        // A win keeps the fetcher's bidder after notifying it; a loss notifies the fetcher and
        // then clears the bidder.
        if (flag) {
            bidRequest.notifyWin();
            return;
        }
        bidRequest.notifyLoss();
        bidRequest.bidder = null;
    }
}
