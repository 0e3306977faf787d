package com.ixnobex.feature.channel.impl;

import com.ixnobex.feature.channel.source.LegacyChannelMapCodec;

/**
 * 默认Utm解析方案
 */
public class InstallSourceParser extends UtmParser implements LegacyChannelMapCodec {
}
