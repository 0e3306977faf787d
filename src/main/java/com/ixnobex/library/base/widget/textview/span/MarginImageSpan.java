/*
 * Centered image span that reserves extra horizontal space before and after its drawable and draws
 * the drawable shifted right by the start margin.
 */
package com.ixnobex.library.base.widget.textview.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

/**
 * ImageSpan with margin
 *
 */

public class MarginImageSpan extends CenteredImageSpan {
    public MarginImageSpan(Drawable b, int align, int startMargin, int endMargin) {
        super(b, align);
        this.startMargin = startMargin;
        this.endMargin = endMargin;
    }

    private int verticalOffset = 0;

    private int startMargin = 0;
    private int endMargin = 0;

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // With no margins, the parent's width rules apply unchanged.
        if (startMargin == 0 && endMargin == 0) {
            return super.getSize(paint, text, start, end, fm);
        }
        // The parent still runs so it can fill the font metrics, but its width is replaced by the
        // intrinsic width plus both margins, e.g. 24 + 4 + 8 = 36.
        super.getSize(paint, text, start, end, fm);
        return getDrawable().getIntrinsicWidth() + startMargin + endMargin;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        canvas.save();
        // The vertical translation stays inside save and restore, so it does not carry over to
        // later drawing.
        canvas.translate(0, verticalOffset);
        super.draw(canvas, text, start, end, x + startMargin, top, y, bottom, paint);
        canvas.restore();
    }
}
