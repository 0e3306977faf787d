/*
 * Adds a full-screen overlay to the activity's content view, animates the finger image repeatedly,
 * then fades out and removes itself. show starts the flow. The animation's end, a click or any
 * touch calls dismiss, and the isDismiss flag limits that to a single fade-and-remove.
 */
package com.lanreza.starhalo.ui.moment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import androidx.constraintlayout.widget.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.lanreza.starhalo.R;
import com.lanreza.starhalo.utils.AppUtils;

public class MomentGuidClickView extends ConstraintLayout {

    private ImageView ivFinger;
    private ImageView imageView;

    private ViewGroup parent;
    private float translationY;
    ObjectAnimator objectAnimator;
    boolean isDismiss;

    public MomentGuidClickView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_moment_detail_guide, this, true);
        // Looked up once, so show and dismiss add and remove the overlay against this same parent.
        parent = AppUtils.findActivity(this).findViewById(android.R.id.content);
        ivFinger = findViewById(R.id.ivFinger);
        imageView = findViewById(R.id.imageView);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The first touch dismisses; the click that may follow calls dismiss again, which the
        // isDismiss flag turns into a no-op.
        dismiss();
        return super.onTouchEvent(event);
    }

    public void show() {
        parent.addView(this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        imageView.post(new Runnable() {
            @Override
            public void run() {
                // Run after layout via post, because heights are zero before that. getHeight
                // returns an int, so a finger height of 81 gives 40; with an imageView height of
                // 200 the finger travels to -160, that is 160 px up.
                translationY = ivFinger.getHeight() / 2 - imageView.getHeight();
                startAnim();
            }
        });

    }

    private void startAnim() {
        objectAnimator = ObjectAnimator.ofFloat(ivFinger, "translationY", 0, translationY);
        objectAnimator.setInterpolator(new DecelerateInterpolator());
        objectAnimator.setDuration(1000);
        objectAnimator.setRepeatMode(ValueAnimator.RESTART);
        // A repeat count of 4 means five runs of 1000 ms, so the guide dismisses itself about five
        // seconds after it starts.
        objectAnimator.setRepeatCount(4);
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                dismiss();
            }
        });
        objectAnimator.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // cancel also delivers onAnimationEnd, so detaching mid-animation calls dismiss unless it
        // has already run.
        if (objectAnimator != null) {
            objectAnimator.cancel();
        }
    }

    public void dismiss() {
        if (isDismiss) {
            return;
        }
        isDismiss = true;
        animate().alpha(0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                parent.removeView(MomentGuidClickView.this);
            }
        }).start();
    }

}
