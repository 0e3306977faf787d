/*
 * Handles the install-referrer broadcast by passing the referrer extra to ChannelManager to save,
 * then logs a get_gp_refere event with it.
 */
package com.ixnobex.feature.channel.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixnobex.feature.base.publish.EventLogger;
import com.ixnobex.feature.channel.impl.ChannelManager;
import com.ixnobex.library.base.log.LogManager;

public class GpReferrerBroadcastReceiver extends BroadcastReceiver {

    private static String TAG = "GpReferrerBroadcastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        LogManager.debug(TAG, "Received Google play install event >>>>>>");

        String referrer = "";
        // With no extras nothing is saved, but the event is still sent with an empty referrer.
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // This is null when the bundle lacks the key, and that null still reaches saveReferrer
            // and the event.
            referrer = extras.getString("referrer");
            LogManager.debug(TAG, "Received referrer is = " + referrer);
            ChannelManager.getInstance().saveReferrer(referrer);
        }

        EventLogger.event("get_gp_refere").param("referer",referrer).send();

    }
}
