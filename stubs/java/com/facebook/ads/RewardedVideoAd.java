/* Stand-in for the Facebook Audience Network SDK (not served by a registry): the members the ad adapters call. */
package com.facebook.ads;

import android.content.Context;

/** A rewarded video; show() reports the impression and the completed video (no screen is drawn). */
public class RewardedVideoAd extends PlainAd {
    private RewardedVideoAdListener listener;

    public RewardedVideoAd(Context context, String placementId) {
        super(placementId);
    }

    public void setAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    @Override
    AdListener listener() {
        return listener;
    }

    public void loadAd(boolean failOnCacheFailure) {
        startLoad();
    }

    public void loadAdFromBid(String bidPayload, boolean failOnCacheFailure) {
        startLoad();
    }

    public boolean show() {
        if (!isAdLoaded()) {
            return false;
        }
        loaded = false;
        if (listener != null) {
            listener.onLoggingImpression(this);
            listener.onRewardedVideoCompleted();
        }
        return true;
    }
}
