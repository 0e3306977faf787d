package com.ixnobex.feature.channel.source;

import java.util.Map;

/**
 * 渠道号信息编解码
 */
public interface ChannelMapCodec {

    /**
     * 解析为Map
     */
    public  Map<String, String> parse(String channelInfo);

    /**
     * 获取pub字段信息
     */
    public  String getPub(Map<String, String> map);

    /**
     * 获取subpub字段，子渠道号
     */
    public  String getSubPub(Map<String, String> map);
}
