package com.ixnobex.feature.channel.source;

/**
 * 载体渠道号MAP V2编解码
 */
public interface ChannelMapCodecV2 extends ChannelMapCodec{
}
