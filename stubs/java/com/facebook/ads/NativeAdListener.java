/* Stand-in for the Facebook Audience Network SDK (not served by a registry): the members the ad adapters call. */
package com.facebook.ads;

public interface NativeAdListener extends AdListener {
    void onMediaDownloaded(Ad ad);
}
