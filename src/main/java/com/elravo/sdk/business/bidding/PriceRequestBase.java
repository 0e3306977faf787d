/*
 * Shared base for the batch price requests: holds the request state that subclasses fill in, reads
 * and optionally decrypts HTTP replies into JSON, and emits start and result statistics.
 * Subclasses call reportStart when sending and reportResult once per reply; reportResult passes
 * priceResults on to the batch callback whatever the outcome.
 */
package com.elravo.sdk.business.bidding;

import android.util.SparseArray;

import com.elravo.sdk.business.adcore.PriceInfo;
import com.elravo.sdk.business.request.AdnSettings;
import com.elravo.sdk.business.context.AdTask;
import com.elravo.sdk.common.net.request.HttpCallback;
import com.elravo.sdk.common.net.request.HttpResponse;
import com.elravo.sdk.common.net.request.RequestFactory;
import com.elravo.sdk.stat.report.AdEventReporter;
import com.elravo.sdk.session.stats.SessionStatsEvents;
import com.elravo.sdk.util2.CryptoUtil;
import com.elravo.sdk.util2.StringUtil2;
import com.elravo.sdk.util2.ThreadManager;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class PriceRequestBase implements HttpCallback {

  private PriceBatchCallback listener;

  protected final int bidType;
  protected final int timeout;
  protected final List<AdnSettings> adnEntries;
  /**
   * Set by subclasses before reportStart so both reports carry the same id.
   */
  protected String requestId;
  /**
   * Recorded by reportStart; reportResult measures the elapsed time from it, so reportStart must
   * come first.
   */
  private long startTime;
  protected String searchPriceId;
  protected int responseCode;
  protected JSONArray adnPriceArray;
  protected final AdTask slotContext;
  protected SparseArray<PriceInfo> priceResults;

  PriceRequestBase(AdTask slotContext, PriceBatchCallback listener, List<AdnSettings> adnEntries, int mode, int timeoutMills) {
    this.listener = listener;
    this.adnEntries = adnEntries;
    this.slotContext = slotContext;
    this.bidType = mode;
    this.timeout = timeoutMills;
    priceResults = new SparseArray<>();
  }

  public abstract void requestPrice();




  protected final JSONObject parseResponse(HttpResponse response) {
    // The status code is stored even on failure so the result report includes it; anything other
    // than 200 yields null.
    responseCode = response.code;
    if (responseCode != 200) {
      return null;
    }

    String contentStr = null;
    try {
      // When encryption is enabled for the context the raw bytes are decrypted, otherwise the body
      // is read as text; a read error leaves the content null, which is returned as null below.
      contentStr = RequestFactory.isEncryptEnabled(slotContext.context) ? CryptoUtil.decryptToString(response.body.readBytes())
              : response.body.readString();
    } catch (IOException e) {
    }
    if (StringUtil2.isEmpty(contentStr)) {
      return null;
    }

    // Malformed JSON also yields null, so callers only see null or a parsed object.
    try {
      return new JSONObject(contentStr);
    } catch (JSONException e) {
    }
    return null;
  }

  protected final void reportResult(int success) {
    // unused log arguments
    String[] logArgs = {"request price result : " + success};

    String searchId = searchPriceId;
    JSONArray array = adnPriceArray;

    // The search id and price array are the ones the last parsed reply set; when a request fails
    // before any reply is parsed they may still be null.
    SessionStatsEvents.reportReceiveEnquiryPrice(slotContext, requestId, success, bidType, timeout, searchId, array, 10008, slotContext.getBiddingMode());

    ThreadManager.postOnHandler(4, new AdEventReporter.PriceRequestResultReport(slotContext, requestId, slotContext.getBiddingMode(), success, System.currentTimeMillis() - startTime, responseCode, searchId));


    if (listener != null) {
      // Called even when success is 0, so listeners always receive priceResults, possibly empty.
      listener.onResults(priceResults);
    }
  }

  protected final void reportStart() {
    startTime = System.currentTimeMillis();

    SessionStatsEvents.reportRequestEnquiryPrice(slotContext, requestId, bidType, timeout, adnEntries, 10008, slotContext.getBiddingMode());

    ThreadManager.postOnHandler(4, new AdEventReporter.PriceRequestStartReport(slotContext, requestId, slotContext.getBiddingMode()));

  }
}
