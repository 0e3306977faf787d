/*
 * Builds an AppsFlyerSource, treating the string passed to create as the AppsFlyer app id.
 */
package com.ixnobex.feature.channelv2.provider;

import com.ixnobex.feature.channel.source.ChannelSource;

public class AppsFlyerSourceFactory implements ChannelSource.ChannelSourceFactory {

    @Override
    public ChannelSource create(String extra) {
        return new AppsFlyerSource(extra);
    }
}
