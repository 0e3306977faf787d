/*
 * Adapter over a NativeAd2 that delegates readiness, view registration, media, icon and AdChoices
 * views, and destruction. AdViewController calls registerViews and unregisterView around its
 * visibility polling. The container views pass their child views in through the set* methods.
 * registerViews sets the registered flag, and updateObstructions clears it once the obstruction
 * calculation returns true.
 */
package com.elravo.sdk.business.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.elravo.sdk.business.adcore.NativeAd2;
import com.elravo.sdk.business.ad.AdProduct;
import com.elravo.sdk.business.context.AdTask;
import com.elravo.sdk.common.event.EventMarker;

public class NativeAdAdapter extends BaseAdAdapter {
    protected EventMarker viewBinder;
    protected boolean registered = false;
    protected NativeAd2 nativeAd;

    public NativeAdAdapter(AdProduct adProduct, NativeAd2 nativeAd2, AdTask adTask) {
        super(adProduct, adTask);
        this.nativeAd = nativeAd2;
    }

    public final boolean isNativeReady() {
        return nativeAd.isReady();
    }

    public final void registerViews(ViewGroup viewGroup, View... viewArr) {
        registered = true;
        nativeAd.registerViewForInteraction(viewGroup, viewArr);
    }

    /**
     * Supplies no container at this level.
     */
    public ViewGroup getAdContainer() {
        return null;
    }

    /**
     * Hides the given container. This class always returns false.
     */
    public boolean hideContainer(ViewGroup viewGroup) {
        if (viewGroup != null) {
            viewGroup.setVisibility(View.GONE);
        }
        return false;
    }

    public final View getAdChoicesView() {
        return nativeAd.getAdChoicesView();
    }

    public final View getMediaView() {
        return nativeAd.getMediaView();
    }

    public final View getAdIconView() {
        return nativeAd.getAdIconView();
    }

    public final void setMediaView(View view) {
        nativeAd.setNativeAdToMediaView(view);
    }

    public final void setAdIconView(View view) {
        nativeAd.setNativeAdToAdIconView(view);
    }

    public final void setAdChoicesView(View view) {
        nativeAd.setNativeAdToChoiceView(view);
    }

    public final void destroyMediaView(View view) {
        nativeAd.destroyMediaView(view);
    }

    public final void destroyAdIconView(View view) {
        nativeAd.destroyAdIconView(view);
    }

    public final void unregisterView() {
        nativeAd.unregister();
    }

    /**
     * Runs the obstruction calculation only while registered. Once it returns true, later calls do
     * nothing until registerViews runs again.
     */
    public final void updateObstructions(View view) {
        if (registered) {
            registered = !nativeAd.calculateFriendlyObstructions(view);
        }
    }

    @Override
    public final void destroy() {
        nativeAd.destroy();
    }

    /**
     * Calls onClose only, unlike BaseAdAdapter.notifyClose, which also reports ad_close.
     */
    public final void dispatchClose() {
        if (listener != null) {
            listener.onClose();
        }
    }

}
