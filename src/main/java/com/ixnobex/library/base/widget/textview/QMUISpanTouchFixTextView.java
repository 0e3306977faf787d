package com.ixnobex.library.base.widget.textview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatTextView;

import com.ixnobex.library.base.widget.textview.link.SpanLinkMovementMethod;

/**
 * A TextView whose clickable spans take a touch only when it lands on them; any other touch acts
 * as a touch of the view (its own click listener, or the parent's when forced to the parent).
 */
public class QMUISpanTouchFixTextView extends AppCompatTextView implements TouchSpanHitView {

    private boolean touchSpanHit;
    private boolean needForceEventToParent;

    public QMUISpanTouchFixTextView(Context context) {
        super(context);
    }

    public QMUISpanTouchFixTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QMUISpanTouchFixTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Lets the spans of the text take touches. */
    public void setMovementMethodDefault() {
        setMovementMethod(SpanLinkMovementMethod.getSharedInstance());
    }

    /** With true, a touch that misses every span goes on to the parent instead of this view. */
    public void setNeedForceEventToParent(boolean force) {
        needForceEventToParent = force;
        setFocusable(!force);
        setClickable(!force);
        setLongClickable(!force);
    }

    @Override
    public void setTouchSpanHit(boolean hit) {
        touchSpanHit = hit;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = super.onTouchEvent(event);
        if (needForceEventToParent) {
            return touchSpanHit;
        }
        return handled;
    }

    @Override
    public boolean performClick() {
        if (!touchSpanHit && !needForceEventToParent) {
            return super.performClick();
        }
        return false;
    }
}
