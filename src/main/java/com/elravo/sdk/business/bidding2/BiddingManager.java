/*
 * Runs the load stage after bidding. The constructor filters and ranks the bid results into a
 * queue, and loadNext pops the head, marks it as winning the bid and loads it with this manager as
 * the callback. Each load failure pops the next ad until the queue is empty. The first success or
 * the final failure is forwarded to the owner, then finish marks every ad still queued as not
 * winning, clears the callback and cancels the timeout. The owner posts the timeout task, which
 * ends the auction with LOAD_AD_TIME_OUT.
 */
package com.elravo.sdk.business.bidding2;

import com.elravo.api.AdError2;
import com.elravo.sdk.business.adcore.PriceAd;
import com.elravo.sdk.business.adcore.PriceInfo;
import com.elravo.sdk.business.adapter.BaseAdAdapter;
import com.elravo.sdk.business.context.AdTask;
import com.elravo.sdk.session.stats.SessionStatsEvents;
import com.elravo.sdk.util2.ThreadManager;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;

public final class BiddingManager implements LoadCallback {

    /**
     * Set to null by finish, so any outcome arriving after the auction has ended reaches no owner.
     */
    private LoadCallback callback;
    AdTask slot;
    List<PriceAd> priceAds;
    Queue<PriceAd> adQueue = new ArrayDeque<>();
    Runnable timeoutTask = new Runnable() {

        @Override
        public final void run() {
            SessionStatsEvents.reportAuction(BiddingManager.this.slot, -1, BiddingManager.this.priceAds);
            notifyFail(slot, null, AdError2.LOAD_AD_TIME_OUT);
        }
    };

    public BiddingManager(AdTask slot, List<PriceAd> priceAdList, LoadCallback iLoadCallback) {
        this.slot = slot;
        this.priceAds = priceAdList;
        this.callback = iLoadCallback;
        Iterator<PriceAd> loadAdList = sortAds().iterator();
        while (loadAdList.hasNext()) {
            this.adQueue.offer(loadAdList.next());
        }
    }

    /**
     * Returns whether a load was started; the polled ad is told it won before its load begins.
     */
    public final boolean loadNext() {
        PriceAd poll = this.adQueue.poll();
        if (poll != null) {
            poll.notifyBid(true);
            poll.loadAd(this);
            return true;
        }
        return false;
    }

    @Override
    public final void onLoadSuccess(AdTask slot, PriceAd priceAd, List<BaseAdAdapter> list) {
        SessionStatsEvents.reportAuction(this.slot, 1, priceAds);
        LoadCallback iLoadCallback = this.callback;
        if (iLoadCallback != null) {
            iLoadCallback.onLoadSuccess(slot, priceAd, list);
        }
        finish();
    }

    @Override
    public final void onLoadFail(AdTask adTask, PriceAd priceAd, AdError2 adError) {
        // A failed load moves on to the next queued ad. Only when the queue is empty is the
        // auction reported and the failure forwarded, carrying the last ad and its error.
        if (!loadNext()) {
            SessionStatsEvents.reportAuction(this.slot, 1, priceAds);
            notifyFail(adTask, priceAd, adError);
        }
    }

    final void notifyFail(AdTask adTask, PriceAd priceAd, AdError2 error2) {
        LoadCallback iLoadCallback = this.callback;
        if (iLoadCallback != null) {
            iLoadCallback.onLoadFail(adTask, priceAd, error2);
        }
        finish();
    }

    /**
     * Ads still queued were never loaded, so each is told notifyBid(false). Removing the timeout
     * keeps it from firing after an outcome has already been forwarded.
     */
    private void finish() {
        while (!this.adQueue.isEmpty()) {
            this.adQueue.poll().notifyBid(false);
        }
        this.callback = null;
        ThreadManager.removeTask(this.timeoutTask);
    }

    /**
     * Drops ads with no price info or a negative price. The highest-priced ad goes first. The rest
     * follow with ads whose adn has a bid ahead of those without; bidders are ordered by ascending
     * bidCount then descending price, and non-bidders by descending price. Example: A priced 5.0,
     * B priced 3.0 with no bid, C priced 2.0 with a bid gives A, C, B, with priceLevel 0, 1, 2.
     */
    private List<PriceAd> sortAds() {
        List<PriceAd> pricedAds = new ArrayList<>();
        for (PriceAd next: this.priceAds) {
            if (next.getPriceInfo() != null && next.getPriceInfo().price >= 0.0d) {
                pricedAds.add(next);
            }
        }
        if (pricedAds.isEmpty()) {
            return pricedAds;
        }
        List<PriceAd> loadList = new ArrayList<>();
        // highest price first
        Collections.sort(pricedAds, new Comparator<PriceAd>() {

            @Override
            public final int compare(PriceAd priceAd, PriceAd other) {
                // Compares other before priceAd, which sorts prices in descending order.
                return Double.compare(other.getPrice(), priceAd.getPrice());
            }
        });
        // pricedAds is non-empty here, so this takes the highest price out before the second sort.
        PriceAd topAd = pricedAds.remove(0);
        // the rest: bidding adns first by bid count, then by price
        Collections.sort(pricedAds, new Comparator<PriceAd>() {

            @Override
            public final int compare(PriceAd priceAd1, PriceAd priceAd2) {
                if (priceAd1.getAdnInfo().hasBid()) {
                    int bidCount1;
                    if (priceAd2.getAdnInfo().hasBid()) {
                        bidCount1 = priceAd1.getAdnInfo().bidCount;
                        int bidCount2 = priceAd2.getAdnInfo().bidCount;
                        if (bidCount1 < bidCount2) {
                            return -1;
                        }
                        if (bidCount1 > bidCount2) {
                            return 1;
                        }
                        return Double.compare(priceAd2.getPrice(), priceAd1.getPrice());
                    }
                    return -1;
                } else if (!priceAd2.getAdnInfo().hasBid()) {
                    return Double.compare(priceAd2.getPrice(), priceAd1.getPrice());
                } else {
                    return 1;
                }
            }
        });
        // Puts the top-priced ad back at the head after the rest are reordered.
        pricedAds.add(0, topAd);
        // Every kept ad gets its position as priceLevel, but only the first "adn_lnr_num" ads
        // (default 3) are queued for loading; with five priced ads, levels 3 and 4 are set but
        // never loaded.
        int loadLimit = this.slot.context.getPool().getIntByPlacement(this.slot.slotKey, "adn_lnr_num", 3);
        for (int i = 0; i < pricedAds.size(); i++) {
            PriceAd priceAd = pricedAds.get(i);
            PriceInfo priceInfo = priceAd.getPriceInfo();
            if (priceInfo != null) {
                priceInfo.priceLevel = i;
            }
            if (i < loadLimit) {
                loadList.add(priceAd);
            }
        }
        return loadList;
    }
}
