/*
 * Supplies a channel string, plus a factory that builds a source from one string argument.
 */
package com.ixnobex.feature.channel.source;

/**
 * 渠道来源
 */
public interface ChannelSource {

    /**
     * 获取渠道来源
     */
    String getChannel();

    interface ChannelSourceFactory {
        ChannelSource create(String extra);
    }
}
