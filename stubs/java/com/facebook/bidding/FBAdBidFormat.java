/* Stand-in for the Facebook Audience Network bidding library (not served by a registry): the members the ad adapters call. */
package com.facebook.bidding;

public enum FBAdBidFormat {
    BANNER_HEIGHT_50, BANNER_HEIGHT_90, BANNER_HEIGHT_250, INTERSTITIAL, NATIVE, REWARDED_VIDEO
}
