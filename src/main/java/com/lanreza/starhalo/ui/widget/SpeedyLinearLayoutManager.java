/*
 * LinearLayoutManager, built only through the four-argument XML-style constructor, whose smooth
 * scroll runs faster the farther the target is from the first fully visible item.
 */
package com.lanreza.starhalo.ui.widget;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class SpeedyLinearLayoutManager extends LinearLayoutManager {

  public SpeedyLinearLayoutManager(Context context, AttributeSet attrs,
      int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }

  @Override
  public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
    float prevSpeed = 30f;
    // This is milliseconds per inch, so a smaller value scrolls faster. Far targets scroll faster:
    // 60 items from findFirstCompletelyVisibleItemPosition() gives 30 - 60/150*25 = 20.
    float speed = prevSpeed - Math.abs(position - findFirstCompletelyVisibleItemPosition()) / 150f * 25f;
    // Floor of 5 ms per inch, reached at 150 items away; at 300 items the formula would give 30 -
    // 50 = -20 without it.
    if (speed < 5) {
      speed = 5;
    }
    // speed is reassigned above, so a final copy is needed for the anonymous scroller to capture
    // it.
    final float finalSpeed = speed;
    LinearSmoothScroller linearSmoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
      @Override
      public PointF computeScrollVectorForPosition(int targetPosition) {
        return super.computeScrollVectorForPosition(targetPosition);
      }

      @Override
      protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
        // Converts milliseconds per inch to milliseconds per pixel: 20 at 480 dpi gives about
        // 0.042 ms per pixel.
        return finalSpeed / displayMetrics.densityDpi;
      }
    };
    linearSmoothScroller.setTargetPosition(position);
    startSmoothScroll(linearSmoothScroller);
  }
}
