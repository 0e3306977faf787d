/*
 * Starts the AppsFlyer SDK when constructed and handles install conversion data. On arrival it may
 * record a first item from a long adgroup on a first launch. It takes the channel from af_channel
 * or else af_status, then saves it and notifies ChannelManager. It also logs the raw data as an
 * event. getChannel returns the in-memory channel, or else the one saved in prefs. The other
 * callbacks do nothing.
 */
package com.ixnobex.feature.channelv2.provider;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.ixnobex.feature.base.publish.EventLogger;
import com.ixnobex.feature.channel.impl.ChannelManager;
import com.ixnobex.feature.channel.source.ChannelSource;
import com.ixnobex.feature.channel.storage.CampaignPrefs;
import com.ixnobex.library.base.BaseContext;

import java.util.Iterator;
import java.util.Map;

/**
 * AppsFlyer第三方投放用户获取
 */
public class AppsFlyerSource implements ChannelSource {
    private String appId;
    private String channelName;
    /**
     * Set only by the conversion callback; this class never reads key_af_first_item back.
     */
    public String firstItem;

    public AppsFlyerSource(String appId) {
        this.appId = appId;
        initAppsFlyer();
    }

    @Override
    public String getChannel() {
        // A channel set by the callback wins; otherwise the saved value is used, or an empty
        // string.
        if (TextUtils.isEmpty(channelName)) {
            channelName = CampaignPrefs.getString("key_af_channel", "");
        }

        return channelName;
    }

    public void saveChannel(String value) {
        CampaignPrefs.putString("key_af_channel", value);
        // The value is persisted first, then passed on to ChannelManager.
        ChannelManager.getInstance().notifyCallback(value);
    }

    /**
     * Set to "af" only when a first item is taken, and sent as item_src of fb_link_get.
     */
    public String source;

    public void initAppsFlyer() {
        Log.d("AppsFlyerImpl", "AppsFlyer init");
        // Start time in milliseconds for the wait_time reported by both events.
        final long startTime = System.currentTimeMillis();
        AppsFlyerConversionListener conversionDataListener = new AppsFlyerConversionListener() {
            @Override
            public void onInstallConversionDataLoaded(final Map<String, String> conversionData) {
                // first_open is tracked on every conversion data load, not only on a first launch.
                AppsFlyerLib.getInstance().trackEvent(BaseContext.getAppContext(), "first_open", null);

                // Once firstItem is set on this instance, later loads skip this block.
                if (TextUtils.isEmpty(firstItem)) {
                    final String adGroup = conversionData.get("adgroup");
                    final String isFirstLaunch = conversionData.get("is_first_launch");
                    // Needs is_first_launch exactly "true" and an adgroup longer than 10
                    // characters. A 15-character adgroup yields its first 10 characters as the
                    // item id.
                    if (!TextUtils.isEmpty(adGroup) && "true".equals(isFirstLaunch) && adGroup.length() > 10) {
                        final String itemId = adGroup.substring(0, 10);
                        firstItem = itemId;
                        CampaignPrefs.putString("key_af_first_item", itemId);
                        source = "af";
                        reportFbLink(adGroup,System.currentTimeMillis() - startTime);
                    }
                }

                // af_channel takes precedence. af_status is the fallback, so the channel can end
                // up being a status value.
                channelName = conversionData.get("af_channel");
                if (TextUtils.isEmpty(channelName)) {
                    channelName = conversionData.get("af_status");
                }

                // An empty result skips saving but leaves channelName empty or null, so getChannel
                // then falls back to the saved value.
                if (!TextUtils.isEmpty(channelName)) {
                    saveChannel(channelName);
                }

                reportData(conversionData,System.currentTimeMillis() - startTime);
            }

            @Override
            public void onInstallConversionFailure(String errorMessage) {
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> conversionData) {
            }

            @Override
            public void onAttributionFailure(String errorMessage) {

            }
        };

        AppsFlyerLib.getInstance().init(appId, conversionDataListener, BaseContext.getAppContext());
        // The application context is cast to Application here.
        AppsFlyerLib.getInstance().startTracking((Application) BaseContext.getAppContext());
        
    }

    private void reportFbLink(final String adGroup,long time) {
        //fb_link获取统计
        EventLogger.event("fb_link_get")
                .param("item_name", adGroup)
                .param("wait_time", String.valueOf(time))
                .param("item_src", source)
                .send();
    }

    /**
     * Joins every entry as key="value" with a comma and space, e.g. entries a=1 and b=2 become
     * a="1", b="2" in map iteration order. item_type becomes "null" when channelName is null.
     */
    public void reportData(final Map<String, String> conversionData, long time) {
        StringBuilder sb = new StringBuilder();
        Iterator<Map.Entry<String, String>> iterator = conversionData.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            sb.append(entry.getKey());
            sb.append('=');
            sb.append('"');
            sb.append(entry.getValue());
            sb.append('"');
            if (iterator.hasNext()) {
                sb.append(',').append(' ');
            }
        }
        EventLogger.event("af_data_get")
                .param("item_src",sb.toString())
                .param("wait_time",String.valueOf(time))
                .param("item_type",String.valueOf(channelName))
                .send();
    }
}
