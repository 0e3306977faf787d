/*
 * Native ad base that reuses BaseAd's price and load flow and gives fixed defaults for some
 * NativeAd2 members: always ready, no container of its own, no SDK-triggered show and nothing to
 * delete locally.
 */
package com.elravo.sdk.business.adcore;

import android.view.ViewGroup;

import com.elravo.sdk.business.request.AdnSettings;
import com.elravo.sdk.business.context.AdTask;
import com.elravo.sdk.common.event.EventMarker;

public abstract class NativeVideoAd extends BaseAd implements NativeAd2 {
    public EventMarker videoLifeCallback;

    protected NativeVideoAd(AdnSettings adnInfo, AdTask slotInfo) {
        super(adnInfo, slotInfo);
    }

    public void setVideoLifeCallback(EventMarker videoLifeCallback) {
        this.videoLifeCallback = videoLifeCallback;
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public ViewGroup getAdContainer(boolean highPerformance) {
        // Returns null whatever highPerformance is; subclasses that own a container override this.
        return null;
    }

    @Override
    public void showFromSdk() {
    }

    public void deleteLocal() {
    }
}
