/*
 * Tracks one pressed link span in a TextView across a touch gesture and fires its click on
 * release. On a down event, findTarget hit-tests the touch point against ClickableLinkTarget
 * spans; a hit span is marked pressed and its text range is selected. A move off that span cancels
 * the press, an up event clicks the span if it is still pressed, and any other action resets
 * everything. The pressed span is kept between calls, so one instance follows one gesture at a
 * time. If the view is a TouchSpanHitView, it is told after each event whether a span is being
 * hit.
 */
package com.ixnobex.library.base.widget.textview.link;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.view.MotionEvent;
import android.widget.TextView;

import com.ixnobex.library.base.widget.textview.TouchSpanHitView;

/**
 * Handles clicks and touches on {@link ClickableLinkTarget}.
 *
 */

public class SpanTouchHandler {
    /**
     * Span pressed by the current gesture; null when the down missed every span or the press was
     * cancelled.
     */
    private ClickableLinkTarget pressedTarget = null;

    /**
     * Returns true only while a span owns the gesture or has just been clicked, so the caller can
     * fall back to ordinary touch handling otherwise.
     */
    public boolean handleTouch(TextView textView, Spannable buffer, MotionEvent event) {
        //noinspection deprecation
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            pressedTarget = findTarget(textView, buffer, event);
            if (pressedTarget != null) {
                pressedTarget.setPressed(true);
                // Selecting from the span's own start to its end highlights exactly the linked
                // text while it is held.
                Selection.setSelection(buffer, buffer.getSpanStart(pressedTarget), buffer.getSpanEnd(pressedTarget));
            }
            if (textView instanceof TouchSpanHitView) {
                ((TouchSpanHitView) textView).setTouchSpanHit(pressedTarget != null);
            }
            return pressedTarget != null;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            ClickableLinkTarget currentTarget = findTarget(textView, buffer, event);
            // The press is dropped on the first move off the span and is not restored when the
            // finger returns, so a later up on the span does nothing.
            if (pressedTarget != null && currentTarget != pressedTarget) {
                pressedTarget.setPressed(false);
                pressedTarget = null;
                Selection.removeSelection(buffer);
            }
            if (textView instanceof TouchSpanHitView) {
                ((TouchSpanHitView) textView).setTouchSpanHit(pressedTarget != null);
            }
            return pressedTarget != null;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            boolean hasPerformedClick = false;
            if (pressedTarget != null) {
                pressedTarget.setPressed(false);
                pressedTarget.onClick(textView);
                hasPerformedClick = true;
            }
            pressedTarget = null;
            Selection.removeSelection(buffer);
            if (textView instanceof TouchSpanHitView) {
                ((TouchSpanHitView) textView).setTouchSpanHit(hasPerformedClick);
            }
            return hasPerformedClick;
        } else {
            // Cancel and any other action clear the press and the selection and report false
            // without clicking.
            if (pressedTarget != null) {
                pressedTarget.setPressed(false);
            }
            pressedTarget = null;
            if (textView instanceof TouchSpanHitView) {
                ((TouchSpanHitView) textView).setTouchSpanHit(false);
            }
            Selection.removeSelection(buffer);
        }
        return false;
    }

    /**
     * Maps the touch point to a character offset and returns the first ClickableLinkTarget
     * covering it, or null.
     */
    public ClickableLinkTarget findTarget(TextView textView, Spannable spannable, MotionEvent touchEvent) {

        int eventX = (int) touchEvent.getX();
        int eventY = (int) touchEvent.getY();

        // Converts view coordinates to layout coordinates by subtracting padding and then adding
        // scroll; e.g. x=100 with total left padding 16 and scrollX 0 gives 84.
        eventX -= textView.getTotalPaddingLeft();
        eventY -= textView.getTotalPaddingTop();

        eventX += textView.getScrollX();
        eventY += textView.getScrollY();

        ClickableLinkTarget linkSpan = null;
        Layout layout = textView.getLayout();
        int line = layout.getLineForVertical(eventY);

        try {
            int offset = layout.getOffsetForHorizontal(line, eventX);
            // getOffsetForHorizontal snaps points beside a short line to its nearest character, so
            // points outside the line's left and right edges are forced to -1, which finds no
            // span.
            if (eventX < layout.getLineLeft(line) || eventX > layout.getLineRight(line)) {
                offset = -1;
            }
            ClickableLinkTarget[] spans = spannable.getSpans(offset, offset, ClickableLinkTarget.class);

            if (spans.length > 0 ) {
                linkSpan = spans[0];
            }
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
        return linkSpan;
    }
}
