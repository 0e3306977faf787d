/*
 * A text view that always replaces its background with one fixed gradient drawable, whichever
 * constructor builds it.
 */
package com.lanreza.starhalo.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.lanreza.starhalo.R;

public class GradientSolidTextButton extends AppCompatTextView {
    public GradientSolidTextButton(Context context) {
        super(context);
        init(context, null);
    }

    public GradientSolidTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public GradientSolidTextButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }


    /**
     * This runs after the superclass constructor has applied the layout attributes, so it replaces
     * any background given in XML. The attrs argument is accepted but never read.
     */
    private void init(Context context, AttributeSet attrs) {
      setBackgroundResource(R.drawable.yellow_gradient_corner_btn);
    }


}
