/*
 * Image view that, five seconds after postShareAnim is called, pulses its scale and alpha for four
 * seconds and swaps its image to icon_play_whatsapp. The first drawable it replaces is kept, so
 * reset can cancel the pending or running animation and put that image back. Detaching from the
 * window cancels the same work without restoring the image.
 */
package com.lanreza.starhalo.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import androidx.appcompat.widget.AppCompatImageView;

import com.lanreza.starhalo.R;

public class ShareImageView extends AppCompatImageView {

  private ShareAnimRunnable animRunnable;
  private AnimatorSet animatorSet;
  private Drawable drawable;

  public ShareImageView(Context context) {
    super(context);
  }

  public ShareImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ShareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public void postShareAnim() {
    if (animRunnable == null) {
      animRunnable = new ShareAnimRunnable();
    }
    // Removing first keeps at most one pending run, so repeated calls restart the five-second
    // delay instead of stacking.
    removeCallbacks(animRunnable);
    postDelayed(animRunnable, 5000);
  }

  public void reset() {
    clearShareAnim();
    if (drawable != null) {
      setImageDrawable(drawable);
      drawable = null;
    }
  }

  private void clearShareAnim() {
    if (animRunnable != null) {
      removeCallbacks(animRunnable);
    }
    if (animatorSet != null) {
      animatorSet.cancel();
    }
  }

  /**
   * ObjectAnimator drives the "scale" property by calling this public setter, so renaming it would
   * break the animation.
   */
  public void setScale(float scale) {
    setScaleX(scale);
    setScaleY(scale);
  }

  private class ShareAnimRunnable implements Runnable {

    @Override
    public void run() {
      animatorSet = new AnimatorSet();
      // Ten keyframes over 4000 ms give nine linear segments of about 444 ms each, alternating
      // between 0.85 and 1.2 before settling at 1.
      ObjectAnimator scaleAnim = ObjectAnimator.ofFloat(ShareImageView.this, "scale",
          new float[]{1F, 0.85F, 1.2F, 0.85F, 1.2F, 0.85F, 1.2F, 0.85F, 1.2F, 1F});

      ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(ShareImageView.this, "alpha",
          new float[]{1F, 0.7F, 1F, 0.7F, 1F, 0.7F, 1F, 0.7F, 1F, 1F});

      animatorSet.playTogether(scaleAnim, alphaAnim);
      animatorSet.setInterpolator(new LinearInterpolator());
      animatorSet.setDuration(4000);
      animatorSet.start();
      // Saved only while empty, so a repeat run does not overwrite the original image with the
      // share icon.
      if (drawable == null) {
        drawable = getDrawable();
      }
      animatorSet.addListener(new AnimatorListenerAdapter() {

        @Override
        public void onAnimationCancel(Animator animation) {
          super.onAnimationCancel(animation);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
          super.onAnimationEnd(animation);
        }
      });
      setImageResource(R.drawable.icon_play_whatsapp);
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    clearShareAnim();
  }
}
