/*
 * Reads pub and subpub from a map with plain keys. parse returns null for any input, so useful
 * maps come from elsewhere, such as getParams of a Walle source.
 */
package com.ixnobex.feature.channelv2.provider;

import com.ixnobex.feature.channel.source.ChannelMapCodecV2;

import java.util.Map;

public class WalleChannelMapCodec implements ChannelMapCodecV2 {



    @Override
    public Map<String, String> parse(final String channelInfo) {
        return null;
    }

    @Override
    public String getPub(final Map<String, String> map) {
        // A null or empty map gives null.
        if (map == null || map.isEmpty()) {
            return null;
        }

        return map.get("pub");
    }

    @Override
    public String getSubPub(final Map<String, String> map) {
        if (map == null || map.isEmpty()) {
            return null;
        }

        return map.get("subpub");
    }
}
