/*
 * Runs one ad network's part of a slot request. It obtains a bid price in one of three modes,
 * loads the ad under a timeout, and reports timing and result stats along the way. fetchPrice
 * starts the price request and its timer. The result then arrives through onPriceReceived,
 * onPriceFailed or priceTimeoutTask, and each of these posts the price listener on handler 1.
 * Subclasses call onAdSend when they start loading, then onAdReceive or onAdError; these methods
 * and adTimeoutTask share status and post the load callback on handler 1. Timestamps kept in
 * linkInfo under pc_st, pc_rt, ad_st and ad_rt become the intervals sent with each report.
 */
package com.elravo.sdk.business.adcore;

import android.app.Application;
import android.content.Context;

import com.elravo.api.AdError2;
import com.elravo.sdk.business.ad.AdProduct;
import com.elravo.sdk.business.adapter.BaseAdAdapter;
import com.elravo.sdk.business.bidding.PriceListener;
import com.elravo.sdk.business.bidding.PriceResultCallback;
import com.elravo.sdk.business.bidding2.LoadCallback;
import com.elravo.sdk.business.request.AdnSettings;
import com.elravo.sdk.business.request.ConfigStore;
import com.elravo.sdk.business.context.AdTask;
import com.elravo.sdk.business.context.BusinessContext;
import com.elravo.sdk.stats.TimeRecorder;
import com.elravo.sdk.stat.report.AdEventReporter;
import com.elravo.sdk.stat.report.BidEvent;
import com.elravo.sdk.stat.report.ReceiveEvent;
import com.elravo.sdk.stat.report.TimeoutEvent;
import com.elravo.sdk.session.stats.SessionStatsEvents;
import com.elravo.sdk.util2.StringUtil2;
import com.elravo.sdk.util2.ThreadManager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseAd implements PriceAd {
    public AdTask slotInfo;
    public AdnSettings adnInfo;
    protected String slotId;
    public ConfigStore adConfig;
    public Context context;
    protected Application application;

    protected AdError2 error;
    protected PriceInfo priceInfo;

    public TimeRecorder linkInfo;

    public BaseAdAdapter adAdapter;

    public List<BaseAdAdapter> adAdapterList = new ArrayList<>();

    protected LoadCallback adCallBack;
    protected PriceListener priceCallBack;

    /**
     * Load state: -1 until a result arrives, 1 after onAdReceive, 0 after onAdError and 2 after
     * the load timeout. Once it is 2, onAdReceive drops any late result.
     */
    protected int status = -1;
    /**
     * Set by startPriceRequest; while it is still 0, the price result reports an elapsed time of
     * 0.
     */
    private long requestStartTime;

    /**
     * Both ids are fresh for each instance: requestId tags the price and bid reports, and
     * sessionId tags the load-phase session stats.
     */
    protected String sessionId = "";
    protected String requestId = "";
    /**
     * Set only by the price timeout, after which onPriceReceived ignores any price, so a late
     * price never replaces what the timed-out listener saw. It is volatile so the timeout task's
     * write is visible to whichever thread delivers the price.
     */
    private volatile boolean isDestroyed;

    /**
     * Fires after price_time_out ms unless a price result cancels it first. It notifies the
     * listener with priceInfo as it stands, which may be null, in which case getPrice returns -1.
     */
    private Runnable priceTimeoutTask = new Runnable() {
        @Override
        public void run() {
            isDestroyed = true;

            notifyPriceCallBack();
            // -1 marks a price request that timed out
            reportPriceResult(-1);
        }
    };

    /**
     * Posted by onAdSend and cancelled by onAdReceive and onAdError.
     */
    private Runnable adTimeoutTask = new Runnable() {
        @Override
        public void run() {
            onLoadAdTimeOut();
        }
    };
    public BusinessContext getAdContext() {
        return slotInfo.context;
    }

    /**
     * checkoutAdnSdkBuildIn runs before any field here is assigned and before subclass field
     * initializers, so an override must not read slotInfo, adnInfo or subclass fields. slotInfo
     * and its context must be non-null, because both are dereferenced.
     */
    protected BaseAd(AdnSettings adnInfo, AdTask slotInfo) {
        checkoutAdnSdkBuildIn();
        this.slotInfo = slotInfo;
        this.adnInfo = adnInfo;
        slotId = slotInfo.uuid;
        adConfig = slotInfo.context.getPool();
        context = BusinessContext.getAppContext();
        application = BusinessContext.getApplication();
        getAdContext().getPool();
        linkInfo = new TimeRecorder();
        sessionId = UUID.randomUUID().toString();
        requestId = UUID.randomUUID().toString();
    }

    public String getSlotKey() {
        return slotInfo.slotKey;
    }

    public BaseAdAdapter getAdAdapter() {
        return adAdapter;
    }

    public List<BaseAdAdapter> getAdAdapterList() {
        return adAdapterList;
    }

    @Override
    public AdnSettings getAdnInfo() {
        return adnInfo;
    }

    @Override
    public PriceInfo getPriceInfo() {
        return priceInfo;
    }

    
    @Override
    public int getStatus() {
        return status;
    }

    public AdError2 getError() {
        return error;
    }

    public TimeRecorder getLinkInfo() {
        return linkInfo;
    }

    /**
     * -1 means no price, for example before any price arrives, or after a failure or timeout when
     * none was ever stored.
     */
    @Override
    public double getPrice() {
        if (priceInfo != null) {
            return priceInfo.price;
        } else {
            return -1;
        }
    }

    /**
     * Fills a new product with numbered extras copied from the adn settings, the slot and config.
     * Each call gets a fresh UUID and the current getPrice value, so calling it before a price
     * arrives stores -1.
     */
    public AdProduct createBaseAdnProduct() {
        AdProduct adProduct = new AdProduct(adnInfo);
        adProduct.putExtra(110, UUID.randomUUID().toString());
        adProduct.putExtra(105, getPrice());
        adProduct.putExtra(111, adnInfo.getAdnName());
        adProduct.putExtra(113, adnInfo.adnStatus);
        adProduct.putExtra(1007, adnInfo.getAdnBidType());
        adProduct.putExtra(114, adnInfo.adnIndex);
        adProduct.putExtra(115, adnInfo.getPlacementId());
        adProduct.putExtra(116, slotInfo.taskId);
        adProduct.putExtra(117, adnInfo.getAdnId());
        adProduct.putExtra(118, adnInfo.placementType);
        // cache_time is in minutes and is stored in milliseconds: 30 becomes 1,800,000, and a
        // missing key yields -1 × 60,000 = -60,000.
        long cacheMinuteTime = adnInfo.json.optLong("cache_time", -1) * 60 * 1000L;
        adProduct.putExtra(119, cacheMinuteTime);

        getSlotKey();
        adnInfo.getAdnName();
        int adnGroupIndex = -1;
        adProduct.putExtra(508, adnGroupIndex);
        // Per-placement config value, 1 when absent.
        adProduct.putExtra(529, adConfig.getIntByPlacement(getSlotKey(), "admob_cce_poi", 1));
        adProduct.putExtra(528, getSlotKey());
        adProduct.putExtra(1005, System.currentTimeMillis());
        adProduct.putExtra(1006, false);
        // Subclass hook; it is false unless overridden.
        adProduct.putExtra(1008, isReplaceAdShowFromSdk());
        return adProduct;
    }

    public void setAdCallBack(LoadCallback adCallBack) {
        this.adCallBack = adCallBack;
    }

    public void setPriceCallBack(PriceListener priceCallBack) {
        this.priceCallBack = priceCallBack;
    }

    public LoadCallback getAdCallBack() {
        return adCallBack;
    }

    @Override
    public void fetchPrice(PriceListener callback) {
        // Stored first because every result path reads priceCallBack when it posts the
        // notification.
        this.priceCallBack = callback;
        boolean isSendSuccess = true;

        // bid type 1: price from the adn sdk, 2: price from the server, 3: price from the ad body
        if (1 == adnInfo.getAdnBidType()) {
            isSendSuccess = fetchPriceFromAdnSdk();
        } else if (2 == adnInfo.getAdnBidType()) {
            String[] msg = {"fetch price from server",
                    "adn name:" + adnInfo.getAdnName()
            };
            // Server mode needs the slot's bid request. Without it nothing is sent, no timer
            // starts, and the failure path runs at once.
            if (slotInfo.bidRequest == null) {
                isSendSuccess = false;
            } else {
                startPriceRequest();
                // Both outcomes go through the shared handlers, which cancel the price timer.
                slotInfo.bidRequest.fetchPrice(adnInfo, new PriceResultCallback() {
                    @Override
                    public void onSuccess(PriceInfo priceInfo) {
                        onPriceReceived(priceInfo);
                    }

                    @Override
                    public void onFail() {
                        onPriceFailed();
                    }
                });
            }
        } else if (3 == adnInfo.getAdnBidType()) {
            isSendSuccess = fetchPriceFromAdBody();
        }

        // A send that failed still reaches the listener, through onPriceFailed.
        if (!isSendSuccess) {
            onPriceFailed();
        }
    }

    /**
     * The default only starts the timer and reports the send. The price must come later through
     * onPriceReceived or onPriceFailed, or priceTimeoutTask ends the request. Returning false
     * makes fetchPrice call onPriceFailed at once.
     */
    protected boolean fetchPriceFromAdnSdk() {
        String[] msg = {"fetch price from sdk",
                "adn name:" + adnInfo.getAdnName()
        };

        startPriceRequest();
        return true;
    }

    /**
     * Same contract as fetchPriceFromAdnSdk, used for bid type 3.
     */
    protected boolean fetchPriceFromAdBody() {
        String[] msg = {"fetch price from ad body",
                "adn name:" + adnInfo.getAdnName()
        };

        startPriceRequest();
        return true;
    }

    @Override
    public void notifyBid(boolean price) {
        // The level is the price's priceLevel, or -1 when there is no price. The event goes to
        // handler 4 together with the caller's flag.
        int level = -1;
        if (priceInfo != null) {
            level = priceInfo.priceLevel;
        }
        ThreadManager.postOnHandler(4, new BidEvent(adnInfo, slotInfo, requestId, level, price));
    }

    /**
     * Only keeps the callback. A subclass starts the actual load, and the flow expects onAdSend
     * followed by onAdReceive or onAdError.
     */
    @Override
    public void loadAd(LoadCallback callback) {
        this.adCallBack = callback;
    }

    private void startPriceTimeout() {
        // Per-placement price_time_out, 5000 ms by default, posted on handler 1.
        int timeOut = adConfig.getIntByPlacement(getSlotKey(), "price_time_out", 5000);
        ThreadManager.postDelayedOnHandler(1, priceTimeoutTask, timeOut);
    }

    /**
     * Status 2 turns a later onAdReceive into a no-op. The callback still reports success if
     * adapters are already in the list, because notifyAdCallBack decides by the list and not by
     * status.
     */
    protected void onLoadAdTimeOut() {
        status = 2;
        error = AdError2.LOAD_TIMEOUT;
        reportAdError(AdError2.LOAD_TIMEOUT);
        notifyAdCallBack();
    }

    private void startPriceRequest() {
        // The start time is taken before the timer is posted, so the elapsed time reported later
        // covers the whole wait.
        requestStartTime = System.currentTimeMillis();
        startPriceTimeout();
        linkInfo.record("pc_st");
        reportPriceRequest();
    }

    /**
     * Stores the price before reporting so the report carries it, then cancels the timer before
     * notifying.
     */
    protected final void onPriceReceived(PriceInfo info) {
        if (isDestroyed) {
            return;
        }
        priceInfo = info;
        linkInfo.record("pc_rt");
        reportPriceResult(1);

        ThreadManager.removeTask(priceTimeoutTask);
        notifyPriceCallBack();
    }

    protected final void onPriceFailed() {
        // Reports result 0, then notifies with whatever priceInfo holds.
        reportPriceResult(0);
        ThreadManager.removeTask(priceTimeoutTask);
        notifyPriceCallBack();
    }

    /**
     * The send is always reported. The session-stats event depends on the mode, and server mode
     * (type 2) gets none.
     */
    private void reportPriceRequest() {
        List<AdnSettings> adnList = new ArrayList<>();
        adnList.add(adnInfo);

        AdEventReporter.reportPriceSend(slotInfo, requestId, adnInfo);

        if (isSdkPriceMode()) {
            SessionStatsEvents.reportRequestEnquiryPrice(slotInfo, requestId,
                    adnInfo.adnStatus, adnInfo.adnIndex, adnList, adnInfo.getAdnId(), slotInfo.getBiddingMode());
        } else if (isAdBodyPriceMode()) {
            SessionStatsEvents.reportAdnPhase(slotInfo, requestId,
                    "phase_ad_request_get_asset_price", adnInfo, true);
        }
    }

    /**
     * result is 1 for a received price, 0 for a failure and -1 for a timeout. Elapsed example: a
     * request started at 10,000 ms with its result at 10,350 ms reports 350.
     */
    private void reportPriceResult(int result) {
        String searchId = "";
        // The search id comes from the current adapter's product; before an adapter exists it
        // stays empty.
        if (adAdapter != null) {
            AdProduct adProduct = adAdapter.getAdProduct();
            searchId = adProduct.getSearchId();
        }
        AdEventReporter.reportPriceResult(slotInfo, requestId, result, searchId, adnInfo, getPrice(),
                requestStartTime > 0 ? System.currentTimeMillis() - requestStartTime : 0);

        if (isSdkPriceMode()) {
            // The entry always holds adn_id, and holds price and currency only when a price
            // exists, with currency falling back to USD.
            JSONArray bidResultList = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("adn_id", adnInfo.getAdnId());
                if (priceInfo != null) {
                    jsonObject.put("price", priceInfo.price);
                    jsonObject.put("currency", priceInfo.getCurrency());
                }
                bidResultList.put(jsonObject);
            } catch (JSONException e) {
            }

            SessionStatsEvents.reportReceiveEnquiryPrice(slotInfo, requestId,
                    result, adnInfo.adnStatus, adnInfo.adnIndex, searchId,
                    bidResultList, adnInfo.getAdnId(), slotInfo.getBiddingMode());
        } else if (isAdBodyPriceMode()) {
            SessionStatsEvents.reportBidPriceResult(slotInfo, requestId,
                    "phase_ad_receive_get_asset_price", adnInfo, result, adAdapterList, true);
        }
    }

    /**
     * Called when the ad load is sent: it arms the load timer and reports the intervals leading up
     * to it.
     */
    public final void onAdSend() {
        // Defaults to 15,000 ms per placement. sig_time_out may override this per adn as a JSON
        // object keyed by adn id: with {"7": 8000} and adn id 7 the timer is 8,000 ms. Bad JSON or
        // a missing key keeps the placement value.
        long timeOut = adConfig.getLongByPlacement(getSlotKey(), "time_out", 15000L);
        String str = adConfig.getStringByKey(getSlotKey(), "sig_time_out", "");
        if (StringUtil2.isNotEmpty(str)) {
            try {
                JSONObject obj = new JSONObject(str);
                timeOut = obj.optLong(String.valueOf(adnInfo.getAdnId()), timeOut);
            } catch (JSONException e) {
                String[] msg = {e.getMessage()
                };
            }
        }
        String[] msg = {getAdnInfo().getAdnName() + " post time out runnable",
                "timeout:" + timeOut
        };
        ThreadManager.postDelayedOnHandler(1, adTimeoutTask, timeOut);
        linkInfo.record("ad_st");
        long slotPlanSt = slotInfo.startTime;
        // Each interval ends at ad_st and stays 0 when its start mark is absent; for example, a
        // slot start of 1,000 and ad_st of 1,400 give a requestTime of 400.
        long requestTime = 0;
        long priceRequestTime = 0;
        long priceReceiveTime = 0;
        if (slotPlanSt > 0) {

            requestTime = linkInfo.getTime("ad_st") - slotPlanSt;
        }

        if (linkInfo.getTime("pc_st") > 0) {

            priceRequestTime = linkInfo.getTime("ad_st") - linkInfo.getTime("pc_st");
        }

        if (linkInfo.getTime("pc_rt") > 0) {
            priceReceiveTime = linkInfo.getTime("ad_st") - linkInfo.getTime("pc_rt");
        }
        // In ad-body price mode, the load phase is not reported as a separate session event.
        if (!isAdBodyPriceMode()) {
            SessionStatsEvents.reportAdnPhase(slotInfo, sessionId,
                    "phase_ad_request_get_asset", adnInfo, false);
        }
        ThreadManager.postOnHandler(4, new TimeoutEvent(adnInfo, slotInfo, requestTime,
                priceRequestTime, priceReceiveTime));
    }

    /**
     * Called by the subclass after it has filled adAdapterList.
     */
    public final void onAdReceive() {
        // A result arriving after the load timeout is dropped.
        if (status == 2) {
            return;
        }
        // A null or empty list counts as a no-fill error, not a success.
        if (adAdapterList == null || adAdapterList.isEmpty()) {
            onAdError(AdError2.NO_FILL);
            return;
        }
        List<BaseAdAdapter> tmpList = adAdapterList;
        linkInfo.record("ad_rt");

        long slotPlanSt = slotInfo.startTime;
        long requestTime = 0;
        if (slotPlanSt > 0) {

            requestTime = linkInfo.getTime("ad_rt") - slotPlanSt;
        }

        long priceRequestTime = 0;
        if (linkInfo.getTime("pc_st") > 0) {

            priceRequestTime = linkInfo.getTime("ad_rt") - linkInfo.getTime("pc_st");
        }

        long priceReceiveTime = 0;
        if (linkInfo.getTime("pc_rt") > 0) {

            priceReceiveTime = linkInfo.getTime("ad_rt") - linkInfo.getTime("pc_rt");
        }

        if (tmpList.size() > 0) {
            // costTime is the load time itself: ad_rt minus ad_st.
            long costTime = linkInfo.getTime("ad_rt") - linkInfo.getTime("ad_st");
            double price = getPrice();
            ThreadManager.postOnHandler(4, new ReceiveEvent(adnInfo, slotInfo, costTime, requestTime,
                    priceRequestTime, priceReceiveTime, price));
        }

        if (!isAdBodyPriceMode()) {
            SessionStatsEvents.reportBidResult(slotInfo, sessionId,
                    "phase_ad_receive_get_asset", adnInfo,
                    1, adAdapterList);
        }

        // The load timer is cancelled only after status becomes 1, and then the success callback
        // is posted.
        status = 1;
        ThreadManager.removeTask(adTimeoutTask);
        notifyAdCallBack();
    }

    /**
     * Sets status 0 and the error, reports it and cancels the load timer. The callback still
     * chooses success or failure from adAdapterList.
     */
    public void onAdError(AdError2 error) {
        status = 0;
        this.error = error;
        reportAdError(getError());
        ThreadManager.removeTask(adTimeoutTask);
        notifyAdCallBack();
    }

    private void reportAdError(AdError2 error) {
        // Only the report falls back to DEFAULT_ERROR; the error field keeps the null.
        if (error == null) {
            error = AdError2.DEFAULT_ERROR;
        }
        if (!isAdBodyPriceMode()) {
            SessionStatsEvents.reportBidResult(slotInfo, sessionId,
                    "phase_ad_receive_get_asset", adnInfo,
                    0, adAdapterList);
        }
        AdEventReporter.reportAdError(slotInfo, adnInfo, error.getErrorCode(), error.getSubCode());
    }

    /**
     * Posts on handler 1 and clears the listener in the same run. If both the timeout and a result
     * post, only the first run reaches the listener.
     */
    private void notifyPriceCallBack() {
        ThreadManager.postOnHandler(1, new Runnable() {
            @Override
            public void run() {
                if (priceCallBack != null) {
                    priceCallBack.onPriceFetched(BaseAd.this);
                }
                setPriceCallBack(null);
            }
        });
    }

    /**
     * The outcome depends on whether adAdapterList has entries. The callback is cleared after its
     * first delivery, so a timeout followed by an error reaches it only once.
     */
    private void notifyAdCallBack() {
        ThreadManager.postOnHandler(1, new Runnable() {
            @Override
            public void run() {
                if (adCallBack != null) {
                    if (adAdapterList != null && !adAdapterList.isEmpty()) {
                        adCallBack.onLoadSuccess(slotInfo, BaseAd.this, adAdapterList);
                    } else {
                        adCallBack.onLoadFail(slotInfo, BaseAd.this, getError());
                    }
                    setAdCallBack(null);
                }
            }
        });
    }

    /**
     * Same delivery as notifyAdCallBack, exposed to subclasses; it leaves status, reports and the
     * load timer untouched.
     */
    protected final void notifyAdCallBackForSubclass() {
        ThreadManager.postOnHandler(1, new Runnable() {
            @Override
            public void run() {
                if (adCallBack != null) {
                    if (adAdapterList != null && !adAdapterList.isEmpty()) {
                        adCallBack.onLoadSuccess(slotInfo, BaseAd.this, adAdapterList);
                    } else {
                        adCallBack.onLoadFail(slotInfo, BaseAd.this, getError());
                    }
                    setAdCallBack(null);
                }
            }
        });
    }

    /**
     * Show, close, click and other events are forwarded to the adapter on handler 2; a null
     * adapter is ignored.
     */
    public final void sendShowCallBack(final BaseAdAdapter adapter) {
        if (adapter != null) {
            ThreadManager.postOnHandler(2, new Runnable() {
                @Override
                public void run() {
                    adapter.notifyShown();
                }
            });
        }
    }

    public final void sendCloseCallBack(final BaseAdAdapter adapter) {
        if (adapter != null) {
            ThreadManager.postOnHandler(2, new Runnable() {
                @Override
                public void run() {
                    adapter.notifyClose();
                }
            });
        }
    }

    public final void sendClickCallBack(final BaseAdAdapter adapter) {
        if (adapter != null) {
            ThreadManager.postOnHandler(2, new Runnable() {
                @Override
                public void run() {
                    adapter.notifyClick();
                }
            });
        }
    }

    public final void sendAdEventCallBack(final BaseAdAdapter adapter, final int type, final Object extra) {
        if (adapter != null) {
            ThreadManager.postOnHandler(2, new Runnable() {
                @Override
                public void run() {
                    adapter.onEvent(type, extra);
                }
            });
        }
    }

    private boolean isSdkPriceMode() {
        // Bid type 1: the price comes from the adn SDK.
        return adnInfo.getAdnBidType() == 1;
    }

    // price taken from the ad body, only when the adn status is 2
    private boolean isAdBodyPriceMode() {
        // For example, type 3 with adn status 1 is not this mode, so the load-phase session
        // reports still run.
        return adnInfo.getAdnBidType() == 3 && adnInfo.adnStatus == 2;
    }

    /**
     * Runs first in the constructor, before any field is set.
     */
    protected abstract void checkoutAdnSdkBuildIn();

    /**
     * The result is stored in the base product built by createBaseAdnProduct.
     */
    protected boolean isReplaceAdShowFromSdk() {
        return false;
    }

}
