package com.ixnobex.feature.channel.entity;

/**
 * One Play install referrer result: response code, referrer text, and click and install-begin times
 * in milliseconds.
 */
public class GpReferrerEntity {

    private final int responseCode;
    private final String referrer;
    private final long clickTime;
    private final long installTime;

    public GpReferrerEntity(int responseCode, String referrer, long clickTime, long installTime) {
        this.responseCode = responseCode;
        this.referrer = referrer;
        this.clickTime = clickTime;
        this.installTime = installTime;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getReferrer() {
        return referrer;
    }

    public long getClickTime() {
        return clickTime;
    }

    public long getInstallTime() {
        return installTime;
    }
}
