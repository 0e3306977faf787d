/*
 * Keeps the first non-empty Google Play referrer in memory and in CampaignPrefs. Every non-empty
 * value is logged as a gp_referrer event, but later values never replace the stored one.
 */
package com.ixnobex.feature.channel.impl;

import android.text.TextUtils;

import com.ixnobex.feature.base.publish.EventLogger;
import com.ixnobex.feature.channel.source.ChannelValueStore;
import com.ixnobex.feature.channel.storage.CampaignPrefs;

public class GpReferrerStore implements ChannelValueStore {

    private String cachedReferrer;

    public GpReferrerStore() {
        // Loaded once at construction, so a value saved before a restart is returned immediately.
        cachedReferrer = CampaignPrefs.getString("key_gp_referrer_info", "");
    }


    @Override
    public String getValue() {
        return cachedReferrer;
    }

    @Override
    public void setValue(String gpReferrer) {
        if (TextUtils.isEmpty(gpReferrer)) {
            return;
        }

        EventLogger.event("gp_referrer").put("referrer", gpReferrer).send();

        if (!TextUtils.isEmpty(cachedReferrer)) {
            return;
        }

        cachedReferrer = gpReferrer;
        CampaignPrefs.putString("key_gp_referrer_info", gpReferrer);
    }
}
