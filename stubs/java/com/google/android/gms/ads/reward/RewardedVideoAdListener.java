/* Stand-in for the Google Mobile Ads SDK (not served as a plain library here): the members the ad adapters call. */
package com.google.android.gms.ads.reward;

/** Named by the adapters only to check that the SDK is present. */
public interface RewardedVideoAdListener {
}
