/* Stand-in for the AppLovin SDK (not served by a registry): the members the ad adapters call. */
package com.applovin.adview;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;

/** A banner view: loadNextAd fills it with the plain ad's text; a tap reports a click. */
public class AppLovinAdView extends FrameLayout {
    private final AppLovinSdk sdk;
    private final String zoneId;
    private AppLovinAdLoadListener loadListener;
    private AppLovinAdDisplayListener displayListener;
    private AppLovinAdClickListener clickListener;
    private AppLovinAd current;

    /**
     * The size is ignored here, so the view is laid out by its parent like any FrameLayout, while
     * the real view takes its size from it.
     */
    public AppLovinAdView(AppLovinSdk sdk, AppLovinAdSize size, String zoneId, Context context) {
        super(context);
        this.sdk = sdk;
        this.zoneId = zoneId;
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (current != null && clickListener != null) {
                    clickListener.adClicked(current);
                }
            }
        });
    }

    public void setAdLoadListener(AppLovinAdLoadListener listener) {
        loadListener = listener;
    }

    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
        displayListener = listener;
    }

    public void setAdClickListener(AppLovinAdClickListener listener) {
        clickListener = listener;
    }

    public void loadNextAd() {
        sdk.getAdService().loadNextAdForZoneId(zoneId, new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd ad) {
                current = ad;
                removeAllViews();
                TextView text = new TextView(getContext());
                text.setText("Ad: " + zoneId);
                addView(text);
                if (loadListener != null) {
                    loadListener.adReceived(ad);
                }
                if (displayListener != null) {
                    displayListener.adDisplayed(ad);
                }
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                if (loadListener != null) {
                    loadListener.failedToReceiveAd(errorCode);
                }
            }
        });
    }

    public void destroy() {
        current = null;
        removeAllViews();
    }
}
