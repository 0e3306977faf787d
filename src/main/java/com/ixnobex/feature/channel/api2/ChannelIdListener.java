/*
 * Callback interface that receives a channel id as one string.
 */
package com.ixnobex.feature.channel.api2;

public interface ChannelIdListener {

    void onChannelId(String id);
}
