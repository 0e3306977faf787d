package com.ixnobex.library.base.widget.textview;

/**
 * A text view told by SpanTouchHandler whether the current touch is on a clickable span.
 */
public interface TouchSpanHitView {
    void setTouchSpanHit(boolean hit);
}
