/* Stand-in for the AdColony SDK (not served by a registry): the members the ad adapters call. */
package com.adcolony.sdk;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/** A filled banner view with the plain ad's text; a tap reports a click. */
public class AdColonyAdView extends FrameLayout {
    private boolean destroyed;

    AdColonyAdView(Context context, String zoneId, final AdColonyAdViewListener listener) {
        super(context);
        TextView text = new TextView(context);
        text.setText("Ad: " + zoneId);
        addView(text);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!destroyed) {
                    listener.onClicked(AdColonyAdView.this);
                }
            }
        });
    }

    public boolean destroy() {
        destroyed = true;
        removeAllViews();
        return true;
    }
}
