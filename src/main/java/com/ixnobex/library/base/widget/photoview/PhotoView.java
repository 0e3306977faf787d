/*
 * Shows a picture through an image matrix built from a base fit of the drawable into the padded
 * area and the user's zoom and pan on top of it. The pinch detector and the tap and scroll
 * detector turn touches into Attacher.zoomBy and moveBy calls. Any change of drawable, size or fit
 * type makes the Attacher refit and drop the zoom. Every change ends in apply, which sets the
 * combined matrix on the view.
 */
package com.ixnobex.library.base.widget.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView whose picture can be zoomed with two fingers or a double tap and moved while
 * zoomed. The picture is fitted (or cropped, with CENTER_CROP) into the view less the attacher's
 * top and bottom padding.
 */
public class PhotoView extends AppCompatImageView {

    /**
     * Upper bound of the user's zoom relative to the fitted picture; the lower bound is 1, the
     * plain fit.
     */
    private static final float MAX_SCALE = 3f;

    /**
     * Field initializers run only after the superclass constructor returns, so overrides it calls,
     * such as setImageDrawable or setScaleType, see null here and skip update.
     */
    private final Attacher attacher = new Attacher();
    private OnViewTapListener onViewTapListener;
    /**
     * The fit that was asked for, while the view itself stays in MATRIX mode. Null, the default,
     * and any type but CENTER_CROP fit the whole picture centred.
     */
    private ScaleType fitType;

    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor is relative to the previous scale event, so zoomBy multiplies it into
                // the running scale about the fingers' focus.
                attacher.zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (onViewTapListener != null) {
                    onViewTapListener.onViewTap(PhotoView.this, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Toggles the zoom. When zoomed, 1/scale returns to 1 (2.5 * 0.4 = 1), which
                // zoomBy then resets; otherwise the picture doubles about the tap.
                float target = attacher.scale > 1.01f ? 1f / attacher.scale : 2f;
                attacher.zoomBy(target, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // The detector's distances are previous minus current position, so they are
                // negated to move the picture with the finger.
                attacher.moveBy(-dx, -dy);
                return true;
            }
        });
    }

    public Attacher getAttacher() {
        return attacher;
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        onViewTapListener = listener;
    }

    /** The picture's bounds on screen, or null while there is no picture. */
    public RectF getDisplayRect() {
        return attacher.getDisplayRect();
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        if (scaleType == ScaleType.MATRIX) {
            super.setScaleType(scaleType);
            return;
        }
        fitType = scaleType;
        if (attacher != null) {
            attacher.update();
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (attacher != null) {
            attacher.update();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        attacher.update();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Taps and scrolls are fed only while no pinch runs, so a two-finger zoom does not also
        // pan or count as a tap.
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        // While zoomed, the parent is asked not to intercept, so a drag pans the picture; the 0.01
        // margin absorbs float error around 1.
        if (attacher.scale > 1.01f && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return true;
    }

    /** Keeps the fit of the picture and the user's zoom and pan. */
    public class Attacher {
        private final Matrix baseMatrix = new Matrix();
        private final Matrix userMatrix = new Matrix();
        private final Matrix drawMatrix = new Matrix();
        /**
         * Padding changes take effect only at the next update, which these setters do not call.
         */
        private int topPadding;
        private int bottomPadding;
        private float scale = 1f;

        public void setTopPadding(int padding) {
            topPadding = padding;
        }

        public void setBottomPadding(int padding) {
            bottomPadding = padding;
        }

        /** Fits the picture again and drops the user's zoom. */
        public void update() {
            userMatrix.reset();
            scale = 1f;
            Drawable d = getDrawable();
            int vw = getWidth();
            int vh = getHeight() - topPadding - bottomPadding;
            baseMatrix.reset();
            // With no picture, no usable area or no intrinsic size, both matrices stay identity
            // and the drawable is drawn at its own size from the top-left.
            if (d == null || vw <= 0 || vh <= 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
                apply();
                return;
            }
            RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            RectF dst = new RectF(0, topPadding, vw, topPadding + vh);
            if (fitType == ScaleType.CENTER_CROP) {
                // Crop takes the larger ratio and splits the overflow evenly: a 1000x1000 picture
                // in a 1080x1920 area gives s = 1.92, so it is 1920x1920 drawn at x = -420.
                float s = Math.max(dst.width() / src.width(), dst.height() / src.height());
                baseMatrix.setScale(s, s);
                baseMatrix.postTranslate(dst.left + (dst.width() - src.width() * s) / 2,
                        dst.top + (dst.height() - src.height() * s) / 2);
            } else {
                baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
            }
            apply();
        }

        void zoomBy(float factor, float focusX, float focusY) {
            // Clamps the target scale, then recomputes the factor that reaches it. Scale 2.5 times
            // 1.5 gives 3.75, clamped to 3, so the applied factor is 1.2.
            float next = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
            factor = next / scale;
            scale = next;
            userMatrix.postScale(factor, factor, focusX, focusY);
            // Back at the plain fit, the matrix is reset to drop any translation left by scaling
            // about different focus points.
            if (scale <= 1.01f) {
                userMatrix.reset();
                scale = 1f;
            }
            apply();
        }

        void moveBy(float dx, float dy) {
            if (scale > 1.01f) {
                userMatrix.postTranslate(dx, dy);
                apply();
            }
        }

        RectF getDisplayRect() {
            Drawable d = getDrawable();
            if (d == null) {
                return null;
            }
            RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            // Maps through the matrix last set by apply, which is identity before any update.
            drawMatrix.mapRect(rect);
            return rect;
        }

        private void apply() {
            drawMatrix.set(baseMatrix);
            // postConcat applies the user's matrix after the fit, so focus points and pans are in
            // view coordinates.
            drawMatrix.postConcat(userMatrix);
            setImageMatrix(drawMatrix);
        }
    }
}
