/*
 * Requests bid prices for several ad network placements in one HTTP call, with a body that adds
 * device, time, location and token fields to the slot data, and turns accepted replies into
 * PriceInfo entries keyed by each AdnSettings hash code. requestPrice sets a new request id, has
 * the base class record the start, and enqueues the request with this object as callback;
 * onFailure or onResponse then ends it through reportResult, which passes priceResults to the
 * batch callback. Unlike AdnPriceRequest, the reply is read from top-level fields and each item
 * carries its own status code.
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
import com.elravo.sdk.common.net.util.UserAgentUtils;
import com.elravo.sdk.util2.FacebookBidder;
import com.elravo.sdk.util2.LocationHelper;
import com.elravo.sdk.util2.Logger;
import com.elravo.sdk.util2.NumberParser;
import com.elravo.sdk.util2.StringUtil2;
import com.elravo.sdk.util2.TimeZoneUtils;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BidPriceRequest extends PriceRequestBase {
    public BidPriceRequest(AdTask slotContext, PriceBatchCallback listener, List<AdnSettings> adnEntries, int mode, int timeoutMills) {
        super(slotContext, listener, adnEntries, mode, timeoutMills);
    }

    @Override
    public final void requestPrice() {
        // The base URL is taken from the pool's getSessionId value.
        String baseUrl = slotContext.context.getPool().getSessionId();

        // unused log arguments
        String[] logArgs = {"request price", "adn entry size:" + adnEntries.size(), "url:" + baseUrl};

        // Set before reportStart so start and result reports share one id.
        requestId = UUID.randomUUID().toString();

        reportStart();

        DefaultHttpRequest request = new DefaultHttpRequest();
        request.request = buildRequest(baseUrl);
        request.enqueue(this);
    }
    private HttpRequestBuilder buildRequest(String baseUrl) {
        JSONObject body = new JSONObject();
        try {
            JSONObject jo;
            // Common fetch parameters go into a nested common_param object rather than onto the
            // top level.
            Set<Map.Entry<String,String>> entrySet = slotContext.context.getFetchStore().toMap().entrySet();
            jo = new JSONObject();
            for (Map.Entry<String,String> entry: entrySet) {
                jo.put(entry.getKey(), entry.getValue());
            }
            body.put("common_param", jo);
            ConfigStore configStore = slotContext.context.getPool();
            body.put("slot_key", slotContext.slotKey);
            body.put("ad_type", configStore.getSlotVersion(slotContext.slotKey));
            body.put("session_id", slotContext.taskId);
            // Milliseconds since the epoch when the body is built, not when the request is sent.
            body.put("timestamp", System.currentTimeMillis());
            body.put("timezone", TimeZoneUtils.getGmtTimeZoneName());
            body.put("channel_id", "");
            body.put("latitude", LocationHelper.LocationHolder.instance.latitude);
            body.put("longitude", LocationHelper.LocationHolder.instance.longitude);
            body.put("ua", UserAgentUtils.getUserAgent());
            body.put("bid_token", FacebookBidder.getBidderToken());
            body.put("fb_bid", -1);
            body.put("pkg_sver","");
            // 暂时没有数据
            jo = new JSONObject();
            jo.put("page_url", "");
            jo.put("page_title", "");
            jo.put("page_refer", "");
            jo.put("meta_kw", "");
            body.put("page_info", jo);

            // adn_info lists each entry under the key id rather than adn_id and is left out when
            // there are no entries; a JSONException stops filling the body while the partial body
            // is still sent.
            if (!adnEntries.isEmpty()) {
                JSONArray array = new JSONArray();
                for (AdnSettings entry : adnEntries) {
                    jo = new JSONObject();
                    jo.put("id", entry.getAdnId());
                    jo.put("placement_id", entry.getPlacementId());
                    array.put(jo);
                }
                body.put("adn_info", array);
            }
        } catch (JSONException ignored) {
        }

        return RequestFactory.createRequest(body, baseUrl, slotContext.context);

    }

    @Override
    public final void onFailure(HttpRequestBuilder requestBuilder, HttpError error) {
        responseCode = error.code;
        reportResult(0);
    }

    @Override
    public final void onResponse(HttpResponse response) {
        JSONObject resp = parseResponse(response);
        if (resp == null) {
            reportResult(0);
            return;
        }

        int code = resp.optInt("code", 0);
        // A missing code defaults to 0, so a reply without it counts as failure, as does code 3;
        // any other value continues.
        if (code == 3 || code == 0) {
            reportResult(0);
            return;
        }

        JSONArray dataArray = resp.optJSONArray("adn_info");
        if (dataArray == null || dataArray.length() <= 0) {
            reportResult(0);
            return;
        }

        priceResults.clear();
        adnPriceArray = new JSONArray();
        // 存储执行过竞价环节的广告对应的 price
        searchPriceId = resp.optString("bid_id");
        for (AdnSettings entry : adnEntries) {
            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject data = dataArray.optJSONObject(i);
                if (data == null) {
                    Logger.log("response data parse failed");
                    continue;
                }
                int id = data.optInt("id", -1);
                int remoteCode = data.optInt("code", 0);
                String placementID = data.optString("placement_id");
                String priceEncrypt = data.optString("price");
                // Items are only considered when their own code is 1 and they carry an id and a
                // price string; others are skipped and scanning goes on.
                if (remoteCode != 1 || id == -1 || StringUtil2.isEmpty(priceEncrypt)) {
                    Logger.log("invalidate response data");
                    continue;
                }

                // The first item matching both id and placement_id with a price of zero or more
                // wins for the entry; a negative parse result, including the -1 default, skips it
                // and keeps scanning.
                if (id == entry.getAdnId() && placementID.equals(entry.getPlacementId())) {
                    // Replies carry no currency field here, so every price is recorded as USD.
                    String currency = "USD";
                    // unused log arguments
                    String[] logArgs = {"on price response:", "adnname:" + entry.getAdnName(),
                            "searchPriceid:" + searchPriceId,
                            "price:" + priceEncrypt,
                            "currency:" + currency,
                            "sessionId:" + slotContext.taskId};

                    String finalPriceEncrypt = priceEncrypt;
                    double finalCpmPrice = NumberParser.parseDouble(finalPriceEncrypt, -1);
                    if (finalCpmPrice < 0) {
                        Logger.log("decrypt price failed, decrypt string = " + finalPriceEncrypt);
                        continue;
                    }

                    PriceInfo priceInfo = new PriceInfo(finalCpmPrice, currency, searchPriceId, "");
                    // Response fields land in differently named PriceInfo fields: furl as
                    // requestId, nurl as bidCode, reason as extra, payload as token, price_source
                    // as rank (default -1).
                    priceInfo.requestId = data.optString("furl", "");
                    priceInfo.bidCode = data.optString("nurl", "");
                    priceInfo.extra = data.optString("reason", "");
                    priceInfo.token = data.optString("payload", "");
                    priceInfo.rank = data.optInt("price_source", -1);
                    // remoteCode is always 1 here, since items with other codes were skipped
                    // above.
                    priceInfo.sortOrder = remoteCode;
                    priceResults.put(entry.hashCode(), priceInfo);

                    JSONObject adnPriceObject = new JSONObject();
                    try {
                        adnPriceObject.put("adn_id", id);
                        adnPriceObject.put("price", priceInfo.price);
                        adnPriceObject.put("currency", currency);
                        adnPriceArray.put(adnPriceObject);
                    } catch (JSONException ignored) {
                    }
                    break;
                }
            }
        }

        // Partial fills still succeed: two entries with one match report 1; only no matches at all
        // report 0.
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
