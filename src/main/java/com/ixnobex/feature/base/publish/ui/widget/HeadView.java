/*
 * Circular avatar that loads an image by URL through the shared image loader and can overlay a
 * small verification badge in its bottom-right corner. The badge is picked by indexing the static
 * verifiedRes table with a verified type and is resolved to a Drawable cached per view. It is
 * shown only when the hvVipSize attribute gave a positive pixel size. bindData picks the badge,
 * setVipDrawableBounds places it from the measured size and padding, and onDraw paints it over the
 * image; onMeasure re-places it whenever the size changes.
 */
package com.ixnobex.feature.base.publish.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseArray;

import com.component.featurebase.R;
import com.ixnobex.library.base.imageloader.ImageLoaderHolder;

import de.hdodenhof.circleimageview.CircleImageView;

public class HeadView extends CircleImageView {

    // Badge drawable per verified type; 0 means no badge.
    private static int[] verifiedRes = new int[]{0,
            R.drawable.base_icon_verified_official,
            0,
            R.drawable.base_icon_verified_identity,
            R.drawable.base_icon_verified_expert,
            R.drawable.base_icon_verified_official};

    /**
     * Drawables keyed by resource id, created lazily on the first badge lookup; verified types 1
     * and 5 name the same resource and so share one Drawable.
     */
    private SparseArray<Drawable> cacheDrawables;

    /**
     * Replaces the badge for one verified type in the static table, which changes it for every
     * HeadView; a key outside 0 to length-1 throws, so the table can't grow.
     */
    public static void setVerifiedRes(int key, int newVerifiedRes) {
        if (key < 0 || key >= verifiedRes.length) {
            throw new IllegalArgumentException("verified can't > " + verifiedRes.length + " or < 0");
        }
        verifiedRes[key] = newVerifiedRes;
    }

    /**
     * Unlike the setter, an out-of-range key quietly yields 0, the same value as a type with no
     * badge.
     */
    public static int getVerifiedRes(int key) {
        if (key < 0 || key >= verifiedRes.length) {
            return 0;
        }
        return verifiedRes[key];
    }

    /**
     * Returns null for an out-of-range type or one whose table entry is 0; otherwise it loads the
     * drawable once and reuses it, e.g. type 3 maps to the identity badge.
     */
    public Drawable getDrawableByVerified(int verified) {
        if (verified < 0 || verified >= verifiedRes.length) {
            return null;
        }
        int realRes = verifiedRes[verified];
        if (realRes == 0) {
            return null;
        }
        if (cacheDrawables == null) {
            cacheDrawables = new SparseArray<>();
        }
        Drawable drawable = cacheDrawables.get(realRes);
        if (drawable == null) {
            drawable = getResources().getDrawable(realRes);
            cacheDrawables.put(realRes, drawable);
        }
        return drawable;
    }

    /**
     * Badge edge length in pixels from hvVipSize; 0 is the default when the attribute is absent or
     * the view is built in code, and it turns badges off.
     */
    private int vipSize = 0;

    /**
     * Badge currently drawn, or null for none; set by bindData and read by the bounds and draw
     * steps.
     */
    private Drawable curVipDrawable;

    public HeadView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public HeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public HeadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        if (attrs != null) {

            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HeadView,
                    defStyleAttr, 0);
            vipSize = a.getDimensionPixelSize(R.styleable.HeadView_hvVipSize, 0);
            a.recycle();
        }
    }

    /**
     * Uses verified type 0, whose table entry is 0, so no badge is shown.
     */
    public void bindData(String url) {
        bindData(url, 0, R.color.base_bg_accent);
    }

    public void bindData(String url, int verified) {
        bindData(url, verified, R.color.base_bg_accent);
    }

    /**
     * Hands the image load to the shared loader with placeHolder as the placeholder, then picks
     * the badge only if a badge size is configured.
     */
    public void bindData(String url, int verified, int placeHolder) {
        ImageLoaderHolder.getInstance().getImageLoader().displayPlaceholder(getContext(), this, url, placeHolder);
        if (vipSize > 0) {
            curVipDrawable = getDrawableByVerified(verified);
        } else {
            curVipDrawable = null;
        }
        // Bounds are set here as well as in onMeasure so that a badge picked after layout is
        // placed without waiting for a new measure pass; invalidate then redraws it.
        setVipDrawableBounds();
        invalidate();
    }

    /**
     * Shows a local resource with no badge by clearing curVipDrawable.
     */
    public void bindData(int res) {
        setImageResource(res);
        curVipDrawable = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The badge position depends on the measured size, so it is recomputed after every
        // measure.
        setVipDrawableBounds();
    }

    private void setVipDrawableBounds() {
        if (curVipDrawable != null && vipSize > 0) {
            curVipDrawable.setBounds(new Rect());
            // Anchors the badge to the inner bottom-right corner: width 100, paddingRight 4 and
            // vipSize 20 give right 96 and left 76, and bottom is derived the same way from the
            // height.
            int right = getMeasuredWidth() - getPaddingRight();
            int bottom = getMeasuredHeight() - getPaddingBottom();
            curVipDrawable.setBounds(right - vipSize, bottom - vipSize, right, bottom);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The badge is drawn after the circular image so it sits on top.
        super.onDraw(canvas);
        if (curVipDrawable != null) {
            curVipDrawable.draw(canvas);
        }
    }
}
