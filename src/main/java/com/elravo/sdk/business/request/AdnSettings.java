/*
 * Wraps one network entry of the config JSON and reads its fields with defaults, so a missing key
 * never throws. It also maps numeric network and placement ids to display names. placementType,
 * bidCount, adnIndex, adnAppKeyValue and adnStatus are public fields that callers set directly,
 * not values parsed from json.
 */
package com.elravo.sdk.business.request;

import android.util.SparseArray;

import com.elravo.sdk.util2.StringUtil2;

import org.json.JSONObject;

public class AdnSettings {
    private SparseArray<String> adnNames;
    private SparseArray<String> placementNames;
    public JSONObject json;

    public int placementType;
    public int bidCount;
    public int adnIndex;
    public String adnAppKeyValue;
    public int adnStatus;

    public AdnSettings(JSONObject json) {
        this.json = json;
        adnNames = new SparseArray<>();
        adnNames.put(10008, "HouseAds");
        adnNames.put(10007, "Facebook");
        adnNames.put(10006, "Admob");
        adnNames.put(10000, "Vungle");
        adnNames.put(10005, "Tapjoy");
        adnNames.put(10002, "IronSource");
        adnNames.put(10003, "Adcolony");
        adnNames.put(10004, "Applovin");
        adnNames.put(10001, "Starapp");
        adnNames.put(10010, "Unity");

        placementNames = new SparseArray<>();
        placementNames.put(1, "Native");
        placementNames.put(2, "Banner_300_250");
        placementNames.put(3, "Banner_320_50");
        placementNames.put(4, "Banner_320_100");
        placementNames.put(5, "Interstitial");
        placementNames.put(6, "RewardedVideo");
    }

    public final String getPlacementId() {
        return this.json.optString("placement_id", "");
    }

    public final int getAdnId() {
        return this.json.optInt("adn_id", -1);
    }

    public final String getAdnName() {
        // A missing adn_id gives -1, which has no name, so the result is "none". Any id not
        // registered in the constructor, such as 10009, also gives "none".
        final String adnName = this.adnNames.get(getAdnId());
        return StringUtil2.isEmpty(adnName) ? "none" : adnName;
    }

    public final String getPlacementName() {
        // Looks up the caller-set placementType field, not the JSON, so a type outside 1..6 or
        // never set (0) returns "none".
        final String placementName = this.placementNames.get(this.placementType);
        return StringUtil2.isEmpty(placementName) ? "none" : placementName;
    }

    /** The house network's ad slot id of this entry ("" when the entry gives none). */
    public final String getAsid() {
        return this.json.optString("asid", "");
    }

    public final String getAdnAppKey() {
        return this.json.optString("adn_app_key", "");
    }

    public final int getAdnBidType() {
        // Defaults to 2 when the entry has no adn_bid_type.
        return this.json.optInt("adn_bid_type", 2);
    }

    public final boolean hasBid() {
        return this.bidCount > 0;
    }
}
