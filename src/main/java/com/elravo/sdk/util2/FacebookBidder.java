package com.elravo.sdk.util2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.elravo.sdk.business.context.BusinessContext;

/**
 * The Audience Network bidder token for bidding requests ("" when that SDK is not in the app), and
 * whether an app can open a deep link.
 */
public final class FacebookBidder {
    public static String getBidderToken() {
        Object token = ReflectInvoker.invokeStatic("com.facebook.ads.BidderTokenProvider", "getBidderToken",
                new Class<?>[]{Context.class}, BusinessContext.getAppContext());
        return token instanceof String ? (String) token : "";
    }

    /** Whether the app pkg is installed and can open the deep link url. */
    public static boolean isSupported(String pkg, String url) {
        if (StringUtil2.isEmpty(pkg) || StringUtil2.isEmpty(url)) {
            return false;
        }
        Context context = BusinessContext.getAppContext();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setPackage(pkg);
        return context.getPackageManager().resolveActivity(intent, 0) != null;
    }
}
