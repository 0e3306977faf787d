/*
 * Clickable span that swaps its text and background colors while pressed and passes clicks to a
 * subclass. SpanTouchHandler sets the pressed flag through setPressed, and updateDrawState reads
 * it on the next draw. onClick forwards to onSpanClicked only while the widget is attached to a
 * window.
 */
package com.ixnobex.library.base.widget.textview.span;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.core.view.ViewCompat;

import com.ixnobex.library.base.widget.textview.link.ClickableLinkTarget;

/**
 * ClickableSpan with specific state color
 *
 */

public abstract class ColorClickableSpan extends ClickableSpan implements ClickableLinkTarget {

    /**
     * Pressed flag written by setPressed and read by updateDrawState.
     */
    private boolean selected;

    private int normalTextColor;
    private int selectedTextColor;

    private int normalBgColor;
    private int selectedBgColor;

    private boolean underline = false;

    public ColorClickableSpan(int normalTextColor, int selectedTextColor, int normalBgColor, int selectedBgColor) {
        this.normalTextColor = normalTextColor;
        this.selectedTextColor = selectedTextColor;

        this.normalBgColor = normalBgColor;
        this.selectedBgColor = selectedBgColor;
    }

    /**
     * Final so subclasses cannot bypass the attached-window check; a click on a detached view is
     * dropped.
     */
    @Override
    public final void onClick(View widget) {
        if (ViewCompat.isAttachedToWindow(widget)) {
            onSpanClicked(widget);
        }
    }

    /**
     * Subclass hook that runs for clicks arriving while the widget is attached.
     */
    public abstract void onSpanClicked(View widget);

    /**
     * Called by {@link SpanTouchHandler} when this span has been touch down, touch moving or touch up.
     *
     * @param isPressed true means this span is pressed down.
     */
    @Override
    public void setPressed(boolean isPressed) {
        this.selected = isPressed;
    }

    public void setUnderline(boolean underline) {
        this.underline = underline;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Colors are chosen from the pressed flag at draw time, so a pressed change shows up only
        // when the text is redrawn.
        ds.setColor(selected ? selectedTextColor : normalTextColor);
        ds.bgColor = selected ? selectedBgColor : normalBgColor;
        ds.setUnderlineText(underline);
    }
}
