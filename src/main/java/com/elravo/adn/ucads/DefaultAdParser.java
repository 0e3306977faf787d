/*
 * Reads common ad fields into the inherited data map and, when adm holds a non-empty string,
 * treats it as an html fragment with banner size taken from ext. Impression and click tracker
 * arrays in ext are copied into string lists, and a missing ext yields empty lists and an empty
 * DSP id and name.
 */
package com.elravo.adn.ucads;

import com.elravo.sdk.util2.StringUtil2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 解析广告基础信息，并从adm字段中提取html片段。
 */
public class DefaultAdParser extends BannerAdData {
    private static final String TAG = "q";

    public DefaultAdParser(JSONObject jsonResp) {
        super(jsonResp);
    }

    @Override
    protected final void parseFields(JSONObject jsonObj) {
        // 广告基础信息
        data.put(2001, jsonObj.optString("crid"));
        data.put(2016, jsonObj.optString("search_id", ""));
        data.put(2014, 0);
        data.put(4044, jsonObj.optInt("shd_par"));
        data.put(4029, jsonObj.optDouble("price", -1));
        long curTime = System.currentTimeMillis();
        // Uses the current time in milliseconds when shd_rv_time is absent.
        data.put(4040, jsonObj.optLong("shd_rv_time", curTime));
        data.put(4047, jsonObj.optBoolean("shd_pfl", false));
        JSONObject extObj = jsonObj.optJSONObject("ext");
        data.put(4042, getDefaultUrls(extObj));
        data.put(4043, getFallbackUrls(extObj));

        String dsp_id = extObj != null ? extObj.optString("dsp_id") : "";
        data.put(2012, dsp_id);
        String dsp_name = extObj != null ? extObj.optString("dsp_name") : "";
        data.put(2015, dsp_name);
    }

    @Override
    protected final void onParsed(JSONObject jsonObj) {
        // adm不为空时提取其中的html片段
        String html = jsonObj.optString("adm");
        if (StringUtil2.isNotEmpty(html)) {
            data.put(5000, html);
            JSONObject extObj = jsonObj.optJSONObject("ext");
            // Width and height fall back to -1 when ext or its banner_w or banner_h fields are
            // missing.
            data.put(5001, extObj != null ? extObj.optInt("banner_w", -1) : -1);
            data.put(5002, extObj != null ? extObj.optInt("banner_h", -1) : -1);
        }
    }

    @Override
    protected final List<String> getDefaultUrls(JSONObject extObj) {
        // Each array element is converted with optString, so the list keeps the array order and
        // length; a null ext or missing array gives an empty list.
        JSONArray imptrackers = extObj != null ? extObj.optJSONArray("imptrackers") : null;
        List<String> urlList = new ArrayList<>();
        if (imptrackers != null) {
            int size = imptrackers.length();
            for (int i = 0; i < size; ++i) {
                urlList.add(imptrackers.optString(i));
            }
        }
        return urlList;
    }

    @Override
    protected final List<String> getFallbackUrls(JSONObject extObj) {
        // Same conversion as getDefaultUrls, but for clicktrackers.
        JSONArray clicktrackers = extObj != null ? extObj.optJSONArray("clicktrackers") : null;
        List<String> urlList = new ArrayList<>();
        if (clicktrackers != null) {
            int size = clicktrackers.length();
            for (int i = 0; i < size; ++i) {
                urlList.add(clicktrackers.optString(i));
            }
        }
        return urlList;
    }
}
