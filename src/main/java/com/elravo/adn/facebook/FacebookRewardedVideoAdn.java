/*
 * Wraps a Facebook RewardedVideoAd in the SDK's ResumableAd contract. loadAd creates the ad with
 * an anonymous listener that turns load, impression, click, completion, close and error events
 * into SDK callbacks, and show plays the ad. Bidding follows the native adapter:
 * fetchPriceFromAdnSdk requests a REWARDED_VIDEO bid, a load uses the stored bid payload when
 * adnStatus is 2, and notifyBid reports the outcome.
 */
package com.elravo.adn.facebook;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.facebook.bidding.FBAdBidFormat;
import com.elravo.api.AdError2;
import com.elravo.sdk.business.adcore.PriceInfo;
import com.elravo.sdk.business.adcore.ResumableAd;
import com.elravo.sdk.business.bidding2.LoadCallback;
import com.elravo.sdk.business.context.AdTask;
import com.elravo.sdk.business.request.AdnSettings;
import com.elravo.sdk.util2.StringUtil2;

public class FacebookRewardedVideoAdn extends ResumableAd implements BidPriceFetcher.PriceListener {

    private RewardedVideoAd rewardedVideoAd;
    private BidPriceFetcher bidManager = new BidPriceFetcher();

    public FacebookRewardedVideoAdn(AdnSettings adnInfo, AdTask slot) {
        super(adnInfo, slot);
    }

    @Override
    public final void checkoutAdnSdkBuildIn() {
        RewardedVideoAdListener.class.getName();
    }

    @Override
    public boolean isReadyForShow() {
        // Readiness depends only on adAdapter being set, not on the Facebook ad's own state.
        return adAdapter != null;
    }

    @Override
    public void show() {
        // Does nothing until loadAd has created the ad.
        if (rewardedVideoAd != null) {
            rewardedVideoAd.show();
        }
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void destroy() {
        if (rewardedVideoAd != null) {
            rewardedVideoAd.destroy();
        }
        // Clearing the bid makes later win and loss notices do nothing.
        bidManager.bidder = null;

    }

    @Override
    public void loadAd(LoadCallback callback) {
        super.loadAd(callback);
        RewardedVideoAdListener rewardedVideoAdListener = new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoCompleted() {
                // Completion sends event 3 and then event 4, in that order.
                sendAdEventCallBack(adAdapter, 3, null);
                sendAdEventCallBack(adAdapter, 4, null);
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Every Facebook error is reported as LOAD_FAILED, and its code and message are
                // dropped.
                onAdError(AdError2.LOAD_FAILED);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                buildProduct();
            }

            @Override
            public void onAdClicked(Ad ad) {
                sendClickCallBack(adAdapter);
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                sendShowCallBack(adAdapter);
                // Event 1 is sent at impression here, while the native adapter sends it from the
                // media view's first play.
                sendAdEventCallBack(adAdapter, 1, null);
            }

            @Override
            public void onRewardedVideoClosed() {
                sendCloseCallBack(adAdapter);
            }
        };
        String testDeviceHash = slotInfo.getConfigValue(adnInfo.getAdnId());
        // A non-empty config value turns on the static AdSettings debug mode with this test
        // device, as in the native adapter.
        if (StringUtil2.isNotEmpty(testDeviceHash)) {
            AdSettings.setDebugBuild(true);
            AdSettings.addTestDevice(testDeviceHash);
        }
        // Unlike the native adapter, the ad is created and loaded directly on the calling thread,
        // with no load throttle.
        rewardedVideoAd = new RewardedVideoAd(context, adnInfo.getPlacementId());
        rewardedVideoAd.setAdListener(rewardedVideoAdListener);
        // Chooses a bid load with the stored payload when adnStatus is 2, and a plain load
        // otherwise; both pass false.
        if (startPriceTimeout()) {
            rewardedVideoAd.loadAdFromBid(bidManager.getBidToken(), false);
        } else {
            rewardedVideoAd.loadAd(false);
        }
        onAdSend();
    }

    private boolean startPriceTimeout() {
        return adnInfo.adnStatus == 2;
    }

    @Override
    public final boolean fetchPriceFromAdnSdk() {
        super.fetchPriceFromAdnSdk();

        String appId = adnInfo.getAdnAppKey();
        // Falls back to the slot config key bid_fb_appid when the adn settings have no app key.
        if (StringUtil2.isEmpty(appId)) {
            appId = adConfig.getStringByKey(getSlotKey(), "bid_fb_appid", "");
        }
        // Bid timeout in milliseconds, 5000 when the placement config has none.
        int timeout = adConfig.getIntByPlacement(getSlotKey(), "price_time_out", 5000);

        bidManager.requestPrice(context, FBAdBidFormat.REWARDED_VIDEO, adnInfo.getPlacementId(), appId, timeout, this);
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
        // A won bid is kept, while a lost bid is reported and then cleared.
        if (isBidResultSuccess) {
            bidManager.notifyWin();
        } else {
            bidManager.notifyLoss();
            bidManager.bidder = null;
        }
    }

}
