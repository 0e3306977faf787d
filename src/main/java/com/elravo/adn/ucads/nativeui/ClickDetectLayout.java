/*
 * Frame layout that reports a click when a touch goes down and up without moving more than 20 dp
 * from where it started. It calls performClick from onInterceptTouchEvent but returns
 * FrameLayout's own intercept result, so children still receive the events.
 */
package com.elravo.adn.ucads.nativeui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public final class ClickDetectLayout extends FrameLayout {

    private boolean       moved;
    /**
     * Density converts 20 dp to pixels; on a density 3 screen the slop is 60 px.
     */
    private final float   touchSlop = getResources().getDisplayMetrics().density * 20;
    private float downX;
    private float downY;

    private ClickDetectLayout(Context context) {
        super(context);
    }

    public ClickDetectLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                moved = false;
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getX() - downX) > touchSlop || Math.abs(event.getY()
                    - downY) > touchSlop) {
                    moved = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!moved) {
                    performClick();
                }
                break;
        }
        return super.onInterceptTouchEvent(event);
    }
}
