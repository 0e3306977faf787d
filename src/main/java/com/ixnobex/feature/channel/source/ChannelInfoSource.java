/*
 * Supplies raw channel text and a parameter map, plus a factory that builds a source from one
 * string argument.
 */
package com.ixnobex.feature.channel.source;

import java.util.Map;

/**
 * 渠道来源
 */
public interface ChannelInfoSource {

    /**
     * 获取渠道来源信息
     */
    String getChannel();

    Map<String, String> getParams();

    interface ChannelInfoSourceFactory {
        ChannelInfoSource create(String extra);
    }
}
