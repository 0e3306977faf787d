/*
 * Radio button whose checked state is never changed by a tap.
 */
package com.lanreza.starhalo.ui.home.nearby.post.attach;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

public class PollRadioButton extends AppCompatRadioButton {

    public PollRadioButton(Context context) {
        super(context);
    }

    public PollRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PollRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Only delegates, so taps still reach the click listener.
     */
    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * CompoundButton.performClick calls toggle, so with this empty the checked state changes only
     * through setChecked.
     */
    @Override
    public void toggle() {
        // do nothing
    }
}
