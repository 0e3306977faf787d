/*
 * Captures the install referrer that arrives as an extra on a broadcast and keeps only the first
 * non-empty one received. The raw string goes to preferences. Channel and sub-channel values
 * parsed from it go under their own keys, for later reads through PreferenceHelper. channelId
 * holds the parsed channel only on the instance that did the parsing.
 */
package com.lanreza.activationlib.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.lanreza.activationlib.prefs.PreferenceHelper;

public class InstallReferrerReceiver extends BroadcastReceiver {
    private static String TAG = "InstallReceiver";
    /**
     * Set by parseReferrer. It starts empty and stays empty when no channel is found.
     */
    protected String channelId = "";

    public InstallReferrerReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e(TAG, "Received Google play install event >>>>>>");
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            String referrer = bundle.getString("referrer");
            Log.e(TAG, "Received referrer is = " + referrer);
            saveReferrer(referrer);
        }

    }

    protected void saveReferrer(String referrer) {
        // Writes only while nothing is stored yet, so later broadcasts never replace the first
        // referrer. Parsing runs before the raw string is saved.
        if (hasSavedReferrer() && !TextUtils.isEmpty(referrer)) {

            parseReferrer(referrer);
            PreferenceHelper.getInstance().putString("key_gp_referrer_info", referrer);
            Log.e(TAG, "Saved referrer is = " + referrer);
        }

    }

    // Returns true while no referrer has been stored yet
    private boolean hasSavedReferrer() {
        String local = PreferenceHelper.getInstance().getString("key_gp_referrer_info");
        if (!TextUtils.isEmpty(local)) {
            Log.e(TAG, "Local saved referrer = " + local);
            return false;
        } else {
            return true;
        }
    }

    private void parseReferrer(String referrer) {
        if (!TextUtils.isEmpty(referrer)) {
            // utm_source takes priority. The sub channel is always written with it, as "empty"
            // when utm_campaign is missing. The youtubeads fallback writes only a channel and
            // leaves any sub-channel key as it was.
            String channel = extractParam(referrer, "utm_source");
            if (!TextUtils.isEmpty(channel)) {
                this.channelId = channel;
                PreferenceHelper.getInstance().putString("key_gp_channel_id", channel);
                String subChannel = extractParam(referrer, "utm_campaign");
                if (!TextUtils.isEmpty(subChannel)) {
                    PreferenceHelper.getInstance().putString("key_gp_sub_channel_id", subChannel);
                } else {
                    PreferenceHelper.getInstance().putString("key_gp_sub_channel_id", "empty");
                }
            } else if (referrer.contains("youtubeads")) {
                this.channelId = "youtubeads";
                PreferenceHelper.getInstance().putString("key_gp_channel_id", this.channelId);
            }
        }

    }

    /**
     * Finds the first place the key, or its upper-case form, appears anywhere in the string, then
     * reads forward from there. Characters are skipped up to the first char code 61; after that
     * they are copied. The scan stops at char code 38 or at the end. Returns "" when the referrer
     * is empty, when the key is absent, or when code 38 comes before any code 61.
     */
    public static String extractParam(String referrer, String key) {
        StringBuilder sb = null;
        String id = "";
        if (!TextUtils.isEmpty(referrer)) {
            int startIndex = referrer.indexOf(key);
            if (startIndex == -1) {
                startIndex = referrer.indexOf(key.toUpperCase());
            }

            if (startIndex != -1) {
                referrer = referrer.substring(startIndex);
                if (!TextUtils.isEmpty(referrer)) {
                    for(int i = 0; i < referrer.length() && 38 != referrer.charAt(i); ++i) {
                        // sb stays null until the code 61 character is reached, and that character
                        // itself is not copied.
                        if (sb != null) {
                            sb.append(referrer.charAt(i));
                        } else if (61 == referrer.charAt(i)) {
                            sb = new StringBuilder();
                        }
                    }

                    if (sb != null) {
                        id = sb.toString();
                    }
                }
            }
        }

        return id;
    }
}
