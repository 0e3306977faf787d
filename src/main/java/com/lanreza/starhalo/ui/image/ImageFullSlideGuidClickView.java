/*
 * A full-screen guide overlay that adds itself over the activity's content frame and repeatedly
 * slides a finger image to the left. It fades out and removes itself on the first touch or click,
 * or once the animation's repeats end. The isDismiss flag makes sure the fade and removal run
 * once, even though several paths call dismiss(). Detaching the view cancels the finger animator,
 * so it stops driving a view that is no longer on screen.
 */
package com.lanreza.starhalo.ui.image;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import androidx.constraintlayout.widget.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanreza.starhalo.R;
import com.lanreza.starhalo.utils.AppUtils;

public class ImageFullSlideGuidClickView extends ConstraintLayout {
    private ViewGroup parent;
    private ImageView ivFinger;
    private TextView tvGuideText;
    private ImageView imageView;
    private float translationX;

    public ImageFullSlideGuidClickView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_image_detail_guide, this, true);

        // parent is the activity's content frame, found from this view's activity, and is also the
        // container that dismiss() later removes the overlay from.
        parent = AppUtils.findActivity(this).findViewById(android.R.id.content);
        ivFinger = findViewById(R.id.ivFinger);
        imageView = findViewById(R.id.imageView);
        tvGuideText = findViewById(R.id.tvGuideText);

        this.setOnClickListener(v -> {
            dismiss();
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch event, including the first ACTION_DOWN, starts the dismissal. The click that
        // super may then fire calls dismiss() again, which the isDismiss guard turns into a no-op.
        dismiss();
        return super.onTouchEvent(event);
    }

    public void show() {
        show(null);
    }

    public void show(String guideText) {
        // When called through show() with null, the guide text view is left empty.
        tvGuideText.setText(guideText);
        // MATCH_PARENT for both width and height, so the overlay covers the whole content area.
        parent.addView(this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The finger slides left by the image height once the layout is measured
        imageView.post(() -> {
            translationX = -imageView.getHeight();
            startAnim();
        });

    }

    ObjectAnimator objectAnimator;

    private void startAnim() {
        // The finger moves from 0 to the negative image height, so a 120 px tall image gives a
        // slide from 0 to -120 px.
        objectAnimator = ObjectAnimator.ofFloat(ivFinger, "translationX", 0, translationX);
        objectAnimator.setInterpolator(new DecelerateInterpolator());
        objectAnimator.setDuration(1000);
        objectAnimator.setRepeatMode(ValueAnimator.RESTART);
        // A repeat count of 4 means 5 passes of 1000 ms each, about 5 s in total, and each pass
        // jumps back to 0 because of RESTART.
        objectAnimator.setRepeatCount(4);
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // This runs after the last repeat, and also after cancel() in
                // onDetachedFromWindow, because a cancelled ObjectAnimator still reports its end.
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
        // objectAnimator is still null if the view detaches before the posted startAnim() has run.
        if(objectAnimator != null) {
            objectAnimator.cancel();
        }
    }

    boolean isDismiss;
    public void dismiss(){
        // The first caller wins, and later touches, clicks or the animation end do nothing.
        if(isDismiss) return;
        isDismiss = true;

        // The fade starts from the current alpha, and the view is taken out of parent only when
        // the fade has finished.
        animate().alpha(0f).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                parent.removeView(ImageFullSlideGuidClickView.this);
            }
        }).start();
    }
}
