/*
 * Shows a swipeable introduction pager inside a tracked page fragment and hands control back to
 * the host activity when the user leaves it. initViews wires the pager, its page indicator and the
 * skip label once the layout is inflated. Pages are built on demand from the guideImages array.
 * Both the skip label and each page's enter button go through onClick, which calls goToLaunch and
 * reports an analytics event.
 */
package com.lanreza.starhalo.ui.guide;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixnobex.feature.base.publish.EventLogger;
import com.ixnobex.feature.base.publish.ui.PageTrackFragment;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.ui.LaunchActivity;
import com.lanreza.starhalo.ui.widget.GuideIndicatorView;

public class GuideFragment extends PageTrackFragment implements View.OnClickListener {

    private ViewPager viewPager;
    private GuideIndicatorView indicatorView;
    private TextView skipView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_guide, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    private void initViews(View view) {
        viewPager = view.findViewById(R.id.viewPager);
        skipView = view.findViewById(R.id.tvSkip);
        indicatorView = view.findViewById(R.id.guideIndicatorView);

        // Both the page count and each page's image resource come from this array, so the
        // last-page checks below depend on its length.
        final int[] guideImages = new int[0];

        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return guideImages.length;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                LayoutInflater inflater = getLayoutInflater();
                View pageView = inflater.inflate(R.layout.view_item_guide, container, false);
                ImageView imageView = pageView.findViewById(R.id.imageView);
                // A failure to set the image is printed and swallowed, so the page is still added
                // and its enter button is still wired.
                try {
                    imageView.setImageResource(guideImages[position]);
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                // only the last page shows the enter button
                View btnGo = pageView.findViewById(R.id.btnGo);
                btnGo.setOnClickListener(GuideFragment.this);
                // With three images, only position 2 shows the button and every earlier page hides
                // it.
                btnGo.setVisibility(position == guideImages.length - 1 ? View.VISIBLE : View.GONE);
                container.addView(pageView);
                return pageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // The object passed in is the page view returned by instantiateItem, which is why
                // isViewFromObject compares by identity.
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Mirrors the enter button: the skip label is hidden on the last page and shown on
                // every other. This only runs once a page is selected, so the label's starting
                // state comes from the layout.
                skipView.setVisibility(position == guideImages.length - 1 ? View.GONE : View.VISIBLE);
            }
        });

        indicatorView.setupViewPager(viewPager);
        skipView.setOnClickListener(this);
        EventLogger.create("introduction_page_show").report();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tvSkip) {
            goToLaunch();
            // pic_num is 1-based, so skipping from the first page reports 1.
            EventLogger.create("skip_introduction_page")
                    .put("pic_num", String.valueOf(viewPager.getCurrentItem() + 1))
                    .report();
        } else if (v.getId() == R.id.btnGo) {
            goToLaunch();
            EventLogger.create("introduction_page_enter").report();
        }
    }

    private void goToLaunch() {
        FragmentActivity activity = getActivity();
        // Only a LaunchActivity host is told the guide finished. In any other host, or once
        // detached, the tap only logs its event.
        if (activity != null && activity instanceof LaunchActivity) {
            ((LaunchActivity)activity).onGuideFinished();
        }
    }

    public boolean isSkippable() {
        return true;
    }
}
