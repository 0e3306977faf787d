/*
 * Asks a server for prices of several ad network placements in one HTTP call and turns the reply
 * into PriceInfo entries keyed by each AdnSettings hash code. requestPrice creates a fresh request
 * id, lets the base class record the start, then enqueues the request with this object as the
 * callback, so onFailure or onResponse ends the request by calling reportResult, which hands
 * priceResults to the batch callback. The reply must carry a data object with a non-empty
 * adn_list; anything else reports failure.
 */
package com.elravo.sdk.business.bidding;

import com.elravo.sdk.business.adcore.PriceInfo;
import com.elravo.sdk.business.request.AdnSettings;
import com.elravo.sdk.business.request.ConfigStore;
import com.elravo.sdk.business.context.AdTask;
import com.elravo.sdk.common.net.request.DefaultHttpRequest;
import com.elravo.sdk.common.net.request.HttpError;
import com.elravo.sdk.common.net.request.HttpRequestBuilder;
import com.elravo.sdk.common.net.request.HttpResponse;
import com.elravo.sdk.common.net.request.RequestFactory;
import com.elravo.sdk.util2.Logger;
import com.elravo.sdk.util2.NumberParser;
import com.elravo.sdk.util2.StringUtil2;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AdnPriceRequest extends PriceRequestBase {
 
  public AdnPriceRequest(AdTask slotContext, PriceBatchCallback listener, List<AdnSettings> adnEntries, int mode, int timeoutMills) {
    super(slotContext, listener, adnEntries, mode, timeoutMills);
  }


  public final void requestPrice() {

    // The base URL is taken from the pool's getUpdateTime value.
    String url = slotContext.context.getPool().getUpdateTime();

    // unused log arguments
    String[] logArgs = {"request price", "adn entry size:" + adnEntries.size(), "url:" + url};

    // Set before reportStart so the start and result reports share the same id.
    requestId = UUID.randomUUID().toString();

    reportStart();

    DefaultHttpRequest request = new DefaultHttpRequest();
    request.request = buildRequest(url);
    request.enqueue(this);
  }


  private HttpRequestBuilder buildRequest(String baseUrl) {
    JSONObject body = new JSONObject();
    try {

      // Common fetch parameters are copied flat onto the top level of the body, next to the fields
      // set below; a later put with the same key overwrites them.
      Map<String, String> cp = slotContext.context.getFetchStore().toMap();
      for (Map.Entry<String, String> entry : cp.entrySet()) {
        body.put(entry.getKey(), entry.getValue());
      }

      ConfigStore configStore = slotContext.context.getPool();
      body.put("slot_key", slotContext.slotKey);
      body.put("ad_type", configStore.getSlotVersion(slotContext.slotKey));
      body.put("session_id", slotContext.taskId);
      body.put("app_key", slotContext.context.getListener().getAppKey());
      body.put("category", configStore.getConfigVersion());

      // adn_list is omitted when no entries are configured; a JSONException stops filling the
      // body, but the partial body is still sent.
      if (!adnEntries.isEmpty()) {
        JSONArray array = new JSONArray();
        for (AdnSettings entry : adnEntries) {
          JSONObject jo = new JSONObject();
          jo.put("adn_id", entry.getAdnId());
          jo.put("placement_id", entry.getPlacementId());
          array.put(jo);
        }
        body.put("adn_list", array);
      }
    } catch (JSONException ignored) {
    }

    return RequestFactory.createRequest(body, baseUrl, slotContext.context);
  }

  @Override
  public void onFailure(HttpRequestBuilder requestBuilder, HttpError error) {
    // The HTTP error code goes into the result report; priceResults is passed on as it stands,
    // empty unless an earlier response filled it.
    this.responseCode = error.code;
    reportResult(0);
  }

  @Override
  public void onResponse(HttpResponse response) {
    JSONObject resp = parseResponse(response);
    if (resp == null) {
      reportResult(0);
      return;
    }

    JSONObject data = resp.optJSONObject("data");
    if (data == null) {
      reportResult(0);
      return;
    }

    JSONArray dataArray = data.optJSONArray("adn_list");
    if (dataArray == null || dataArray.length() <= 0) {
      reportResult(0);
      return;
    }

    priceResults.clear();
    adnPriceArray = new JSONArray();
    // 存储执行过竞价环节的广告对应的 price
    searchPriceId = data.optString("search_price_id");
    // Each configured entry takes the first response item with the same adn_id and placement_id
    // whose price parses to zero or more, then stops scanning; items lacking an id or price, or
    // with a negative parse result, are skipped and the scan continues.
    for (AdnSettings entry : adnEntries) {
      for (int i = 0; i < dataArray.length(); i++) {
        JSONObject dto = dataArray.optJSONObject(i);
        if (dto == null) {
          Logger.log("response data parse failed");
          continue;
        }
        int id = dto.optInt("adn_id", -1);
        String placementID = dto.optString("placement_id");
        String priceEncrypt = dto.optString("price");
        String currency = dto.optString("currency");
        if (id == -1 || StringUtil2.isEmpty(priceEncrypt)) {
          Logger.log("invalidate response data");
          continue;
        }

        if (id == entry.getAdnId() && placementID.equals(entry.getPlacementId())) {
          // unused log arguments
          String[] logArgs = {"on price response:", "adnname:" + entry.getAdnName(),
              "searchPriceid:" + searchPriceId,
              "price:" + priceEncrypt,
              "currency:" + currency,
              "sessionId:" + slotContext.taskId};
          // A string such as "1.25" gives 1.25; a value below zero, including the -1 default, is
          // rejected.
          double price = NumberParser.parseDouble(priceEncrypt, -1);
          if (price < 0) {
            Logger.log("decrypt price failed, decrypt string = " + priceEncrypt);
            continue;
          }
          PriceInfo priceInfo = new PriceInfo(price, currency, searchPriceId, "");
          priceResults.put(entry.hashCode(), priceInfo);

          JSONObject adnPriceObject = new JSONObject();
          try {
            adnPriceObject.put("adn_id", id);
            adnPriceObject.put("price", priceInfo.price);
            adnPriceObject.put("currency", priceInfo.getCurrency());
            adnPriceArray.put(adnPriceObject);
          } catch (JSONException ignored) {
          }
          break;
        }
      }
    }

    // Example: three entries with only two matched still report success; in this path only an
    // empty map reports 0.
    if (priceResults.size() != adnEntries.size()) {
      Logger.log("some adn can not fill in price info from server, filled size = " + priceResults.size());
    }

    if (priceResults.size() > 0) {
      reportResult(1);
    } else {
      reportResult(0);
    }
  }
}
