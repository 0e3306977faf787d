/*
 * Base for one ad creative. It holds the parsed UcAdData, the adapter slot the ad serves, a ready
 * flag and a listener for click, close and show callbacks, and subclasses supply the UcAdInfo.
 * setAdData must be called before setSlot or getAdId, because both read or write fields of adData.
 */
package com.elravo.adn.ucads;

import com.elravo.sdk.business.adapter.BaseAdAdapter;

public abstract class AbstractUcAd {
    protected UcAdData adData;
    protected boolean ready;
    protected BaseAdAdapter slot;
    protected AdListener2 listener;

    public final UcAdData getAdData() {
        return this.adData;
    }

    public final String getAdId() {
        return this.adData.adId;
    }

    /**
     * Copies the slot's instance id and its product's expire time into adData, replacing any
     * earlier values.
     */
    public final void setSlot(BaseAdAdapter slot) {
        this.slot = slot;
        this.adData.adId = slot.getInstanceId();
        this.adData.expireTime = slot.getAdProduct().getExpireTime();
    }

    public final BaseAdAdapter getSlot() {
        return this.slot;
    }

    public final void setAdData(UcAdData data) {
        this.adData = data;
    }

    public final void setListener(AdListener2 listener) {
        this.listener = listener;
    }

    public abstract UcAdInfo getAdInfo();

    public final boolean isReady() {
        return this.ready;
    }

    public final void setReady(boolean ready) {
        this.ready = ready;
    }

    public interface AdListener2 {
        void onAdClick(AbstractUcAd ad);

        void onAdClose(AbstractUcAd ad);

        void onAdShow(AbstractUcAd ad);
    }
}
