/*
 * Shows a one-time full-screen overlay with an animated rotation hint on top of the activity's
 * content view, and offers static checks for whether to show it and how a rotation was triggered.
 * shouldShowGuide requires a preference plus device rotation support; show clears that preference,
 * so the guide appears only once.
 */
package com.lanreza.starhalo.ui.home;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;
import com.ixnobex.library.base.imageloader.ImageLoaderHolder;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.helper.OrientationHelper;
import com.lanreza.starhalo.utils.SpUtils;

public class FullScreenGuide {
    private Activity activity;
    private View guideView;

    /**
     * True only while the preference is unset or true and the device has auto-rotate enabled and
     * an orientation sensor.
     */
    public static boolean shouldShowGuide(Context context) {
        return SpUtils.getBoolean("SHOW_FULL_SCREEN_GUIDE", true)
                && OrientationHelper.isAutoRotateEnabled(context)
                && OrientationHelper.hasOrientationSensor(context);
    }

    /**
     * Missing arguments and a missing key both count as "clickbtn".
     */
    public static String getRotateType(Bundle args) {
        if (args == null) {
            return "clickbtn";
        }
        return args.getString("screen_rotate_type", "clickbtn");
    }

    public static boolean isClickRotate(Bundle args) {
        return "clickbtn".equals(getRotateType(args));
    }

    public FullScreenGuide(Activity activity) {
        this.activity = activity;
    }

    public void show(final View.OnClickListener onGuideClicked) {
        SpUtils.putBoolean("SHOW_FULL_SCREEN_GUIDE", false);
        final ViewGroup parent = activity.findViewById(android.R.id.content);
        // Inflated with attachToRoot false so the layout params come from the parent, then added
        // explicitly at full size.
        guideView = LayoutInflater.from(activity).inflate(R.layout.view_full_screen_guide,
                parent,
                false);
        parent.addView(guideView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ImageView imageView = guideView.findViewById(R.id.imageView);
        RequestOptions options = new RequestOptions();
        ImageLoaderHolder.getInstance()
                .getImageLoader()
                .display(activity,
                        imageView,
                        "file:///android_asset/full_screen_rotate.gif",
                        options);

        // A tap runs the caller's listener first, then removes the overlay.
        guideView.setOnClickListener(v -> {
            onGuideClicked.onClick(v);
            parent.removeView(guideView);
        });

    }

    public void dismiss() {
        // Does nothing if show was never called.
        if (guideView == null) {
            return;
        }
        ViewGroup parent = activity.findViewById(android.R.id.content);
        parent.removeView(guideView);
    }
}
