/*
 * Receives the install referrer broadcast and lets the parent receiver handle it first. It then
 * reports the referrer, the stored install channel and the time since app launch, and starts
 * referrer tracking only when the inherited channelId is non-empty.
 */
package com.lanreza.starhalo.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.ixnobex.feature.base.publish.EventLogger;
import com.lanreza.activationlib.receiver.InstallReferrerReceiver;
import com.lanreza.starhalo.app.StarHaloApplication;
import com.lanreza.starhalo.task.ReferrerTracker;
import com.lanreza.starhalo.utils.SpUtils;

public class InstallReceiver extends InstallReferrerReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        Bundle extras = intent.getExtras();
        // Without extras the referrer is reported as an empty string; when extras exist but have
        // no referrer key, getString gives null.
        String referrer = extras != null ? extras.getString("referrer") : "";
        String referrerType = SpUtils.getString("k_install_channel");
        // wait_time is the milliseconds between StarHaloApplication.launchTime and this broadcast;
        // a missing channel value is reported as the text "null" by String.valueOf.
        EventLogger.event("get_gp_refere")
                .put("referer", referrer)
                .put("item_src", channelId)
                .put("item_type", String.valueOf(referrerType))
                .put("wait_time", String.valueOf(System.currentTimeMillis() - StarHaloApplication.launchTime))
                .report();

        if (!TextUtils.isEmpty(channelId)) {
            ReferrerTracker.track();
        }
    }
}
