/*
 * Builds a JSON payload for each phase of a load task and adds it as an action to the task's
 * session through task.context.getReporter(). The session key joins the ad JSON (slot key, ad
 * type, load type) to the task uuid and is rebuilt on every call, so a task's actions share one
 * session only while those fields and the uuid stay the same. Each report method fills a
 * JSONObject through put, which drops JSON errors, and ends in addAction.
 */
package com.elravo.sdk.session.stats;

import com.elravo.sdk.business.adapter.BaseAdAdapter;
import com.elravo.sdk.business.adcore.PriceAd;
import com.elravo.sdk.business.context.AdTask;
import com.elravo.sdk.business.request.AdnSettings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * Turns the phases of one load task into actions of its session in the task context's
 * SessionStatsManager (session key = concatKey(buildAdJson(task), task.uuid)).
 */
public final class SessionStatsEvents {

    /**
     * A null map gives {}; an entry that JSONObject rejects with JSONException is skipped and the
     * rest are still copied.
     */
    public static JSONObject mapToJson(Map<String, String> map) {
        JSONObject json = new JSONObject();
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                try {
                    json.put(entry.getKey(), entry.getValue());
                } catch (JSONException ignored) {
                }
            }
        }
        return json;
    }

    /** The ad the task asks for: slot key, ad type and load type. */
    public static String buildAdJson(AdTask task) {
        JSONObject json = new JSONObject();
        try {
            json.put("slot_key", task.slotKey);
            json.put("ad_type", task.adType);
            json.put("load_type", task.loadType);
        } catch (JSONException ignored) {
        }
        // Returned as text, so it serves as the key prefix and also as the "ad" value in
        // buildSlotJson.
        return json.toString();
    }

    public static String concatKey(String adJson, String uuid) {
        // For adJson "A" and uuid "u7" the key is "A_u7".
        return adJson + "_" + uuid;
    }

    /**
     * adJson is stored as a string, not as a nested object.
     */
    public static JSONObject buildSlotJson(AdTask task, String adJson) {
        JSONObject json = new JSONObject();
        try {
            json.put("ad", adJson);
            json.put("task_id", task.taskId);
            json.put("start_time", task.startTime);
            json.put("allow_preload", task.allowPreload);
        } catch (JSONException ignored) {
        }
        return json;
    }

    public static void reportAdEvent(AdTask task, String event, String phase, BaseAdAdapter adapter) {
        // Adapter fields come first, then event; a null adapter, or one without a product, gives
        // only the event.
        JSONObject data = adapterJson(adapter);
        put(data, "event", event);
        addAction(task, phase, data);
    }

    public static void reportAdLoaded(AdTask task, int result, List<BaseAdAdapter> adapters) {
        JSONObject data = new JSONObject();
        put(data, "result", result);
        // ads holds one entry per adapter and is left out entirely when adapters is null.
        if (adapters != null) {
            JSONArray array = new JSONArray();
            for (BaseAdAdapter adapter : adapters) {
                array.put(adapterJson(adapter));
            }
            put(data, "ads", array);
        }
        addAction(task, "phase_ad_loaded", data);
    }

    public static void reportAuction(AdTask task, int result, List<PriceAd> priceAds) {
        JSONObject data = new JSONObject();
        put(data, "result", result);
        // Keeps only the number of price ads, 0 for null.
        put(data, "count", priceAds == null ? 0 : priceAds.size());
        addAction(task, "phase_ad_auction", data);
    }

    public static void reportRequestEnquiryPrice(AdTask task, String requestId, int bidType, int timeout, List<AdnSettings> adnList, int code, int biddingMode) {
        JSONObject data = new JSONObject();
        put(data, "request_id", requestId);
        put(data, "bid_type", bidType);
        put(data, "timeout", timeout);
        put(data, "code", code);
        put(data, "bidding_mode", biddingMode);
        // adn_list is always present, as [] when adnList is null.
        JSONArray array = new JSONArray();
        if (adnList != null) {
            for (AdnSettings adn : adnList) {
                array.put(adnJson(adn));
            }
        }
        put(data, "adn_list", array);
        addAction(task, "phase_request_enquiry_price", data);
    }

    public static void reportReceiveEnquiryPrice(AdTask task, String requestId, int success, int bidType, int timeout, String searchId, JSONArray prices, int code, int biddingMode) {
        JSONObject data = new JSONObject();
        put(data, "request_id", requestId);
        put(data, "success", success);
        put(data, "bid_type", bidType);
        put(data, "timeout", timeout);
        put(data, "search_id", searchId);
        // The array is stored as given; a null searchId or prices leaves that key out.
        put(data, "prices", prices);
        put(data, "code", code);
        put(data, "bidding_mode", biddingMode);
        addAction(task, "phase_receive_enquiry_price", data);
    }

    /**
     * phase names the action, so every per-adn phase shares this payload shape.
     */
    public static void reportAdnPhase(AdTask task, String requestId, String phase, AdnSettings adn, boolean priceOnly) {
        JSONObject data = adnJson(adn);
        put(data, "request_id", requestId);
        put(data, "price_only", priceOnly);
        addAction(task, phase, data);
    }

    public static void reportBidPriceResult(AdTask task, String requestId, String phase, AdnSettings adn, int result, List<BaseAdAdapter> adapters, boolean priceOnly) {
        // The same payload as reportBidResult, plus price_only.
        JSONObject data = resultJson(adn, requestId, result, adapters);
        put(data, "price_only", priceOnly);
        addAction(task, phase, data);
    }

    public static void reportBidResult(AdTask task, String requestId, String phase, AdnSettings adn, int result, List<BaseAdAdapter> adapters) {
        addAction(task, phase, resultJson(adn, requestId, result, adapters));
    }

    private static JSONObject resultJson(AdnSettings adn, String requestId, int result, List<BaseAdAdapter> adapters) {
        JSONObject data = adnJson(adn);
        put(data, "request_id", requestId);
        put(data, "result", result);
        // count is the number of adapters, 0 for null.
        put(data, "count", adapters == null ? 0 : adapters.size());
        return data;
    }

    /**
     * adn must not be null: its getters are called without a check, unlike adapterJson. Its
     * adnIndex is stored as priority.
     */
    private static JSONObject adnJson(AdnSettings adn) {
        JSONObject json = new JSONObject();
        put(json, "adn_id", adn.getAdnId());
        put(json, "placement_id", adn.getPlacementId());
        put(json, "adn_bid_type", adn.getAdnBidType());
        put(json, "priority", adn.adnIndex);
        return json;
    }

    private static JSONObject adapterJson(BaseAdAdapter adapter) {
        JSONObject json = new JSONObject();
        if (adapter != null && adapter.getAdProduct() != null) {
            put(json, "adn_id", adapter.getAdProduct().getAdnId());
            put(json, "placement_id", adapter.getAdProduct().getPlacementId());
            put(json, "price", adapter.getAdProduct().getPrice());
        }
        return json;
    }

    private static void addAction(AdTask task, String phase, JSONObject data) {
        // The manager starts a session for any key it has not seen, so an action that comes before
        // the session starts is still kept.
        task.context.getReporter().addSessionAction(concatKey(buildAdJson(task), task.uuid), phase, data);
    }

    /**
     * A rejected value only loses its own key; a null value leaves the key absent, because
     * JSONObject.put with null removes the key.
     */
    private static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException ignored) {
        }
    }
}
