/*
 * Contract for a native ad rendered by the caller. It registers a container and its clickable
 * views, supplies or binds the icon, AdChoices and media views, destroys the icon and media views,
 * reports readiness, and unregisters or destroys the ad.
 */
package com.elravo.sdk.business.adcore;

import android.view.View;
import android.view.ViewGroup;

public interface NativeAd2 {

    void registerViewForInteraction(ViewGroup adContainer, View... clickView);


    View getAdIconView();

    void setNativeAdToAdIconView(View adIconView);
    void destroyAdIconView(View adIconView);

    View getAdChoicesView();

    void setNativeAdToChoiceView(View adChoicesView);

    ViewGroup getAdContainer(boolean highPerformance);

    View getMediaView();

    void setNativeAdToMediaView(View mediaView);
    void destroyMediaView(View mediaView);

    boolean isReady();

    boolean calculateFriendlyObstructions(View nativeAdContainer);

    void unregister();

    void destroy();
    void showFromSdk();
}
