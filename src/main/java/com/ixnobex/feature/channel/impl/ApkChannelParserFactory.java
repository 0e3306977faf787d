/*
 * Builds an ApkChannelParser, treating the string passed to create as the APK path.
 */
package com.ixnobex.feature.channel.impl;

import com.ixnobex.feature.channel.source.ChannelIdSource;

public class ApkChannelParserFactory implements ChannelIdSource.ChannelIdSourceFactory {
    @Override
    public ChannelIdSource create(String apkPath) {
        return new ApkChannelParser(apkPath);
    }
}
