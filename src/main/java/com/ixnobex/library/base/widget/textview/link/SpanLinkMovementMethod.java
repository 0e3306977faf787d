package com.ixnobex.library.base.widget.textview.link;

import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.method.Touch;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 *
 * Use it like using {@link LinkMovementMethod}. But if you wan't to handler touch event by yourself, implements
 * the {@link ClickableLinkTarget}
 */

public class SpanLinkMovementMethod extends LinkMovementMethod {

    private static SpanLinkMovementMethod instance;
    /**
     * Static, so every view using this method shares one pressed-span state.
     */
    private static SpanTouchHandler touchHandler = new SpanTouchHandler();


    @Override
    public boolean onTouchEvent(TextView textView, Spannable buffer, MotionEvent event) {
        // Span handling runs first. Default scroll handling runs only when no span took the event.
        return touchHandler.handleTouch(textView, buffer, event) || Touch.onTouchEvent(textView, buffer, event);
    }

    /**
     * Created on first call and reused after that.
     */
    public static MovementMethod getSharedInstance() {
        if (instance == null) {
            instance = new SpanLinkMovementMethod();
        }
        return instance;
    }
}
