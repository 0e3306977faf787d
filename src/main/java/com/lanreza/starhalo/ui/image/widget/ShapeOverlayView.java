/*
 * Draws a translucent dark veil over the whole view and leaves a transparent cutout in the shape
 * of a drawable. onMeasure fits a square into the view, with its side equal to the shorter content
 * dimension, and centres it along the longer axis. That square becomes the drawable's bounds and
 * is exposed through getShapeBound. onDraw paints the shape into a layer, then fills the whole
 * view with the veil colour using SRC_OUT. This keeps the veil only where the shape left pixels
 * transparent and clears the shape's own area.
 */
package com.lanreza.starhalo.ui.image.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class ShapeOverlayView extends View {

    private Paint paint;
    private int color;
    private Drawable shapeDrawable;
    private PorterDuffXfermode xfermode;
    private Rect shapeBound;
    private int width;
    private int height;

    public ShapeOverlayView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public ShapeOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public ShapeOverlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        paint = new Paint();
        paint.setAntiAlias(true);
        color = Color.parseColor("#99000000");
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT);
    }

    public void setShapeRes(int shape) {
        shapeDrawable = getResources().getDrawable(shape);
        // shapeBound is null until the first measure; in that case onMeasure applies the bounds
        // later.
        if (shapeBound != null) {
            shapeDrawable.setBounds(shapeBound);
        }
        invalidate();
    }

    /**
     * Null before the first measure; each measure assigns a new Rect, so a Rect obtained earlier
     * is not updated.
     */
    public Rect getShapeBound() {
        return shapeBound;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();

        shapeBound = new Rect();
        // Example: a measured 1080x1920 view with no padding takes this branch, giving left 0,
        // right 1080, top 960 - 540 = 420 and bottom 1500.
        if (width < height) {
            shapeBound.left = getPaddingLeft();
            shapeBound.right = shapeBound.left + width;
            // Centring uses the full measured height, so top padding does not shift the square in
            // this branch.
            shapeBound.top = getMeasuredHeight() / 2 - width / 2;
            shapeBound.bottom = shapeBound.top + width;
        } else {
            shapeBound.top = getPaddingTop();
            shapeBound.bottom = shapeBound.top + height;
            shapeBound.left = getMeasuredWidth() / 2 - height / 2;
            shapeBound.right = shapeBound.left + height;
        }
        if (shapeDrawable != null) {
            shapeDrawable.setBounds(shapeBound);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (shapeDrawable != null) {
            // The layer holds only the shape, so SRC_OUT clears against the shape and not against
            // content drawn behind the view.
            int s = canvas.saveLayer(0, 0, getMeasuredWidth(), getMeasuredHeight(), null, Canvas.ALL_SAVE_FLAG);
            shapeDrawable.draw(canvas);
            paint.setXfermode(xfermode);
            paint.setColor(color);
            canvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), paint);
            canvas.restoreToCount(s);
        } else {
            super.onDraw(canvas);
        }
    }
}
