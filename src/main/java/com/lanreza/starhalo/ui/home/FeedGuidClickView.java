/*
 * Shows a full-screen guide overlay that points at an anchor view and removes itself when tapped
 * or when its pulse ends. show() waits for the anchor's layout and skips anchors in the top third
 * of the screen. Otherwise it places the point beside the anchor and adds the overlay to the
 * activity's content view, and that attach starts the pulse in onAttachedToWindow. Tapping the
 * point removes the overlay at once and forwards the click. Tapping elsewhere, or the pulse
 * ending, goes through dismiss(), which fades the overlay out and removes it once.
 */
package com.lanreza.starhalo.ui.home;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.lanreza.starhalo.R;
import com.lanreza.starhalo.utils.AppUtils;
import com.lanreza.starhalo.utils.ScreenUtil;
import com.lanreza.starhalo.utils.SpUtils;

public class FeedGuidClickView extends ConstraintLayout {

    private View vPoint;

    /**
     * The activity's content view, found once in the constructor; the overlay adds itself here and
     * every removal path targets it.
     */
    private ViewGroup parent;
    /**
     * Set by the first dismiss() so later calls return early and the fade runs only once.
     */
    boolean isDismiss;

    public FeedGuidClickView(Context context) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.view_click_guide_feed, this, true);

        Activity activity = AppUtils.findActivity(FeedGuidClickView.this);
        parent = activity.findViewById(android.R.id.content);

        vPoint = findViewById(R.id.vPoint);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void show(View anchor, final OnClickListener listener) {

        // Posted so the anchor has been laid out before its window position and height are read.
        anchor.post(new Runnable() {
            @Override
            public void run() {
                int[] anchorLocation = new int[2];
                anchor.getLocationInWindow(anchorLocation);
                //anchor顶部在屏幕上1/3内时不显示
                if (anchorLocation[1] < ScreenUtil.getScreenHeight(getContext())/3){
                    return;
                }
                int[] parentLocation = new int[2];
                parent.getLocationInWindow(parentLocation);
                LayoutParams vPointParams = (LayoutParams) vPoint.getLayoutParams();
                // Places the point so its right edge meets the anchor's left edge: anchor x 300,
                // parent x 0 and point width 60 give margin 240. This relies on vPoint having a
                // fixed pixel width and height in its layout params.
                int marginLeft = anchorLocation[0] - parentLocation[0] - vPointParams.width;
                vPointParams.leftMargin = marginLeft;
                // Centers the point vertically on the anchor: anchor y 900, parent y 72, anchor
                // height 100 and point height 60 give 828 + 20 = 848.
                vPointParams.topMargin = (int) (anchorLocation[1] - parentLocation[1] + (anchor.getHeight() - vPointParams.height)/2f);
                parent.addView(FeedGuidClickView.this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // Stored only after the overlay is actually added, so a skipped anchor does not
                // mark the guide as shown.
                SpUtils.putBoolean("SHOW_FEED_TO_DETAIL_GUIDE", true);
            }
        });
        // Registered at once rather than in the posted runnable. It removes the overlay without
        // fading and without setting isDismiss, swallows any removal exception, then passes the
        // click to the listener when one is given.
        vPoint.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    parent.removeView(FeedGuidClickView.this);
                }catch (Exception e){

                }
                if(listener != null){
                    listener.onClick(v);
                }
            }
        });
    }

    AnimatorSet animatorSet;

    private void startAnim(){

        animatorSet = new AnimatorSet();

        // Ten keyframes over 6000 ms with a linear interpolator give nine segments of about 667 ms
        // each: four pulses between 0.8 and 1.2, with alpha dipping to 0.7 in step, ending at full
        // size.
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(vPoint, "scaleX", 1f, 0.8f, 1.2f, 0.8f, 1.2f, 0.8f, 1.2f, 0.8f, 1.2f, 1f);
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(vPoint, "scaleY", 1f, 0.8f, 1.2f, 0.8f, 1.2f, 0.8f, 1.2f, 0.8f, 1.2f, 1f);
        ObjectAnimator transparentAnim = ObjectAnimator.ofFloat(vPoint, "alpha", 1f, 0.7f, 1f, 0.7f, 1f, 0.7f, 1f, 0.7f, 1f, 1f);

        animatorSet.playTogether(scaleXAnim, scaleYAnim, transparentAnim);
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.setDuration(6000);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // AnimatorSet.cancel also reaches onAnimationEnd, so detaching from the window
                // leads here and calls dismiss too.
                dismiss();
            }
        });
        animatorSet.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAnim();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        animatorSet.cancel();
    }

    public void dismiss(){
        if(isDismiss){
            return;
        }
        isDismiss = true;
        animate().alpha(0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                parent.removeView(FeedGuidClickView.this);
            }
        }).start();
    }
}
