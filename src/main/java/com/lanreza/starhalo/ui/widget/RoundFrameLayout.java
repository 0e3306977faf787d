/*
 * FrameLayout that rounds each corner on its own. Children are drawn into an offscreen layer, and
 * then the corner areas outside quarter circles are erased with a DST_OUT paint. Each corner
 * radius falls back to the shared radius attribute, and a corner whose radius is 0 or less is
 * skipped.
 */
package com.lanreza.starhalo.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.lanreza.starhalo.R;

public class RoundFrameLayout extends FrameLayout {
    /**
     * Erasing paint: with DST_OUT, only the alpha of what it draws matters, and every opaque pixel
     * it fills clears the child pixels beneath it.
     */
    private Paint roundPaint;

    private float topLeftRadius;
    private float topRightRadius;
    private float bottomLeftRadius;
    private float bottomRightRadius;

    /**
     * Layer paint with no transfer mode, so the finished layer is composited over the parent
     * normally.
     */
    private Paint imagePaint;

    public RoundFrameLayout(Context context) {
        this(context, null);
    }

    public RoundFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundFrameLayout);
            // Each corner falls back to the shared radius. Without attributes, all radii stay 0
            // and nothing is erased.
            float defaultRadius = a.getDimension(R.styleable.RoundFrameLayout_rfl_radius, 0);
            topLeftRadius = a.getDimension(R.styleable.RoundFrameLayout_rfl_topLeftRadius, defaultRadius);
            topRightRadius = a.getDimension(R.styleable.RoundFrameLayout_rfl_topRightRadius, defaultRadius);
            bottomLeftRadius = a.getDimension(R.styleable.RoundFrameLayout_rfl_bottomLeftRadius, defaultRadius);
            bottomRightRadius = a.getDimension(R.styleable.RoundFrameLayout_rfl_bottomRightRadius, defaultRadius);
            a.recycle();
        }

        // 用于遮罩的paint
        roundPaint = new Paint();
        roundPaint.setColor(Color.WHITE);
        roundPaint.setAntiAlias(true);
        roundPaint.setStyle(Paint.Style.FILL);
        roundPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        imagePaint = new Paint();
        imagePaint.setXfermode(null);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // 遮罩是在image的基础上操作的，所以使用图层混合(saveLayer)的方式绘制
        canvas.saveLayer(new RectF(0, 0, canvas.getWidth(), canvas.getHeight()), imagePaint, Canvas.ALL_SAVE_FLAG);
        super.dispatchDraw(canvas);
        // Corners are erased after the children are drawn. Erasing first would clear nothing, and
        // restore() then composites the trimmed layer.
        drawTopLeft(canvas);
        drawTopRight(canvas);
        drawBottomLeft(canvas);
        drawBottomRight(canvas);
        canvas.restore();
    }

    /**
     * The path runs (0,r)→(0,0)→(r,0), then arcs from the top point of the 2r box back to (0,r).
     * The closed shape is the sliver outside the curve. For example, r=20 erases the area between
     * the corner and the quarter circle centred at (20,20).
     */
    private void drawTopLeft(Canvas canvas) {
        if (topLeftRadius > 0f) {
            Path path = new Path();
            path.moveTo(0, topLeftRadius);
            path.lineTo(0, 0);
            path.lineTo(topLeftRadius, 0);
            RectF rectF = new RectF(0, 0, topLeftRadius * 2, topLeftRadius * 2);
            path.arcTo(rectF, -90f, -90f);
            path.close();
            canvas.drawPath(path, roundPaint);
        }
    }

    /**
     * Starts at (right-r,0), goes to the top-right corner and down to (right,r). The arc sweeps
     * from 0° back to -90° and ends at the start point.
     */
    private void drawTopRight(Canvas canvas) {
        if (topRightRadius > 0f) {
            int right = getWidth();
            Path path = new Path();
            path.moveTo(right - topRightRadius, 0);
            path.lineTo(right, 0);
            path.lineTo(right, topRightRadius);
            RectF rectF = new RectF(right - topRightRadius * 2, 0, right, topRightRadius * 2);
            path.arcTo(rectF, 0, -90);
            path.close();
            canvas.drawPath(path, roundPaint);
        }
    }

    /**
     * Goes from (0,bottom-r) to the bottom-left corner and then to (r,bottom). The arc sweeps from
     * 90° to 180° and closes at (0,bottom-r).
     */
    private void drawBottomLeft(Canvas canvas) {
        if (bottomLeftRadius > 0f) {
            int bottom = getHeight();
            Path path = new Path();
            path.moveTo(0, bottom - bottomLeftRadius);
            path.lineTo(0, bottom);
            path.lineTo(bottomLeftRadius, bottom);
            RectF rectF = new RectF(0, bottom - bottomLeftRadius * 2, bottomLeftRadius * 2, bottom);
            path.arcTo(rectF, 90, 90);
            path.close();
            canvas.drawPath(path, roundPaint);
        }
    }

    /**
     * Goes from (right-r,bottom) to the corner and up to (right,bottom-r). The arc sweeps from 0°
     * to 90° and ends at (right-r,bottom).
     */
    private void drawBottomRight(Canvas canvas) {
        if (bottomRightRadius > 0f) {
            int bottom = getHeight();
            int right = getWidth();
            Path path = new Path();
            path.moveTo(right - bottomRightRadius, bottom);
            path.lineTo(right, bottom);
            path.lineTo(right, bottom - bottomRightRadius);
            RectF rectF = new RectF(right - bottomRightRadius * 2, bottom - bottomRightRadius * 2, right, bottom);
            path.arcTo(rectF, 0f, 90f);
            path.close();
            canvas.drawPath(path, roundPaint);
        }
    }
}
