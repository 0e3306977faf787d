/*
 * Runs one bidding round: creates a price-capable ad for each configured network, asks each for
 * its price, and once every created ad has answered, reports either success with all ads or
 * failure to the BidCallback. Each ad reports back through onPriceFetched, and the round ends only
 * when the number of answers matches the number of ads created.
 */
package com.elravo.sdk.business.bidding;

import com.elravo.sdk.business.adcore.AdnAdFactory;
import com.elravo.sdk.business.adcore.BaseAd;
import com.elravo.sdk.business.adcore.PriceAd;
import com.elravo.sdk.business.request.AdnSettings;
import com.elravo.sdk.business.context.AdTask;
import com.elravo.sdk.stat.report.AdEventReporter;
import com.elravo.sdk.session.stats.SessionStatsEvents;
import com.elravo.sdk.util2.ThreadManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 竞价请求管理器
 */
public final class BidManager implements PriceListener {

  private List<PriceAd> bidAdapters = new ArrayList<>();
  private List<PriceAd> fetchedAdapters = new ArrayList<>();
  private AdTask slotContext;
  private BidCallback callback;
  private List<AdnSettings> adnEntries;
  /**
   * 是否有有效价格
   */
  private boolean hasPrice = false;

  public BidManager(AdTask slotContext, BidCallback callback, List<AdnSettings> adnEntries) {
    this.slotContext = slotContext;
    this.callback = callback;
    this.adnEntries = adnEntries;
  }

  public final void fetchPrices() {
    // unused log arguments
    String[] logArgs = {"bidding start", "adn entry size:" + adnEntries.size()};
    ThreadManager.postOnHandler(4, new AdEventReporter.BiddingStartReport(slotContext));

    // All ads are created before any fetch starts, so bidAdapters has its final size even if an ad
    // answers synchronously; entries for which the factory returns null are dropped, and with none
    // created no callback ever fires.
    for (AdnSettings adnEntry : adnEntries) {
      BaseAd adapter = AdnAdFactory.createAdn(adnEntry, slotContext);
      if (adapter != null) {
        bidAdapters.add((PriceAd)adapter);
      }
    }
    for (PriceAd bidAdapter : bidAdapters) {
      bidAdapter.fetchPrice(this);
    }
  }

  @Override
  public final void onPriceFetched(PriceAd adapter) {
    fetchedAdapters.add(adapter);
    // One non-negative price from any ad is enough for success; ads without a price still go to
    // onBidSuccess.
    if (adapter.getPriceInfo() != null && adapter.getPriceInfo().price >= 0) {
      hasPrice = true;
      // unused log arguments
      String[] logArgs = {"on fetch price result success", "adn name:" + adapter.getAdnInfo().getAdnName(), "price:" + adapter.getPriceInfo().price};
    } else {
      // unused log arguments
      String[] logArgs = {"on fetch price result fail", "adn name:" + adapter.getAdnInfo().getAdnName()};
    }

    // Each ad is expected to answer once; a repeated answer counts toward the total.
    boolean allFetched = fetchedAdapters.size() == bidAdapters.size();
    if (allFetched) {
      if (hasPrice) {
        callback.onBidSuccess(bidAdapters);
      } else {
        for (PriceAd bidAdapter : bidAdapters) {
          bidAdapter.notifyBid(false);
        }
        SessionStatsEvents.reportAuction(slotContext, 0, bidAdapters);
        AdEventReporter.reportBidResult(slotContext, 0, null);
        callback.onBidFailed();
      }
    }
  }
}
