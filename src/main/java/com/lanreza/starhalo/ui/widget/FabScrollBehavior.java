/*
 * A CoordinatorLayout behavior for a floating action button that slides the button down out of
 * view while content scrolls down and brings it back when content scrolls up. It accepts only
 * vertical nested scrolls and reacts to the consumed vertical distance. hideFab and reset are
 * static so other code can run the same animations.
 */
package com.lanreza.starhalo.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class FabScrollBehavior extends FloatingActionButton.Behavior {

    public FabScrollBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View directTargetChild, View target, int nestedScrollAxes) {
        // 2 is the vertical scroll axis flag, so a scroll reporting both axes (3) or only the
        // horizontal one (1) is not tracked.
        return nestedScrollAxes == 2;
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);

        // Only the sign of the consumed distance matters; zero leaves the button where it is.
        if (dyConsumed > 0) {
            hideFab(child);
        } else if (dyConsumed < 0) {
            reset(child);
        }
    }

    public static void hideFab(FloatingActionButton button) {
        // The button moves down by its own height plus its bottom margin; for example, a 56 px
        // button with a 16 px margin moves 72 px.
        int deltaBottom = ((CoordinatorLayout.LayoutParams) button.getLayoutParams()).bottomMargin;
        button.animate()
                .translationY(button.getHeight() + deltaBottom)
                .setInterpolator(new LinearInterpolator())
                .start();
    }

    /** Brings the button back to its place (translation 0). */
    public static void reset(FloatingActionButton child) {
        child.animate()
                .translationY(0)
                .setInterpolator(new LinearInterpolator())
                .start();
    }
}
