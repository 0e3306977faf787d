/* Stand-in for the Google Mobile Ads SDK (not served as a plain library here): the screen a full-screen ad is shown on. */
package com.google.android.gms.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Shows one plain full-screen ad (its ad unit) with a Close button; closing reports the ad closed. */
public class AdActivity extends Activity {
    /** The ad on screen: reported opened when shown and closed when this screen goes away. */
    static AdListener showing;
    private AdListener listener;

    /** The intent that shows an ad of adUnitId, reporting to listener. */
    public static Intent intent(Context context, String adUnitId, AdListener listener) {
        showing = listener;
        return new Intent(context, AdActivity.class).putExtra("adUnitId", adUnitId)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listener = showing;
        showing = null;
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setGravity(Gravity.CENTER);
        page.setBackgroundColor(Color.rgb(33, 33, 33));
        TextView title = new TextView(this);
        title.setText("Test Ad");
        title.setTextSize(28);
        title.setTextColor(Color.WHITE);
        page.addView(title);
        TextView unit = new TextView(this);
        unit.setText("A plain interstitial for " + getIntent().getStringExtra("adUnitId"));
        unit.setTextColor(Color.LTGRAY);
        page.addView(unit);
        TextView close = new TextView(this);
        close.setText("Close");
        close.setTextSize(20);
        close.setTextColor(Color.WHITE);
        close.setPadding(40, 40, 40, 40);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        page.addView(close);
        setContentView(page);
        if (listener != null) {
            listener.onAdOpened();
            listener.onAdImpression();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (listener != null) {
            listener.onAdClosed();
            listener = null;
        }
    }
}
