/*
 * Contract for reading the pub, sub-pub and click id values, and for registering listeners for
 * channel info, channel ids and referrer results.
 */
package com.ixnobex.feature.channel.api2;

import com.ixnobex.feature.channel.source.ReferrerSource.ReferrerListener;

public interface ChannelSdk {
    String getPub();

    String getSubPub();

    String getClickId();

    void addInfoListener(ChannelInfoListener listener);
    void addIdListener(ChannelIdListener listener);
    void addReferrerListener(ReferrerListener listener);
}
