/*
 * Pill-shaped border drawn with a horizontal gradient, optionally over a solid fill.
 * onBoundsChange computes the inset rectangle and rebuilds the gradient for the new bounds. draw
 * paints the fill, then the stroke, then floods the stroke with the gradient through SRC_IN inside
 * an offscreen layer. draw needs onBoundsChange to have run first, because bounds and boundsF
 * start out null.
 */
package com.ixnobex.library.base.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

public class GradientBorderDrawable extends Drawable {

    private int startColor;
    private int endColor;
    private int fillColor;
    private int strokeWidth;
    private Paint strokePaint;
    private Paint fillPaint;
    private LinearGradient gradient;
    private RectF boundsF;
    private Rect bounds;
    private PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);

    public GradientBorderDrawable(int startColor, int endColor, int strokeWidth, int fillColor) {
        this.startColor = startColor;
        this.endColor = endColor;
        this.fillColor = fillColor;
        this.strokeWidth = strokeWidth;

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeWidth(strokeWidth);
        // A fill colour of 0 means no fill: fillPaint stays null, and draw, setAlpha and
        // setColorFilter skip it.
        if (fillColor != 0) {
            fillPaint = new Paint();
            fillPaint.setAntiAlias(true);
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setColor(fillColor);
        }
    }

    public GradientBorderDrawable(int startColor, int endColor, int strokeWidth) {
        this(startColor, endColor, strokeWidth, 0);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        this.bounds = bounds;
        // Each side is inset by strokeWidth; e.g. bounds 0,0,200,60 with stroke 4 give 4,4,196,56,
        // and draw's corner radius of half the height, 26, makes the ends fully round.
        boundsF = new RectF(this.bounds.left + strokeWidth, this.bounds.top + strokeWidth,
                this.bounds.right - strokeWidth, this.bounds.bottom - strokeWidth);
        // The gradient spans the full bounds from left to right at the vertical centre, so the
        // colour changes only horizontally.
        gradient = new LinearGradient(bounds.left, bounds.centerY(),
                bounds.right, bounds.centerY(), startColor, endColor, Shader.TileMode.CLAMP);
        strokePaint.setShader(gradient);
    }

    @Override
    public void draw(Canvas canvas) {
        if (fillPaint != null) {
            canvas.drawRoundRect(boundsF, boundsF.height() / 2, boundsF.height() / 2, fillPaint);
        }

        // The layer confines SRC_IN to this drawable's pixels, so the full-bounds rectangle
        // repaints the gradient only where the stroke was drawn.
        int saveCount = canvas.saveLayer(bounds.left, bounds.top, bounds.right, bounds.bottom, null, Canvas.ALL_SAVE_FLAG);
        // Width and style are set again on each draw because strokePaint is switched to FILL
        // below.
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setStyle(Paint.Style.STROKE);
        canvas.drawRoundRect(boundsF, boundsF.height() / 2, boundsF.height() / 2, strokePaint);
        strokePaint.setXfermode(xfermode);
        strokePaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(bounds, strokePaint);
        // The xfermode is cleared so the next stroke pass draws normally.
        strokePaint.setXfermode(null);
        canvas.restoreToCount(saveCount);
    }

    @Override
    public void setAlpha(int alpha) {
        strokePaint.setAlpha(alpha);
        if (fillPaint != null) {
            fillPaint.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        strokePaint.setColorFilter(colorFilter);
        if (fillPaint != null) {
            fillPaint.setColorFilter(colorFilter);
        }
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
