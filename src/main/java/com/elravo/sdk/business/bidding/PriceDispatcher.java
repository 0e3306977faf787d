/*
 * Bridges one batch price request and the individual ads that need their price: onResults receives
 * the whole batch and answers every waiting callback, and fetchPrice either answers at once from
 * the stored batch or queues the callback until the batch arrives. Both methods are synchronized,
 * so a fetch cannot slip in between storing the results and setting the ready flag.
 */
package com.elravo.sdk.business.bidding;

import android.util.SparseArray;

import com.elravo.sdk.business.adcore.PriceInfo;
import com.elravo.sdk.business.request.AdnSettings;
import com.elravo.sdk.business.context.AdTask;

import java.util.List;

public final class PriceDispatcher implements PriceBatchCallback {

  public AdTask slotContext;
  public final List<AdnSettings> entries;
  private SparseArray<PriceInfo> priceResults;
  /**
   * Keyed by AdnSettings hash code; a second fetch with an equal key replaces the earlier
   * callback, which is then never answered.
   */
  private final SparseArray<PriceResultCallback> pendingCallbacks;
  private volatile boolean resultsReady = false;
  public int fetchMode;
  public int timeout;

  public PriceDispatcher(AdTask slotContext, List<AdnSettings> entries,
                         int timeout) {
    this.slotContext = slotContext;
    this.entries = entries;

    fetchMode = 2;

    this.timeout = timeout;
    pendingCallbacks = new SparseArray<>();
    priceResults = new SparseArray<>();
  }

  public synchronized void fetchPrice(AdnSettings adnSettings, PriceResultCallback cb) {
    if (resultsReady) {
      PriceInfo priceInfo = priceResults.get(adnSettings.hashCode());
      // A missing price, a negative one, or NaN (which fails the >= test) all lead to onFail.
      if (priceInfo == null || !(priceInfo.price >= 0)) {
        // unused log arguments
        String[] logArgs = {"fetch price, price request has finished", "adn name:" + adnSettings.getAdnName(), "result:fail"};
        cb.onFail();
      } else {
        // unused log arguments
        String[] logArgs = {"fetch price, price request has finished", "adn name:" + adnSettings.getAdnName(), "result:success", "price:" + priceInfo.price};
        cb.onSuccess(priceInfo);
      }
      return;
    }
    // unused log arguments
    String[] logArgs = {"fetch price, price request not finished"};
    pendingCallbacks.put(adnSettings.hashCode(), cb);
  }

  @Override
  public synchronized void onResults(SparseArray<PriceInfo> results) {
    priceResults = results;
    // unused log arguments
    String[] logArgs = {"request price result : " + (priceResults.size() > 0 ? 1 : 0)};
    for (int i = 0; i < pendingCallbacks.size(); ++i) {
      PriceResultCallback callback = pendingCallbacks.valueAt(i);
      PriceInfo priceInfo = priceResults.get(pendingCallbacks.keyAt(i));
      if (priceInfo == null || !(priceInfo.price >= 0)) {
        callback.onFail();
      } else {
        callback.onSuccess(priceInfo);
      }
    }
    pendingCallbacks.clear();
    // Set only after every pending callback has been answered and cleared, so later fetches read
    // priceResults directly.
    resultsReady = true;
  }
}
