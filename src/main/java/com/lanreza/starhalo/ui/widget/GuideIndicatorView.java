/*
 * A horizontal row of page-indicator dots for a ViewPager, with one ImageView per adapter page and
 * the current page drawn with the "checked" drawable. setupViewPager registers this view as the
 * pager's page-change listener, records the current page and rebuilds the dots from the adapter's
 * count. After that, each onPageSelected call updates curPosition and repaints every dot through
 * refresh. The number of dots is fixed when setupViewPager runs; a later change in adapter count
 * is not reflected until setupViewPager is called again.
 */
package com.lanreza.starhalo.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lanreza.starhalo.R;
import com.lanreza.starhalo.utils.ScreenUtil;

public class GuideIndicatorView extends LinearLayout implements ViewPager.OnPageChangeListener {

    private Drawable checkDrawable;
    private Drawable unCheckDrawable;
    private int curPosition;
    private PagerAdapter pagerAdapter;

    public GuideIndicatorView(Context context) {
        super(context);

        init();
    }

    public GuideIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GuideIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    /**
     * Both drawables are loaded once here and shared by every dot ImageView, so all dots show the
     * same two Drawable instances.
     */
    private void init() {
        checkDrawable = getResources().getDrawable(R.drawable.guide_indicator_check);
        unCheckDrawable = getResources().getDrawable(R.drawable.guide_indicator_uncheck);
        checkDrawable.setBounds(0, 0, checkDrawable.getIntrinsicWidth(), checkDrawable.getIntrinsicHeight());
        unCheckDrawable.setBounds(0, 0, unCheckDrawable.getIntrinsicWidth(), unCheckDrawable.getIntrinsicHeight());
    }

    public void setupViewPager(ViewPager viewPager) {
        if (viewPager == null) {
            return;
        }

        // The listener is registered before the adapter check, so it stays attached even when no
        // dots are built; refresh then does nothing because there are no children.
        viewPager.addOnPageChangeListener(this);

        // Read before the dots are built so the loop can mark the matching index as checked.
        curPosition = viewPager.getCurrentItem();

        pagerAdapter = viewPager.getAdapter();

        if (pagerAdapter == null) {
            return;
        }

        final int count = pagerAdapter.getCount();

        // Clears dots from an earlier call so that repeated setup does not append a second set.
        removeAllViews();

        for (int i = 0; i < count ; i++) {
            ImageView imageView = new ImageView(getContext());
            imageView.setImageDrawable(i == curPosition ? checkDrawable : unCheckDrawable);

            MarginLayoutParams layoutParams = new MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Every dot, including the last, gets a 6dp right margin, so the row ends with
            // trailing space.
            layoutParams.rightMargin = ScreenUtil.dpToPx(getContext(), 6);
            addView(imageView, layoutParams);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        curPosition = position;
        refresh();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Relies on child index i being page i, which holds because setupViewPager adds the dots in
     * page order. It also relies on every child being an ImageView. Example: with 3 dots and
     * curPosition 1, child 1 gets the checked drawable and children 0 and 2 get the unchecked one.
     */
    private void refresh() {
        final int count = getChildCount();

        if (count <= 0) {
            return;
        }

        for (int i = 0; i < count; i++) {
            ImageView view = (ImageView) getChildAt(i);

            view.setImageDrawable(i == curPosition ? checkDrawable : unCheckDrawable);
        }
    }
}
