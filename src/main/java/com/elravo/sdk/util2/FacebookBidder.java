package com.elravo.sdk.util2;

import android.content.Context;

import com.elravo.sdk.business.context.BusinessContext;

/**
 * The Audience Network bidder token for bidding requests, "" when that SDK is not in the app.
 */
public final class FacebookBidder {
    public static String getBidderToken() {
        Object token = ReflectInvoker.invokeStatic("com.facebook.ads.BidderTokenProvider", "getBidderToken",
                new Class<?>[]{Context.class}, BusinessContext.getAppContext());
        return token instanceof String ? (String) token : "";
    }
}
