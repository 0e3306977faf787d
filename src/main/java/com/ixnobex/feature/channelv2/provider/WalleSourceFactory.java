package com.ixnobex.feature.channelv2.provider;

import com.ixnobex.feature.channel.source.ChannelInfoSource;

/**
 * The extra string is used as the path of the APK to read.
 */
public class WalleSourceFactory implements ChannelInfoSource.ChannelInfoSourceFactory {

    @Override
    public ChannelInfoSource create(final String extra) {
        return new WalleChannelSource(extra);
    }
}
