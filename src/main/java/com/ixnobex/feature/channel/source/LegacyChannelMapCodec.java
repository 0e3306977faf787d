/*
 * Subtype of ChannelMapCodec that declares no methods of its own.
 */
package com.ixnobex.feature.channel.source;

public interface LegacyChannelMapCodec extends ChannelMapCodec{
}
