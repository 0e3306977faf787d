/*
 * Describes the config pool that requests read and fill. GlobalConfigRequest stores a whole
 * response through putAllConfig, and SlotConfigRequest stores a per-slot response through
 * putConfig keyed by slot key. Callers check isCacheValid, isEnabled, isPlacementEnabled and
 * isSlotExpired before deciding to fetch.
 */
package com.elravo.sdk.business.request;

import org.json.JSONArray;
import org.json.JSONObject;

public interface ConfigStore {

    int getSlotVersion(String slotKey);

    boolean isSlotExpired(String slotKey);

    boolean isPlacementEnabled(String slotKey);

    boolean isEnabled();

    String getSlotConfigUrl();

    String getConfigUrl();

    int getAdnCount(int placementType);

    String getUpdateTime();

    String getSessionId();

    long getLongByPlacement(String placementId, String key, long defaultValue);

    String getStringByPlacement(String placementId, String key);

    int getIntByPlacement(String placementId, String key, int defaultValue);

    JSONArray getJsonArray(String key);

    int getIntByKey(String key, int defaultValue);

    void putAllConfig(JSONObject data);

    /**
     * 通过广告位 id 保存配置
     */
    void putConfig(String placementId, JSONObject data);

    String getStringByKey(String placementId, String key, String defaultValue);

    int getIntOrDefault(String key, int defaultValue);

    String getStringOrDefault(String key, String defaultValue);

    boolean isCacheValid();

    int getConfigVersion();
}
