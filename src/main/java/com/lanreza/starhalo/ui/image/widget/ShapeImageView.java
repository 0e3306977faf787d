/*
 * Clips the image to the alpha of a drawable resource. The mask is an ALPHA_8 bitmap sized to the
 * content box (measured size minus padding) and rendered from that drawable by createMask.
 * createMask runs from both setShapeRes and onMeasure, so whichever comes last builds it once both
 * the size and the resource are known. onDraw draws the normal image into an offscreen layer, then
 * paints the mask over it with DST_IN, so image pixels survive only where the mask is opaque.
 */
package com.lanreza.starhalo.ui.image.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class ShapeImageView extends AppCompatImageView {

    /**
     * DST_IN keeps the destination (the image) scaled by the source (the mask) alpha, so
     * transparent mask areas erase the image.
     */
    private PorterDuffXfermode xfermode;
    private Bitmap maskBitmap;
    private Paint paint;
    private int width;
    private int height;
    private int shapeRes;

    public ShapeImageView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public ShapeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public ShapeImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(0xffff0000);

        xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        paint.setXfermode(xfermode);
    }

    public void setShapeRes(int shapeRes) {
        this.shapeRes = shapeRes;
        createMask();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        createMask();
    }

    private void createMask() {
        // Returns early until there is a nonzero content size and a resource id; while either is
        // missing, onDraw falls back to the plain image.
        if (width == 0 || height == 0 || shapeRes == 0) {
            return;
        }
        if (maskBitmap != null) {
            // The previous mask is recycled because a new bitmap is built on every measure pass
            // and on every setShapeRes call.
            maskBitmap.recycle();
        }

        int left = 0;
        int top = 0;
        int right = width;
        int bottom = height;

        Drawable drawable = getResources().getDrawable(shapeRes);
        drawable.setBounds(left, top, right, bottom);

        maskBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
        Canvas canvas = new Canvas(maskBitmap);

        drawable.draw(canvas);

        paint.setXfermode(xfermode);
        canvas.drawRect(left, top, right, bottom, paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (maskBitmap != null) {
            // The layer limits DST_IN to what super.onDraw paints here, so it does not also erase
            // whatever is already on the canvas behind the view.
            int saved = canvas.saveLayer(0, 0, width, height, null, Canvas.ALL_SAVE_FLAG);
            super.onDraw(canvas);
            paint.setXfermode(xfermode);
            // Offset by padding so the mask lines up with the content box it was sized to.
            canvas.drawBitmap(maskBitmap, getPaddingLeft(), getPaddingTop(), paint);
            canvas.restoreToCount(saved);
        } else {
            super.onDraw(canvas);
        }
    }
}
