/*
 * Null-tolerant helpers over org.json: the getters return a caller-given default instead of
 * throwing, and the parse methods return null for text that does not parse.
 */
package com.lanreza.starhalo.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    public static String getString(JSONObject json, String key) {
        return getString(json, key, "");
    }

    public static String getString(JSONObject json, String key, String defValue) {
        // isNull is true both for an absent key and for a JSON null value, so either one yields
        // defValue, as does a null json.
        if (json != null && !json.isNull(key)) {
            try {
                return json.getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
                return defValue;
            }
        }

        return defValue;
    }

    public static Integer getInt(JSONObject json, String key, Integer defValue) {
        if (json != null && !json.isNull(key)) {
            try {
                return json.getInt(key);
            } catch (JSONException e) {
                e.printStackTrace();
                return defValue;
            }
        }

        return defValue;
    }

    /**
     * json must be non-null, since only JSONException is caught; any earlier value under key is
     * removed before the new one is put.
     */
    public static void putSafely(JSONObject json, String key, Object value) {
        try {
            json.remove(key);
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Any exception yields null, so null or malformed text returns null rather than throwing.
     */
    public static JSONObject parseObject(String value) {
        try {
            return new JSONObject(value);
        } catch (Exception e) {
        }
        return null;
    }

    public static JSONArray parseArray(String value) {
        try {
            return new JSONArray(value);
        } catch (Exception e) {
        }
        return null;
    }

}
