package com.ixnobex.feature.channel.impl;

import com.ixnobex.feature.channel.source.ExtendedChannelMapCodec;

/**
 * 默认googlePlay上的referrer信息的解析实现
 */
public class GpReferrerParser extends UtmParser implements ExtendedChannelMapCodec {
}
