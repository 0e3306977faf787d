/*
 * Loads Walle channel data once, in the constructor, and caches the raw text and the key-value map
 * in CampaignPrefs. When the caches are filled, the raw text comes from prefs and the map is
 * rebuilt from cached JSON with only pub, subpub, deepid and clickid. getChannel and getParams
 * return what loading produced, which may be null.
 */
package com.ixnobex.feature.channelv2.provider;

import android.text.TextUtils;

import com.ixnobex.feature.channel.source.ChannelInfoSource;
import com.ixnobex.feature.channel.storage.CampaignPrefs;
import com.ixnobex.library.base.log.LogManager;
import com.ixnobex.library.base.util.GsonUtils;
import com.meituan.android.walle.ChannelReader;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Walle渠道号获取
 */
public class WalleChannelSource implements ChannelInfoSource {

    private String filePath = null;

    /**
     * 获取到的Walle原始渠道信息
     */
    private String v2Info = null;

    private Map<String,String> paramMap;

    public WalleChannelSource(final String filePath) {
        this.filePath = filePath;
        loadChannel();
    }

    private void loadChannel() {
        // A missing path or file leaves both fields null, even when prefs hold cached values.
        if (TextUtils.isEmpty(filePath)) {
            return;
        }

        File sourceFile = new File(filePath);
        if (!sourceFile.exists()) {
            return;
        }

        v2Info = CampaignPrefs.getString("key_v2_intact_info", "");
        if (TextUtils.isEmpty(v2Info)) {
            // The APK is read only when nothing is cached. An empty read is not stored, so the
            // next load reads the file again.
            v2Info = ChannelReader.getRaw(sourceFile);
            if (!TextUtils.isEmpty(v2Info)) {
                CampaignPrefs.putString("key_v2_intact_info", v2Info);
                LogManager.debug("Walle"," Save V2 extraInfo = " + v2Info);

            }
        }

        String cachedJson = CampaignPrefs.getString("key_v2_channel_info", "");
        if (TextUtils.isEmpty(cachedJson)) {
            // A fresh read keeps every key from the file; only a rebuild from cached JSON narrows
            // the map to four keys.
            paramMap = ChannelReader.getMap(sourceFile);
            if (paramMap != null && !paramMap.isEmpty()) {
                final String json = GsonUtils.toJson(paramMap);
                CampaignPrefs.putString("key_v2_channel_info", json);
                LogManager.debug("Walle","Save json = " + json);
            }
        } else {
            try {
                JSONObject jb = new JSONObject(cachedJson);
                // optString gives an empty string for absent keys, so the rebuilt map always holds
                // all four keys.
                final String pub = jb.optString("pub");
                final String subpub = jb.optString("subpub");
                final String deepid = jb.optString("deepid");
                final String clickid = jb.optString("clickid");
                paramMap = new HashMap<>();
                paramMap.put("pub", pub);
                paramMap.put("subpub", subpub);
                paramMap.put("deepid", deepid);
                paramMap.put("clickid", clickid);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

    @Override
    public String getChannel() {
        return v2Info;
    }

    @Override
    public Map<String, String> getParams() {
        return paramMap;
    }
}
