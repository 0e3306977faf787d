/*
 * Reads the install channel, source and referrer strings, and registers a referrer listener.
 */
package com.ixnobex.feature.channel.api;

import com.ixnobex.feature.channel.source.ReferrerSource;

public interface ChannelReader {
    String getChannel();

    String getSource();

    String getReferrer();

    void setReferrerListener(ReferrerSource.ReferrerListener listener);
}
