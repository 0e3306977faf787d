/*
 * A full-screen guide overlay that animates a finger image sliding horizontally or vertically,
 * then fades out and removes itself from the activity's content view. show adds the overlay, waits
 * for layout so the images have sizes, computes the slide distance and starts the animation. When
 * the animation ends, or on a click or touch, dismiss fades the overlay and detaches it. The
 * isDismiss flag lets dismissal run only once per instance.
 */
package com.lanreza.starhalo.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.lanreza.starhalo.R;
import com.lanreza.starhalo.utils.AppUtils;

/**
 * 侧滑引导
 */
public class FingerSlideGuidView extends ConstraintLayout {

    /**
     * Selects both the layout inflated and the axis animated; any value other than
     * DIRECTION_HORIZONTAL is treated as vertical.
     */
    public static final int DIRECTION_VERTICAL = 0;
    public static final int DIRECTION_HORIZONTAL = 1;

    private int direction;


    private ImageView ivFinger;
    private ImageView imageView;
    private TextView tvGuideText;
    private ViewGroup parent;
    private float offsetTranslation;
    ObjectAnimator objectAnimator;
    boolean isDismiss;


    public FingerSlideGuidView(Context context, int direction) {
        super(context);
        this.direction = direction;
        LayoutInflater.from(context).inflate(direction == DIRECTION_HORIZONTAL ?
                R.layout.view_finger_slide_horizontal_guide :
                R.layout.view_finger_silde_vertical_guide, this, true);
        // Looked up once here; show adds the overlay to this container and dismiss removes it from
        // the same one.
        parent = AppUtils.findActivity(FingerSlideGuidView.this).findViewById(android.R.id.content);
        ivFinger = findViewById(R.id.ivFinger);
        imageView = findViewById(R.id.imageView);
        tvGuideText = findViewById(R.id.tvGuideText);
        setOnClickListener(view -> dismiss());
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch starts dismissal, and the superclass still handles the event so the click
        // listener can fire too, which isDismiss makes harmless.
        dismiss();
        return super.onTouchEvent(event);
    }

    public void show(){
        show(null);
    }

    public void show(String text) {
        // A null text, as passed by show(), leaves the guide text empty.
        tvGuideText.setText(text);
        // MATCH_PARENT for both sides, so the overlay covers the content.
        parent.addView(FingerSlideGuidView.this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Posted so the images have been laid out and report real heights before the distance is
        // computed.
        imageView.post(() -> {
            // Horizontal slides move by minus the image height; vertical ones move by half the
            // finger height minus the image height, so an image of 300 px and a finger of 100 px
            // give -250 px.
            offsetTranslation = DIRECTION_HORIZONTAL == direction ? -imageView.getHeight()
                    : ivFinger.getHeight() / 2 - imageView.getHeight();
            startAnim();
        });
    }

    private void startAnim() {
        objectAnimator = getTranslationAnim();
        objectAnimator.setInterpolator(new DecelerateInterpolator());
        objectAnimator.setDuration(1000);
        objectAnimator.setRepeatMode(ObjectAnimator.RESTART);
        // A repeat count of 4 means five runs of 1000 ms, about five seconds, before
        // onAnimationEnd dismisses the overlay. That callback also runs when the animator is
        // cancelled on detach, and dismiss then returns early if it is already dismissing.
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


    private ObjectAnimator getTranslationAnim() {
        return ObjectAnimator.ofFloat(ivFinger, direction == DIRECTION_HORIZONTAL ? "translationX" : "translationY", 0, offsetTranslation);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Null until show's posted runnable has run, so detaching earlier skips the cancel.
        if (objectAnimator != null) {
            objectAnimator.cancel();
        }

    }

    public void dismiss() {
        // Guards against repeated calls from touch, click and the animation ending; the view
        // leaves its parent only after the fade finishes.
        if (isDismiss) return;
        isDismiss = true;
        animate().alpha(0f).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                parent.removeView(FingerSlideGuidView.this);
            }
        }).start();
    }
}
