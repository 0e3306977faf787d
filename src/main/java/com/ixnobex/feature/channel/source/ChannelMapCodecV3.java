package com.ixnobex.feature.channel.source;

/**
 * NMTP方式的渠道号编解码
 */
public interface ChannelMapCodecV3 extends ChannelMapCodec {
}
