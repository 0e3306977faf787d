/*
 * Opens a Facebook page, preferring the installed Facebook app and otherwise falling back to the
 * website, and records which route was taken. Both branches report a contact_link event with
 * item_name facebook, an item_type of app or website, and the caller's referer. Any exception,
 * including there being no activity that can open the intent, is caught and printed.
 */
package com.lanreza.starhalo.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lanreza.starhalo.analytics.StatisticsReporter;

public class FacebookUtil {
    public static void openFacebook(Context mContext, String referer) {
        Intent intent = null;
        try {
            final String FACEBOOK_PACKAGE = "com.facebook.katana";
            String FACEBOOK_URL;
            if (AppUtil.isPackageInstalled(mContext, FACEBOOK_PACKAGE)) {
                FACEBOOK_URL = "fb://page/0000000000000000";
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(FACEBOOK_URL));
                StatisticsReporter.getHost("contact_link")
                        .put("item_name", "facebook")
                        .put("item_type", "app")
                        .put("referer", referer)
                        .report();
            } else {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/examplepage"));
                StatisticsReporter.getHost("contact_link")
                        .put("item_name", "facebook")
                        .put("item_type", "website")
                        .put("referer", referer)
                        .report();
            }
            mContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
