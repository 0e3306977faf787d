/*
 * Image span that can center its drawable vertically on the paint's font metrics and can size
 * itself from the drawable bounds or from the paint's text width.
 */
package com.ixnobex.library.base.widget.textview.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * ImageSpan center vertical in draw
 *
 */

public class CenteredImageSpan extends ImageSpan {
    public CenteredImageSpan(Drawable b, int align) {
        super(b, align);
    }

    /**
     * Width comes from the drawable's right bound when useDrawableBounds is set, and from
     * ImageSpan's measure otherwise; a positive textScale overrides both with the width of a fixed
     * one-character sample times the scale. The result is also stored in measuredWidth.
     */
    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        if (useDrawableBounds) {
            measuredWidth = getDrawable().getBounds().right;
        } else {
            measuredWidth = super.getSize(paint, text, start, end, fm);
        }
        if (textScale > 0) {
            measuredWidth = (int) (paint.measureText("\u5b50") * textScale);
        }
        return measuredWidth;
    }

    /**
     * When positive, the width is this multiple of one glyph's width.
     */
    private float textScale = -1;

    /**
     * Use the drawable's bounds as the width instead of the default size.
     */
    private boolean useDrawableBounds = false;

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        // Only the alignment value -100 takes the centered path; every other value keeps
        // ImageSpan's own placement.
        if (mVerticalAlignment == -100) {
            Drawable b = getDrawable();
            canvas.save();
            Paint.FontMetricsInt fm = paint.getFontMetricsInt();
            // Top of the drawable is the baseline plus the font top plus half the leftover height;
            // e.g. y=50, top=-20, bottom=5 and drawable height 15 give 50-20+(25-15)/2 = 35.
            int transY = y + fm.top + (fm.bottom - fm.top - (b.getBounds().bottom - b.getBounds().top)) / 2;
            canvas.translate(x, transY);

            b.draw(canvas);
            canvas.restore();
        } else {
            super.draw(canvas, text, start, end, x, top, y, bottom, paint);
        }
    }

    private int measuredWidth;
}
