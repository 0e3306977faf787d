/*
 * Copies the html fragment and its width and height from a nested banner object into the shared
 * data map, leaving those keys unset when banner is absent.
 */
package com.elravo.adn.ucads;

import org.json.JSONObject;

/**
 * 从banner字段中提取html片段及其宽高。
 */
public final class BannerAdParser extends BannerAdData {

    BannerAdParser(JSONObject jsonResp) {
        super(jsonResp);
    }

    @Override
    protected final void onParsed(JSONObject jsonObj) {
        JSONObject bannerObj = jsonObj.optJSONObject("banner");
        if (bannerObj != null) {
            data.put(5000, bannerObj.optString("html_segment"));
            data.put(5001, bannerObj.optInt("w", -1));
            data.put(5002, bannerObj.optInt("h", -1));
        }
    }
}
