/* Stand-in for the AdColony SDK (not served by a registry): the members the ad adapters call. */
package com.adcolony.sdk;

public class AdColonyReward {
    private final String zoneId;

    AdColonyReward(String zoneId) {
        this.zoneId = zoneId;
    }

    public int getRewardAmount() {
        return 1;
    }

    public String getRewardName() {
        return "reward";
    }

    public String getZoneID() {
        return zoneId;
    }

    public boolean success() {
        return true;
    }
}
