/*
 * A text view that builds its own two-state gradient background from custom layout attributes,
 * using built-in defaults for any attribute that is not set. The constructors all end in init,
 * which reads the attributes once. It then wraps two gradient-border drawables in a state list,
 * one for pressed and one for every other state. Nothing is re-read later, so changing the
 * attributes requires a new instance.
 */
package com.lanreza.starhalo.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.ixnobex.library.base.widget.GradientBorderDrawable;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.utils.ScreenUtil;

public class GradientTextButton extends AppCompatTextView {
    public GradientTextButton(Context context) {
        super(context);
        init(context, null);
    }

    public GradientTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public GradientTextButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }


    private void init(Context context, AttributeSet attrs) {
        // The single-argument constructor passes null attrs, so layout values are absent and each
        // read below falls back to its default unless the theme supplies one.
        TypedArray ta = this.getContext().obtainStyledAttributes(attrs, R.styleable.GradientTextButton);
        int colorStartDefault = Color.parseColor("#FF9B00");
        int colorStart = ta.getColor(R.styleable.GradientTextButton_gtbGradientStart, colorStartDefault);
        int colorEndDefualt = Color.parseColor("#FFD600");
        int colorEnd = ta.getColor(R.styleable.GradientTextButton_gtbGradientEnd, colorEndDefualt);
        int colorDefault = Color.TRANSPARENT;
        // stroke color of the normal (not pressed) state
        int radius = ta.getColor(R.styleable.GradientTextButton_gtbCornerRadius, colorDefault);
        // Default frame colour is the default start colour with a low alpha byte, so the frame is
        // a faint version of the gradient's first colour.
        int strokeColorDefault = Color.parseColor("#20FF9B00");
        int strokeColor = ta.getColor(R.styleable.GradientTextButton_gtbFrameColor, strokeColorDefault);
        // The default is converted from dp to pixels to match getDimension, which returns pixels
        // as a float; the cast to int drops the fraction.
        int strokeWidthDef = ScreenUtil.dpToPx(context, 1.5f);
        int strokeWidth = (int) ta.getDimension(R.styleable.GradientTextButton_gtbEdgeWidth, strokeWidthDef);
        // Must come after the last read, because a recycled TypedArray can no longer be queried.
        ta.recycle();


        // On API 16 and below this block is skipped and the view keeps whatever background the
        // superclass applied.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            StateListDrawable bg = new StateListDrawable();
            // A StateListDrawable uses the first entry whose states match. The pressed entry must
            // therefore be added before the empty-state entry, which matches every state and would
            // otherwise hide it.
            bg.addState(new int[]{android.R.attr.state_pressed},
                    new GradientBorderDrawable(colorStart, colorEnd, strokeWidth, strokeColor));
            // The normal state passes radius in the argument position where the pressed state
            // passes strokeColor.
            bg.addState(new int[]{}, new GradientBorderDrawable(colorStart, colorEnd, strokeWidth, radius));
            setBackgroundDrawable(bg);
        }

    }

}
