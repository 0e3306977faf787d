/*
 * Runs a bidding waterfall node in two steps. fetch() first starts a price request for the node's
 * adns whose bid type is 2 and keeps its PriceDispatcher on the slot. It then asks BidManager for
 * prices for all of the node's adns, with this object as the BidCallback. When bids arrive, a
 * BiddingManager ranks the priced ads and loads them one at a time under a timeout read from
 * placement config. The load outcome comes back through the inherited LoadCallback methods, and a
 * bid failure is reported as a load failure with no PriceAd.
 */
package com.elravo.sdk.business.bidding2;

import com.elravo.api.AdError2;
import com.elravo.sdk.business.adcore.PriceAd;
import com.elravo.sdk.business.bidding.AdnPriceRequest;
import com.elravo.sdk.business.bidding.BidCallback;
import com.elravo.sdk.business.bidding.BidManager;
import com.elravo.sdk.business.bidding.BidPriceRequest;
import com.elravo.sdk.business.bidding.PriceDispatcher;
import com.elravo.sdk.business.request.AdnSettings;
import com.elravo.sdk.business.context.AdTask;
import com.elravo.sdk.stat.report.AdEventReporter;
import com.elravo.sdk.util2.ThreadManager;

import java.util.ArrayList;
import java.util.List;

public final class BiddingFetchTask extends AdnFetchTask implements BidCallback {

    public BiddingFetchTask(int priority, AdTask slot, FetchCallback callback, List<AdnSettings> ads) {
        super(priority, slot, callback, ads);
    }

    @Override
    public final void fetch() {
        (new String[1])[0] = "fetch ad";
        List<AdnSettings> list = new ArrayList<>();
        for (AdnSettings adnSettings: ads) {
            // Only adns with bid type 2 go to the dispatcher's request; BidManager still gets the
            // full list.
            if (2 == adnSettings.getAdnBidType()) {
                list.add(adnSettings);
            }
        }
        if (!list.isEmpty()) {
            PriceDispatcher priceDispatcher = new PriceDispatcher(slot, list, priority);
            // bidding mode 0 uses the bid request, any other mode the adn request
            (priceDispatcher.slotContext.getBiddingMode() == 0 ?
                    new BidPriceRequest(priceDispatcher.slotContext, priceDispatcher, priceDispatcher.entries, priceDispatcher.fetchMode, priceDispatcher.timeout) :
                    new AdnPriceRequest(priceDispatcher.slotContext, priceDispatcher, priceDispatcher.entries, priceDispatcher.fetchMode, priceDispatcher.timeout)).requestPrice();
            // Keeps the dispatcher on the slot once its price request has started.
            slot.bidRequest = priceDispatcher;
        }
        new BidManager(slot, this, ads).fetchPrices();
    }

    @Override
    public final void onBidSuccess(List<PriceAd> list) {
        // The manager filters, ranks and queues the ads in its constructor, so peek returns the
        // top-priced ad, which is loaded first.
        BiddingManager biddingManager = new BiddingManager(slot, list, this);
        PriceAd firstPriceAd = biddingManager.adQueue.peek();
        if (firstPriceAd != null) {
            AdEventReporter.reportBidResult(biddingManager.slot, 1, firstPriceAd);
            String[] logParams = {"on bidding success", "win adn name:" + firstPriceAd.getAdnInfo().getAdnName(),
                    "ad type:" + firstPriceAd.getAdnInfo().getPlacementName()};
        }
        // loadNext returns false when no ad had price info with a non-negative price. When a load
        // starts, the timeout "adn_lnr_tmt" (default 30000 ms) is armed, and if it fires the node
        // ends with LOAD_AD_TIME_OUT.
        if (biddingManager.loadNext()) {
            long longByPlacement = biddingManager.slot.context.getPool().getLongByPlacement(biddingManager.slot.slotKey, "adn_lnr_tmt", 30000L);
            ThreadManager.postDelayedOnHandler(1, biddingManager.timeoutTask, longByPlacement);
            (new String[1])[0] = "timeout:".concat(String.valueOf(longByPlacement));
            return;
        }
        // With nothing to load, the node ends with PRICE_NO_PRICE, which passes through this
        // task's onLoadFail to the waterfall.
        biddingManager.notifyFail(biddingManager.slot, null, AdError2.PRICE_NO_PRICE);
    }

    @Override
    public final void onBidFailed() {
        (new String[1])[0] = "on bidding fail";
        onLoadFail(this.slot, null, AdError2.BID_FAILED);
    }
}
