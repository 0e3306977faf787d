// Stand-in for ShineButton (com.sackcentury.shinebuttonlib): the served 1.0.0 lacks setSrcCheck, which this
// project calls. Only the members this project calls, written from its callers.
package com.sackcentury.shinebuttonlib;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

/** A like button: a tap flips the checked state with a short bounce; the icon is tinted by state. */
public class ShineButton extends AppCompatImageView {
    private boolean isChecked;
    private int btnColor = Color.GRAY;
    private int btnFillColor = 0xFFFF4081;
    private OnCheckedChangeListener listener;

    public interface OnCheckedChangeListener {
        void onCheckedChanged(View view, boolean checked);
    }

    public ShineButton(Context context) {
        this(context, null);
    }

    public ShineButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShineButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setColorFilter(btnColor);
        super.setOnClickListener(v -> setChecked(!isChecked, true));
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setBtnColor(int btnColor) {
        this.btnColor = btnColor;
        setColorFilter(btnColor);
    }

    /** Paints the icon in the checked colour (true) or the normal one (false) without changing the state. */
    public void setSrcCheck(boolean checked) {
        setColorFilter(checked ? btnFillColor : btnColor);
    }

    /** Sets the state without telling the listener. */
    public void setChecked(boolean checked) {
        isChecked = checked;
        setSrcCheck(checked);
    }

    /** Sets the state, bounces when anim and checked, and tells the listener. */
    public void setChecked(boolean checked, boolean anim) {
        setChecked(checked);
        if (anim && checked) {
            ObjectAnimator.ofPropertyValuesHolder(this,
                    PropertyValuesHolder.ofFloat(View.SCALE_X, 0.6f, 1.2f, 1f),
                    PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.6f, 1.2f, 1f))
                    .setDuration(400).start();
        }
        if (listener != null) {
            listener.onCheckedChanged(this, checked);
        }
    }

    public void setOnCheckStateChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }
}
