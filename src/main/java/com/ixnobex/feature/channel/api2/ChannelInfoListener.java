/*
 * Callback interface that receives channel information as one string.
 */
package com.ixnobex.feature.channel.api2;

/**
 * 渠道数据
 */
public interface ChannelInfoListener {

    void onChannelInfo(String info);
}
