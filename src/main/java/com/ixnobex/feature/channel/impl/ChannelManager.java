/*
 * Implements ChannelSdk by passing pub, sub-pub and click-id lookups to a lazily created
 * ChannelReader, taken from AppJoint or else a DefaultInstallInfoReader. It also holds one info
 * listener and one id listener. saveReferrer persists a referrer through the ChannelValueStore and
 * then tells the info listener, and notifyCallback hands a click id to the id listener.
 * getInstance casts whatever ChannelSdk ServiceLocator returns, so that registration must be a
 * ChannelManager.
 */
package com.ixnobex.feature.channel.impl;

import com.ixnobex.feature.base.publish.ServiceLocator;
import com.ixnobex.feature.channel.api.ChannelReader;
import com.ixnobex.feature.channel.api2.ChannelIdListener;
import com.ixnobex.feature.channel.api2.ChannelInfoListener;
import com.ixnobex.feature.channel.api2.ChannelSdk;
import com.ixnobex.feature.channel.source.ChannelValueStore;
import com.ixnobex.feature.channel.source.ReferrerSource;

import io.github.prototypez.appjoint.AppJoint;

public class ChannelManager implements ChannelSdk {

    private ChannelReader reader;

    private ChannelInfoListener sourceListener;
    private ChannelIdListener referrerCallback;

    public static ChannelManager getInstance() {
        return (ChannelManager) ServiceLocator.get(ChannelSdk.class);
    }

    /**
     * The reader is made on first use, not here: its install settings answer from the activation
     * config, which is set before the activation first uses the channel SDK.
     */
    private synchronized ChannelReader reader() {
        // The method is synchronized so concurrent first calls create only one reader; creating a
        // DefaultInstallInfoReader also starts the Play referrer connection when that source is
        // enabled.
        if (reader == null) {
            reader = AppJoint.service(ChannelReader.class);
            if (reader == null) {
                reader = new DefaultInstallInfoReader();
            }
        }
        return reader;
    }

    @Override
    public String getPub() {
        return reader().getChannel();
    }

    @Override
    public String getSubPub() {
        return reader().getSource();
    }

    @Override
    public String getClickId() {
        return reader().getReferrer();
    }

    @Override
    public void addInfoListener(ChannelInfoListener sourceListener) {
        // Only one listener is kept; a second call replaces the first rather than adding to it.
        this.sourceListener = sourceListener;
    }

    @Override
    public void addIdListener(ChannelIdListener callback) {
        this.referrerCallback = callback;
    }

    @Override
    public void addReferrerListener(ReferrerSource.ReferrerListener listener) {
        reader().setReferrerListener(listener);
    }

    public void saveReferrer(String referrer) {
        // The referrer is stored before notifying, so a listener that reads the store sees the new
        // value.
        ServiceLocator.get(ChannelValueStore.class).setValue(referrer);
        // The field is read into a local once so the null check and the call use the same listener
        // even if it is replaced meanwhile.
        ChannelInfoListener listener = sourceListener;
        if (listener != null) {
            listener.onChannelInfo(referrer);
        }
    }

    public void notifyCallback(String clickId) {
        ChannelIdListener callback = referrerCallback;
        if (callback != null) {
            callback.onChannelId(clickId);
        }
    }
}
