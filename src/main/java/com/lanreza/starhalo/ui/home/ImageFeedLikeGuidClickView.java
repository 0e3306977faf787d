/*
 * Shows a full-screen guide overlay over an image feed item, where an image repeatedly moves
 * toward the item's center and a point pulses there. show() waits for layout, skips anchors
 * outside the visible area, centers the point on the anchor, adds the overlay to the activity's
 * content view and reports the guide as shown. Attaching starts the image's endless back-and-forth
 * movement. Whenever its X offset drops below a threshold while no pulse runs, it starts a point
 * pulse. Because the movement repeats forever, the overlay stays until it is tapped, dismissed or
 * detached.
 */
package com.lanreza.starhalo.ui.home;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.lanreza.starhalo.R;
import com.lanreza.starhalo.entity.VideoEntity;
import com.lanreza.starhalo.utils.AppUtils;
import com.lanreza.starhalo.utils.ScreenUtil;

public class ImageFeedLikeGuidClickView extends ConstraintLayout {

    private View vPoint;

    private ViewGroup parent;
    private ImageView imageView;
    boolean isDismiss;
    /**
     * Holds the current point pulse; each startPointAnim call replaces it.
     */
    private ValueAnimator pointAnim;
    /**
     * True while a point pulse runs; the image's update listener checks it so pulses never
     * overlap.
     */
    private boolean isPointAnimStart;

    public ImageFeedLikeGuidClickView(Context context) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.view_click_guide_image_feed, this, true);

        Activity activity = AppUtils.findActivity(ImageFeedLikeGuidClickView.this);
        parent = activity.findViewById(android.R.id.content);

        vPoint = findViewById(R.id.vPoint);

        // The point stays invisible until the first pulse makes it opaque.
        vPoint.setAlpha(0);

        imageView = findViewById(R.id.imageView);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void show(final View anchor, final VideoEntity videoEntity, final String source, final OnClickListener listener) {

        anchor.post(new Runnable() {
            @Override
            public void run() {
                int[] anchorLocation = new int[2];
                anchor.getLocationInWindow(anchorLocation);
                //anchor不在可视区隐藏
                if ((anchorLocation[0] < 0 || anchorLocation[1] < 1 || anchorLocation[0] > ScreenUtil.getScreenWidth(anchor.getContext()))){
                    return;
                }
                int[] parentLocation = new int[2];
                parent.getLocationInWindow(parentLocation);
                //center点position
                int centerX = anchorLocation[0] - parentLocation[0] + anchor.getMeasuredWidth()/2;
                int centerY = anchorLocation[1] - parentLocation[1] + anchor.getMeasuredHeight()/2;

                //移动到center点上
                LayoutParams vPointParams = (LayoutParams) vPoint.getLayoutParams();
                vPointParams.leftMargin = centerX - vPointParams.width/2;
                vPointParams.topMargin = centerY - vPointParams.height/2;

                parent.addView(ImageFeedLikeGuidClickView.this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                FeedReporter feedReporter = new FeedReporter();
                // Reported only after the overlay is added, with empty values for the last two
                // fields.
                feedReporter.reportImgListGuideShow(videoEntity,source, "", "");
            }
        });
        // Removes the overlay at once, without the fade and without setting isDismiss, swallows
        // any removal exception, then forwards the click.
        vPoint.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    parent.removeView(ImageFeedLikeGuidClickView.this);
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

        // The image starts 25 dp right of and 38 dp below its rest spot.
        final float offsetX = ScreenUtil.dpToPx(getContext(), 25f);
        final float offsetY = ScreenUtil.dpToPx(getContext(), 38f);
        imageView.setTranslationX(offsetX);
        imageView.setTranslationY(offsetY);
        // Keyframes run offset to 0 to 20% of offset over 1000 ms and reverse on every repeat, so
        // the image sweeps in, passes 0 and sweeps back out without end. The accelerate
        // interpolator set on the AnimatorSet applies to both axes.
        ObjectAnimator translationXAnim = ObjectAnimator.ofFloat(imageView, "translationX", offsetX, 0f, offsetX * 0.2f);
        ObjectAnimator translationYAnim = ObjectAnimator.ofFloat(imageView, "translationY", offsetY, 0f, offsetY * 0.2f);
        translationXAnim.setRepeatMode(ObjectAnimator.REVERSE);
        translationYAnim.setRepeatMode(ObjectAnimator.REVERSE);
        translationXAnim.setDuration(1000);
        translationYAnim.setDuration(1000);
        translationXAnim.setRepeatCount(ObjectAnimator.INFINITE);
        translationYAnim.setRepeatCount(ObjectAnimator.INFINITE);
        translationXAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatedValue = (float)animation.getAnimatedValue();
                // Only X drives the pulse. With offsetX at 50 px (25 dp at density 2) the
                // threshold is 10 px, which is crossed as the image nears its rest spot.
                if (!isPointAnimStart && animatedValue < offsetX * 0.2f){
                    startPointAnim();
                }
            }
        });

        animatorSet = new AnimatorSet();
        animatorSet.playTogether(translationXAnim, translationYAnim);
        animatorSet.setInterpolator(new AccelerateInterpolator());
        // No end listener is set, since the infinite repeats never finish on their own.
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
        // Guarded by isDismiss so the fade-out and removal run once; the point's own click path
        // bypasses this.
        if(isDismiss){
            return;
        }
        isDismiss = true;
        animate().alpha(0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                parent.removeView(ImageFeedLikeGuidClickView.this);
            }
        }).start();
    }

    private void startPointAnim() {
        if (isPointAnimStart) {
            return;
        }
        // Stops any earlier pulse before a new one replaces it.
        if (pointAnim != null){
            pointAnim.cancel();
        }
        vPoint.setAlpha(1.0f);
        vPoint.setScaleX(0.75f);
        vPoint.setScaleY(0.75f);
        // Scales 0.75 to 1 to 0.75 over 400 ms and repeats once in reverse, so one pulse lasts 800
        // ms.
        pointAnim = ValueAnimator.ofFloat(0.75f, 1.0f, 0.75f);
        pointAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                float value = (float) animator.getAnimatedValue();
                vPoint.setScaleX(value);
                vPoint.setScaleY(value);
            }
        });
        pointAnim.setDuration(400);
        pointAnim.setRepeatCount(1);
        pointAnim.setRepeatMode(ValueAnimator.REVERSE);
        pointAnim.start();
        // When the pulse ends, the point fades to 0 while shrinking to 0.4 over 500 ms, and the
        // flag clears so a later update below the threshold can start another pulse.
        pointAnim.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                vPoint.animate()
                        .alpha(0)
                        .scaleX(0.4f)
                        .scaleY(0.4f)
                        .setDuration(500).start();
                isPointAnimStart = false;
            }
        });
        // Set after start so the image's update listener cannot begin a second pulse while this
        // one runs.
        isPointAnimStart = true;
    }
}
