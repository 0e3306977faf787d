/*
 * Row layout in which each visible child overlaps the previous one by pileWidth. pileWidth is read
 * from an attribute and defaults to 10dp. Measuring adds up the children's widths, margins
 * included, and subtracts one overlap per visible child after the first. Layout starts at the
 * right padding edge and moves left, so the first child sits rightmost and later children are
 * drawn over earlier ones. The child casts in both passes need MarginLayoutParams, which the
 * generateLayoutParams overrides always supply.
 */
package com.lanreza.starhalo.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.lanreza.starhalo.R;

/**
 * @description ： 层叠布局
 */
public class PileLayout extends ViewGroup {
    /**
     * Overlap between neighbouring children, in pixels.
     */
    protected float pileWidth;

    public PileLayout(Context context) {
        this(context, null);
    }

    public PileLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PileLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PileLayout);
        pileWidth = a.getDimension(R.styleable.PileLayout_pileWidth, dp2px(10));//默认重叠10dp
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        final int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        final int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        final int modeHeight = MeasureSpec.getMode(heightMeasureSpec);

        final int count = getChildCount();

        int allWidth = 0;
        int allHeight = 0;
        int line_width = 0;
        int line_height = 0; // 记录每一行的高度
        int cnt_visible = 0;

        // Builds a single row. For example, three visible 40px children with no margins and a 10px
        // overlap give 40 + 30 + 30 = 100.
        for (int i = 0; i < count; i++) {
            View childView = getChildAt(i);
            if (childView.getVisibility() == View.GONE) {
                // Totals are only committed at the last index. When the last child is GONE, they
                // are committed here instead of in the visible branch below.
                if (i == count - 1) {
                    allHeight += line_height;
                    allWidth = Math.max(allWidth, line_width);
                }
                continue;
            }

            //计算childView的宽高
            measureChildWithMargins(childView, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams mlp = (MarginLayoutParams) childView.getLayoutParams();
            int childHeight = childView.getMeasuredHeight() + mlp.topMargin + mlp.bottomMargin;
            int childWidth = childView.getMeasuredWidth() + mlp.leftMargin + mlp.rightMargin;
            //不需要换行
            line_width += childWidth;
            // Each visible child after the first gives back pileWidth. The compound assignment
            // truncates back to int, so 40 - 10.5 stores 29.
            if (cnt_visible > 0) {
                line_width -= pileWidth;
            }
            line_height = Math.max(line_height, childHeight);

            if (i == count - 1) {
                //最后一个子View
                allWidth = Math.max(line_width, allWidth);
                allHeight += line_height;
            }
            cnt_visible++;
        }

        // EXACTLY takes the parent's size. AT_MOST and UNSPECIFIED both take the content size plus
        // padding.
        setMeasuredDimension((modeWidth == MeasureSpec.EXACTLY) ? sizeWidth :
                allWidth + getPaddingLeft() + getPaddingRight(), (modeHeight == MeasureSpec.EXACTLY) ? sizeHeight :
                allHeight + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int childTop = getPaddingTop();
        int childRight = width - getPaddingRight();
        int childLeft;

        int cnt_visible = 0;
        final int childCount = getChildCount();

        int lineHeight = 0;
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams params = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + params.leftMargin + params.rightMargin;
            // Places the child so its right edge, minus its right margin, sits on the running
            // childRight cursor.
            childLeft = childRight - params.rightMargin - params.leftMargin - child.getMeasuredWidth();

            child.layout(childLeft, childTop + params.topMargin, childRight - params.rightMargin, childTop + params.topMargin + child.getMeasuredHeight());

            // Moves the cursor left by the child's full width, margins included. Adding pileWidth
            // back below makes the next child start inside this one. For example, with width 200,
            // a first child of 40 sits at 160–200, and the cursor goes to 160, then to 170.
            childRight -= childWidth;

            int cHeight = params.topMargin + child.getMeasuredHeight() + params.bottomMargin;
            if (cnt_visible != childCount - 1) {
                childRight += pileWidth;
            }

            lineHeight = Math.max(lineHeight, cHeight);
            cnt_visible++;
        }

    }

    /**
     * MarginLayoutParams are required because onMeasure and onLayout cast each child's params to
     * that type.
     */
    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    /**
     * Converts dp to pixels with the current display density.
     */
    public float dp2px(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
