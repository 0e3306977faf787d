package com.ixnobex.feature.channel.source;

/**
 * 渠道号存储对应接口外部实现
 */
public interface ChannelValueStore {

    /**
     * 获取渠道值
     */
    String getValue();

    /**
     * 设置渠道值
     */
    void setValue(String value);
}
