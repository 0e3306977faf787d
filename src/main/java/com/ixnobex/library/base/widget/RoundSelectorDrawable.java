/*
 * Selector that shows a filled gradient border when pressed and an unfilled one otherwise; the
 * empty state set, added last, matches every other state.
 */
package com.ixnobex.library.base.widget;

import android.graphics.drawable.StateListDrawable;

public class RoundSelectorDrawable extends StateListDrawable {

    public RoundSelectorDrawable(int startColor, int endColor, int strokeWidth, int fillColor) {
        addState(new int[]{android.R.attr.state_pressed}, new GradientBorderDrawable(startColor, endColor, strokeWidth, fillColor));
        addState(new int[]{}, new GradientBorderDrawable(startColor, endColor, strokeWidth));
    }
}
