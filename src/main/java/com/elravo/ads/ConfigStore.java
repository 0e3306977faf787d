/*
 * Holds the ad configuration as one JSON object, loaded from the app's files directory at
 * construction and written back after each replace or merge. Values are looked up in three places:
 * "global_config", entries of the "slot_configs" array matched by "slot_key" (with per-slot
 * "sdk_configs"), and "context_data". Placement lookups try the slot's sdk_configs first and fall
 * back to global_config. putAllConfig and putConfig record update times in the "sp_noah_config"
 * preferences, and isEnabled and isSlotExpired compare those times against an "expire" interval.
 * Every read and write of the config object holds this instance's monitor.
 */
package com.elravo.ads;

import android.content.Context;
import android.content.SharedPreferences;

import com.elravo.sdk.business.context.BusinessContext;
import com.elravo.sdk.util2.FileUtils;
import com.elravo.sdk.util2.FlagChecker;
import com.elravo.sdk.util2.NumberParser;
import com.elravo.sdk.util2.StringUtil2;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ConfigStore implements com.elravo.sdk.business.request.ConfigStore {
    private final Context context;
    BusinessContext adContext;
    /**
     * Null until a file loads or a config is put; every lookup treats null as no value and returns
     * its default.
     */
    private JSONObject config;

    public ConfigStore(Context context, BusinessContext ambeContext) {
        this.context = context;
        this.adContext = ambeContext;
        // Reads the saved file synchronously, so a previously saved config is available before any
        // fetch.
        loadConfigFile();
    }

    /**
     * Nothing is written when config is null or serializes to empty text. The directory and file
     * are created if missing; a failed createNewFile is ignored and the write is still attempted.
     */
    private synchronized void saveConfigFile() {
        JSONObject currentConfig = this.config;
        if (currentConfig != null) {
            String configJson = currentConfig.toString();
            if (StringUtil2.isNotEmpty(configJson)) {
                File adDir = new File(this.context.getFilesDir() + File.separator + "noah_ads", "noah_config");
                if (!adDir.getParentFile().exists()) {
                    adDir.getParentFile().mkdirs();
                }
                if (!adDir.exists()) {
                    try {
                        adDir.createNewFile();
                    } catch (IOException unused) {
                    }
                }
                FileUtils.writeFile(adDir, configJson, false);
            }
        }
    }

    /**
     * A missing, empty or malformed file leaves config unchanged, which at construction means
     * null.
     */
    private synchronized void loadConfigFile() {
        File adFile = new File(this.context.getFilesDir() + File.separator + "noah_ads", "noah_config");
        if (adFile.exists()) {
            String configJson = FileUtils.readFileText(adFile);
            if (StringUtil2.isNotEmpty(configJson)) {
                try {
                    this.config = new JSONObject(configJson);
                } catch (JSONException e) {
                }
            }
        }
    }

    /**
     * Stores the current time under "slot_" plus the placement, which isSlotExpired reads back;
     * String.valueOf turns a null placement into "slot_null".
     */
    private synchronized void saveSlotUpdateTime(String placement) {
        SharedPreferences.Editor edit = this.context.getSharedPreferences("sp_noah_config", Context.MODE_PRIVATE).edit();
        edit.putLong("slot_" + String.valueOf(placement), System.currentTimeMillis());
        edit.apply();
    }

    /**
     * Reads global_config only. optString gives an empty string for an absent key, so absence
     * falls through to defaultValue, which NumberParser also receives as its fallback.
     */
    @Override
    public final int getIntByKey(String key, int defaultValue) {
        String value = getGlobalValue(key);
        if (StringUtil2.isNotEmpty(value)) {
            return NumberParser.parseInt(value, defaultValue);
        }
        return defaultValue;
    }

    /**
     * Ignores any slot and reads the key from global_config alone; a missing or empty value gives
     * defaultValue.
     */
    @Override
    public final String getStringByPlacement(String key, String defaultValue) {
        String value = getGlobalValue(key);
        if (StringUtil2.isNotEmpty(value)) {
            return value;
        }
        return defaultValue;
    }

    /**
     * Looks in the slot's sdk_configs first, then global_config, and parses the result as a long.
     */
    @Override
    public final long getLongByPlacement(String placementId, String key, long defaultValue) {
        String value = getSlotValue(placementId, key);
        if (StringUtil2.isNotEmpty(value)) {
            return NumberParser.parseLong(value, defaultValue);
        }
        return defaultValue;
    }

    @Override
    public final int getIntByPlacement(String placementId, String key, int defaultValue) {
        String slotValue = getSlotValue(placementId, key);
        if (StringUtil2.isNotEmpty(slotValue)) {
            return NumberParser.parseInt(slotValue, defaultValue);
        }
        return defaultValue;
    }

    /**
     * String form of the slot-then-global lookup that the numeric getters use.
     */
    @Override
    public final String getStringByKey(String placementId, String key, String defaultValue) {
        String slotValue = getSlotValue(placementId, key);
        if (StringUtil2.isNotEmpty(slotValue)) {
            return slotValue;
        }
        return defaultValue;
    }

    /**
     * Example: slot "A" has sdk_configs {"cach_num":"3"} and global_config has {"cach_num":"1"}. A
     * yields "3", while a slot without that key, or without sdk_configs, yields "1". Null means
     * neither level has a non-empty value.
     */
    private String getSlotValue(String placementId, String key) {
        String config = getSdkConfig(placementId, key);
        if (StringUtil2.isNotEmpty(config)) {
            return config;
        }
        config = getGlobalValue(key);
        if (StringUtil2.isNotEmpty(config)) {
            return config;
        }
        return null;
    }

    /**
     * The first slot_configs entry whose slot_key equals placementId decides the result. If that
     * entry lacks sdk_configs, the search stops with null rather than trying later entries.
     */
    private String getSdkConfig(String placementId, String key) {
        synchronized (this) {
            if (this.config != null && !StringUtil2.isEmpty(placementId) && !StringUtil2.isEmpty(key)) {
                JSONArray jsonArray = this.config.optJSONArray("slot_configs");
                if (jsonArray == null) {
                    return null;
                }
                if (jsonArray.length() <= 0) {
                    return null;
                }
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject slotConfig = jsonArray.optJSONObject(i);
                    if (slotConfig != null && placementId.equals(slotConfig.optString("slot_key"))) {
                        JSONObject sdkConfigs = slotConfig.optJSONObject("sdk_configs");
                        if (sdkConfigs == null) {
                            return null;
                        }
                        return sdkConfigs.optString(key);
                    }
                }
                return null;
            }
            return null;
        }
    }

    /**
     * optString returns non-string JSON values such as numbers in text form, so numeric settings
     * work whether stored as numbers or strings.
     */
    private synchronized String getGlobalValue(String key) {
        if (this.config != null && !StringUtil2.isEmpty(key)) {
            JSONObject globalConfig = this.config.optJSONObject("global_config");
            if (globalConfig == null) {
                return null;
            }
            return globalConfig.optString(key);
        }
        return null;
    }

    /**
     * Reads a field directly from the first slot entry whose slot_key equals key, returning an
     * empty string when that entry lacks the field.
     */
    private String getSlotField(String key, String field) {
        synchronized (this) {
            if (this.config != null && !StringUtil2.isEmpty(key) && !StringUtil2.isEmpty(field)) {
                JSONArray slotConfigs = this.config.optJSONArray("slot_configs");
                if (slotConfigs == null) {
                    return null;
                }
                if (slotConfigs.length() <= 0) {
                    return null;
                }
                for (int i = 0; i < slotConfigs.length(); i++) {
                    JSONObject slotConfig = slotConfigs.optJSONObject(i);
                    if (slotConfig != null && key.equals(slotConfig.optString("slot_key"))) {
                        return slotConfig.optString(field);
                    }
                }
                return null;
            }
            return null;
        }
    }

    /**
     * Reads from "context_data"; an empty string value counts as missing.
     */
    @Override
    public final synchronized String getStringOrDefault(String key, String defaultValue) {
        if (this.config == null) {
            return defaultValue;
        }
        JSONObject contextData = this.config.optJSONObject("context_data");
        if (contextData == null) {
            return defaultValue;
        }
        String value = contextData.optString(key);
        if (StringUtil2.isEmpty(value)) {
            return defaultValue;
        }
        return value;
    }

    /**
     * Replaces the whole config, persists it and stamps "all_configs_update_time", the time
     * isEnabled measures staleness from.
     */
    @Override
    public final synchronized void putAllConfig(JSONObject config) {
        this.config = config;
        saveConfigFile();
        SharedPreferences.Editor edit = context.getSharedPreferences("sp_noah_config", Context.MODE_PRIVATE).edit();
        edit.putLong("all_configs_update_time", System.currentTimeMillis());
        edit.apply();
    }

    /**
     * Merges a partial config. With nothing loaded, the incoming object is adopted whole.
     * Otherwise global_config and context_data are replaced wholesale when present, and
     * slot_configs are merged by slot_key.
     */
    @Override
    public final void putConfig(String placementId, JSONObject config) {
        synchronized (this) {
            boolean isChanged;
            if (this.config == null) {
                this.config = config;
                isChanged = true;
            } else {
                isChanged = false;
                try {
                    // update global config
                    JSONObject globalConfig = config.optJSONObject("global_config");
                    if (globalConfig != null) {
                        this.config.put("global_config", globalConfig);
                        isChanged = true;
                    }

                    JSONArray slotConfigs = config.optJSONArray("slot_configs");
                    if (slotConfigs != null) {
                        JSONArray oldSlotConfigs = this.config.optJSONArray("slot_configs");
                        if (oldSlotConfigs == null) {
                            this.config.put("slot_configs", slotConfigs);
                            isChanged = true;
                        } else {
                            // Example: old slots [A, B] and incoming [B2, C], with B2 keyed like
                            // B. B2 replaces B in place and C is appended, giving [A, B2, C].
                            // Incoming entries with an empty slot_key are skipped.
                            for (int i = 0; i < slotConfigs.length(); i++) {
                                JSONObject slotConfig = slotConfigs.optJSONObject(i);
                                if (slotConfig != null) {
                                    String slotKey = slotConfig.optString("slot_key");
                                    if (StringUtil2.isNotEmpty(slotKey)) {
                                        boolean exists = false;
                                        for (int j = 0; j < oldSlotConfigs.length(); j++) {
                                            JSONObject oldSlotConfig = oldSlotConfigs.optJSONObject(j);
                                            if (oldSlotConfig != null) {
                                                String oldSlotKey = oldSlotConfig.optString("slot_key");
                                                if (slotKey.equals(oldSlotKey)) {
                                                    exists = true;
                                                    oldSlotConfigs.put(j, slotConfig);
                                                    isChanged = true;
                                                    break;
                                                }
                                            }
                                        }
                                        if (!exists) {
                                            oldSlotConfigs.put(slotConfig);
                                            isChanged = true;
                                        }
                                    }
                                }
                            }
                        }
                    }

                    JSONObject contextData = config.optJSONObject("context_data");
                    if (contextData != null) {
                        this.config.put("context_data", contextData);
                        isChanged = true;
                    }
                } catch (JSONException e) {
                    // 保留出错前已完成的修改状态
                }

            }
            // Any change, including one made before a JSONException stopped the merge, is saved
            // and stamps the slot's update time. putConfig never touches all_configs_update_time.
            if (isChanged) {
                saveConfigFile();
                saveSlotUpdateTime(placementId);
            }
        }
    }

    /**
     * Returns the "mediations" array of the first slot entry matching the placement, or null.
     */
    @Override
    public final JSONArray getJsonArray(String placement) {
        synchronized (this) {
            if (this.config != null && !StringUtil2.isEmpty(placement)) {
                JSONArray slotConfigs = this.config.optJSONArray("slot_configs");
                if (slotConfigs == null) {
                    return null;
                }
                if (slotConfigs.length() <= 0) {
                    return null;
                }
                for (int i = 0; i < slotConfigs.length(); i++) {
                    JSONObject slotConfig = slotConfigs.optJSONObject(i);
                    if (slotConfig != null && placement.equals(slotConfig.optString("slot_key"))) {
                        return slotConfig.optJSONArray("mediations");
                    }
                }
                return null;
            }
            return null;
        }
    }

    /**
     * True when the whole config is stale. The interval is global "expire" in milliseconds,
     * default 3600000 (one hour); zero or less means never stale, and no recorded update time
     * means stale. Example: a last update two hours ago gives 7200000 > 3600000, so the result is
     * true.
     */
    @Override
    public final boolean isEnabled() {
        long expireTime = 3600000;
        String expireStr = getGlobalValue("expire");
        boolean expired = false;
        if (StringUtil2.isNotEmpty(expireStr)) {
            expireTime = NumberParser.parseLong(expireStr, 3600000);
        }
        if (expireTime <= 0) {
            return false;
        }
        long updateTime = this.context.getSharedPreferences("sp_noah_config", Context.MODE_PRIVATE).getLong("all_configs_update_time", -1);
        if (updateTime <= 0) {
            return true;
        }
        long time = System.currentTimeMillis();
        if (time - updateTime > expireTime) {
            expired = true;
        }
        return expired;
    }

    /**
     * Checks a slot only when isEnabled reports the whole config stale; otherwise returns false.
     * The slot's own "expire" (slot then global, default one hour) is compared with the time
     * putConfig stored for it, and a slot never stamped counts as expired.
     */
    @Override
    public final boolean isSlotExpired(String placement) {
        if (!isEnabled()) {
            return false;
        }
        long expireTime = getLongByPlacement(placement, "expire", 3600000);
        if (expireTime <= 0) {
            return false;
        }
        String slotKey = "slot_" + String.valueOf(placement);
        long slotUpdateTime = this.context.getSharedPreferences("sp_noah_config", Context.MODE_PRIVATE).getLong(slotKey, -1);
        if (slotUpdateTime <= 0) {
            return true;
        }
        long currentTime = System.currentTimeMillis();
        if (currentTime - slotUpdateTime > expireTime) {
            return true;
        }
        return false;
    }

    /**
     * True once any config object is held, whether loaded or put.
     */
    @Override
    public final boolean isCacheValid() {
        boolean hasConfig;
        synchronized (this) {
            hasConfig = this.config != null;
        }
        return hasConfig;
    }

    /**
     * getSlotField returns the matched slot_key, which equals placement, so this is true exactly
     * when slot_configs has an entry for a non-empty placement.
     */
    @Override
    public final boolean isPlacementEnabled(String placement) {
        String slotKey = getSlotField(placement, "slot_key");
        if (slotKey == null) {
            slotKey = "";
        }
        return StringUtil2.isNotEmpty(slotKey);
    }

    /**
     * An app-supplied URL from the context's listener wins when FlagChecker.hasFlag passes and the
     * URL is non-empty. Otherwise the global "all_config_url" is used, then the built-in default.
     */
    @Override
    public final String getConfigUrl() {
        String updateUrl;
        BusinessContext ambeContext = adContext;
        if (!FlagChecker.hasFlag(ambeContext)) {
            updateUrl = null;
        } else {
            updateUrl = ambeContext.getListener().getAllConfigUrl();
        }
        // 优先使用app配置
        if (StringUtil2.isNotEmpty(updateUrl)) {
            return updateUrl;
        }
        // 从adn server拉取更新配置
        return getStringByPlacement("all_config_url", "https://adn.adserver.example/noah/fetch_config_all");
    }

    @Override
    public final String getSlotConfigUrl() {
        // 从adn server拉取更新配置
        return getStringByPlacement("config_url", "https://adn.adserver.example/noah/fetch_config");
    }

    /**
     * Parses the slot's "sticky_top" value as a JSON object and returns the int stored under key's
     * decimal text. Example: sticky_top {"2":5} with key 2 gives 5, and a missing entry gives -1.
     * A missing sticky_top hands "" to JSONObject, which throws, so that also gives -1.
     */
    @Override
    public final int getIntOrDefault(String configName, int key) {
        try {
            return new JSONObject(getStringByKey(configName, "sticky_top", "")).optInt(String.valueOf(key), -1);
        } catch (JSONException e) {
            e.getMessage();
            return -1;
        }
    }

    /**
     * Returns the global "fetch_price_url" or the default price request URL; no time value is
     * involved.
     */
    @Override
    public final String getUpdateTime() {
        return getStringByPlacement("fetch_price_url", "https://bidding.adserver.example/sdkserver/price_request");
    }

    /**
     * Returns the global "bidding_server_url" or the default bidding URL.
     */
    @Override
    public final String getSessionId() {
        return getStringByPlacement("bidding_server_url", "https://adn.adserver.example/adns/noah/bidding_server/enquiry_price");
    }

    /**
     * Reads context_data "category" as an int, giving -1 when there is no config, no context_data
     * or no such value.
     */
    @Override
    public final synchronized int getConfigVersion() {
        if (this.config == null) {
            return -1;
        }
        JSONObject contextData = this.config.optJSONObject("context_data");
        if (contextData == null) {
            return -1;
        }
        return contextData.optInt("category", -1);
    }

    /**
     * Parses the slot entry's "ad_type" field as an int, giving -1 when the slot or field is
     * missing or, through NumberParser's fallback, unparseable.
     */
    @Override
    public final int getSlotVersion(String slotKey) {
        String adType = getSlotField(slotKey, "ad_type");
        if (StringUtil2.isNotEmpty(adType)) {
            return NumberParser.parseInt(adType, -1);
        }
        return -1;
    }

    /**
     * Returns the argument unchanged; no config is consulted.
     */
    @Override
    public final int getAdnCount(int cacheCount) {
        return cacheCount;
    }
}
