/* Stand-in for the AdColony SDK (not served by a registry): the members the ad adapters call. */
package com.adcolony.sdk;

/** A filled full-screen ad: show() reports it opened (and the reward of a rewarded zone) and closed. */
public class AdColonyInterstitial {
    private final String zoneId;
    private final AdColonyInterstitialListener listener;
    private boolean shown;
    private boolean destroyed;

    AdColonyInterstitial(String zoneId, AdColonyInterstitialListener listener) {
        this.zoneId = zoneId;
        this.listener = listener;
    }

    public String getZoneID() {
        return zoneId;
    }

    public boolean isExpired() {
        return shown || destroyed;
    }

    public boolean show() {
        if (isExpired()) {
            return false;
        }
        shown = true;
        listener.onOpened(this);
        AdColonyRewardListener rewardListener = AdColony.rewardListener;
        if (rewardListener != null) {
            rewardListener.onReward(new AdColonyReward(zoneId));
        }
        listener.onClosed(this);
        return true;
    }

    public boolean destroy() {
        destroyed = true;
        return true;
    }
}
