/*
 * Circular avatar image that can overlay a small VIP badge in its bottom-right corner. The badge
 * size comes from the avVipSize attribute, read once in init. bindData loads the image through the
 * shared image loader, picks a badge drawable from the vip code, places it and redraws. onMeasure
 * places the badge again after each measure pass, and onDraw paints it over the circle.
 */
package com.ixnobex.library.base.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.ixnobex.library.base.R;
import com.ixnobex.library.base.imageloader.ImageLoaderHolder;

import de.hdodenhof.circleimageview.CircleImageView;

public class AvatarView extends CircleImageView {

    /**
     * Badge edge in pixels. It is 0 when the attribute is absent or no attrs are given, and 0
     * makes bindData choose no badge.
     */
    private int vipSize = 0;
    /**
     * Badge drawables are loaded lazily and cached; curVipDrawable is the one drawn, or null for
     * none.
     */
    private Drawable blueVipDrawable, yellowVipDrawable, redVipDrawable, curVipDrawable;

    public AvatarView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public AvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public AvatarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AvatarView,
                    defStyle, 0);
            vipSize = typedArray.getDimensionPixelSize(R.styleable.AvatarView_avVipSize, 0);
            typedArray.recycle();
        }
    }

    /**
     * These overloads default to vip 0, which shows no badge, and use the base_bg_accent colour as
     * the placeholder.
     */
    public void bindData(String url) {
        bindData(url, 0, R.color.base_bg_accent);
    }

    public void bindData(String url, int vip) {
        bindData(url, vip, R.color.base_bg_accent);
    }

    public void bindData(String url, int vip, int holder) {
        ImageLoaderHolder.getInstance().getLoader().displayPlaceholder(getContext(), this, url
                , holder);

        // vip types 1 and 5 show the blue badge, type 4 the yellow one
        if (vipSize > 0 && (vip == 1
                || vip == 5)) {
            // Loaded only on first use, so later binds reuse the same drawable.
            if (blueVipDrawable == null) {
                blueVipDrawable = getResources().getDrawable(R.drawable.base_icon_vip_blue);
            }
            curVipDrawable = blueVipDrawable;
        } else if (vipSize > 0 && vip == 4) {
            if (yellowVipDrawable == null) {
                yellowVipDrawable = getResources().getDrawable(R.drawable.base_icon_vip_yellow);
            }
            curVipDrawable = yellowVipDrawable;
        } else {
            curVipDrawable = null;
        }
        // The badge is placed here as well as in onMeasure because it can change without a new
        // measure pass.
        setVipDrawableBounds();
        invalidate();
    }

    public void bindData(int resId) {
        setImageResource(resId);
        curVipDrawable = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setVipDrawableBounds();
    }

    /**
     * The badge is a square of vipSize pixels whose right and bottom edges sit on the inner
     * padding edges; e.g. a 120-pixel view with padding 10 and vipSize 30 gives bounds
     * 80,80,110,110.
     */
    private void setVipDrawableBounds() {
        if (curVipDrawable != null && vipSize > 0) {
            curVipDrawable.setBounds(new Rect());
            int right = getMeasuredWidth() - getPaddingRight();
            int bottom = getMeasuredHeight() - getPaddingBottom();
            curVipDrawable.setBounds(right - vipSize, bottom - vipSize, right, bottom);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawn after super so the badge sits on top of the circular image.
        if (curVipDrawable != null) {
            curVipDrawable.draw(canvas);
        }
    }
}
