/*
 * setupPagerRecyclerView builds one ImageView dot per banner and registers a page callback; select
 * then swaps between the two drawables loaded in init. For a BaseQuickAdapter the dot count is its
 * data size, not its item count, which is not the banner count for a looping adapter.
 */
package com.lanreza.starhalo.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.utils.ScreenUtil;

/**
 * One dot per banner under a looping ViewPager2 (whose adapter repeats its data endlessly); the dot
 * of the selected page (position modulo the banner count) is checked.
 */
public class BannerIndicatorView extends LinearLayout {

    private Drawable checkDrawable;
    private Drawable unCheckDrawable;

    public BannerIndicatorView(Context context) {
        super(context);
        init();
    }

    public BannerIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setGravity(android.view.Gravity.CENTER);
        checkDrawable = getResources().getDrawable(R.drawable.guide_indicator_check);
        unCheckDrawable = getResources().getDrawable(R.drawable.guide_indicator_uncheck);
    }

    public void setupPagerRecyclerView(ViewPager2 viewPager) {
        RecyclerView.Adapter<?> adapter = viewPager.getAdapter();
        // Other adapters fall back to getItemCount; a missing adapter gives no dots.
        final int count = adapter instanceof BaseQuickAdapter ? ((BaseQuickAdapter<?, ?>) adapter).getData().size()
                : adapter == null ? 0 : adapter.getItemCount();
        // Cleared first so a repeat call does not add a second row of dots, though each call
        // registers one more callback.
        removeAllViews();
        for (int i = 0; i < count; i++) {
            MarginLayoutParams layoutParams = new MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // A 6 dp gap sits to the right of every dot, the last one included.
            layoutParams.rightMargin = ScreenUtil.dpToPx(getContext(), 6);
            addView(new ImageView(getContext()), layoutParams);
        }
        // Marks the starting page at once, before any page change fires.
        select(viewPager.getCurrentItem());
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
    }

    private void select(int position) {
        final int count = getChildCount();
        // With no children the loop body never runs, so the modulo by zero is never reached; with
        // 3 dots, position 7 checks dot 1.
        for (int i = 0; i < count; i++) {
            ((ImageView) getChildAt(i)).setImageDrawable(i == position % count ? checkDrawable : unCheckDrawable);
        }
    }
}
