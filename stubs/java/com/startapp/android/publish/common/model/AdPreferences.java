/* Stand-in for the StartApp SDK (not served by a registry): the members the ad adapters call. */
package com.startapp.android.publish.common.model;

public class AdPreferences {
    private String adTag;

    public AdPreferences setAdTag(String adTag) {
        this.adTag = adTag;
        return this;
    }

    public String getAdTag() {
        return adTag;
    }
}
