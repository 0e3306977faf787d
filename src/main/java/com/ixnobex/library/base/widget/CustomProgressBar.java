/*
 * Progress bar whose drawing is recoloured with a diagonal two-colour gradient. On API 16 and
 * below, init only tints the indeterminate drawable and leaves paint null. Above that, init sets
 * up a SRC_IN paint, onMeasure rebuilds the gradient to span the measured size, and onDraw paints
 * the bar into an offscreen layer and floods it with the gradient so only the bar's pixels take
 * its colours.
 */
package com.ixnobex.library.base.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import androidx.core.content.res.ResourcesCompat;

import com.ixnobex.library.base.R;

public class CustomProgressBar extends ProgressBar {

    private LinearGradient linearGradient;
    private Paint paint;
    /**
     * The measured size, copied in onMeasure only when paint exists; both values stay 0 until
     * then.
     */
    private int width, height;

    public CustomProgressBar(Context context) {
        super(context);
        init();
    }

    public CustomProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CustomProgressBar(Context context, AttributeSet attrs,
                             int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // paint stays null on this branch, and onMeasure and onDraw use that null to tell the two
        // modes apart.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
            getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.base_color_accent),
                    PorterDuff.Mode.MULTIPLY);
        } else {
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        }
        // Built while width and height are still 0, so it is only a placeholder until onMeasure
        // replaces it; it is not attached to paint here.
        linearGradient = new LinearGradient(0, 0, width, height,
                ResourcesCompat.getColor(getResources(), R.color.base_gradient_loading_start, null),
                ResourcesCompat.getColor(getResources(), R.color.base_gradient_loading_end, null), Shader.TileMode.CLAMP);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (paint != null) {
            width = getMeasuredWidth();
            height = getMeasuredHeight();
            // The gradient runs from the top-left corner to the bottom-right; e.g. a 48 by 48 bar
            // gets a gradient from (0,0) to (48,48).
            linearGradient = new LinearGradient(0, 0, width, height,
                    ResourcesCompat.getColor(getResources(), R.color.base_gradient_loading_start, null),
                    ResourcesCompat.getColor(getResources(), R.color.base_gradient_loading_end, null), Shader.TileMode.CLAMP);
            paint.setShader(linearGradient);
        }
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        if (paint != null) {
            // The layer isolates the bar, so SRC_IN in the rectangle keeps the gradient only where
            // super.onDraw left pixels, not over whatever lies beneath the view.
            int saveCount = canvas.saveLayer(0, 0, width, height, null, Canvas.ALL_SAVE_FLAG);
            super.onDraw(canvas);
            canvas.drawRect(0, 0, width, height, paint);
            canvas.restoreToCount(saveCount);
        } else {
            try {
                super.onDraw(canvas);
            } catch (Throwable throwable) {
            }
        }
    }
}
