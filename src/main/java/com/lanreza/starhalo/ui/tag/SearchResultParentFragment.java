/*
 * Hosts six search tabs (all, image, video, moment, user and tag) in a ViewPager linked to a
 * TabLayout, where each child is a SearchTab built with the same key and referer. The child list
 * is built before the pager adapter because the adapter and the offscreen limit read its size.
 * When the key changes, or a page is selected, the current tab receives the key through
 * setSearchKey. Entering a tab is reported to AnalyticsTracker, and other screens can jump to a
 * tab by posting a TabSwitchEvent, which this fragment hears while its view exists.
 */
package com.lanreza.starhalo.ui.tag;

import android.os.Bundle;
import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixnobex.feature.base.publish.ui.PageTrackFragment;
import com.ixnobex.library.base.util.FormatUtils;
import com.ixnobex.library.base.util.ExecutorHolder;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.ui.home.AnalyticsTracker;
import com.lanreza.starhalo.ui.home.ImageFeedFragment;
import com.lanreza.starhalo.ui.moment.MomentFeedFragment;
import com.lanreza.starhalo.ui.tag.event.TabSwitchEvent;
import com.lanreza.starhalo.ui.widget.ViewPagerFixed;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 全部搜索结果
 */
public class SearchResultParentFragment extends PageTrackFragment implements SearchTab {

    /**
     * Indices line up with tabTitles and with the page numbers used in onEvent. Each entry must
     * also be a Fragment, because getItem casts it.
     */
    private List<SearchTab> fragments;
    private List<String> tabTitles;
    private String searchKey;
    private TabLayout tabLayout;
    private ViewPagerFixed viewPager;


    public static SearchResultParentFragment newInstance(String key, String referer) {
        Bundle args = new Bundle();
        args.putString("searchKey", key);
        setPrePageReferer(args, referer);
        SearchResultParentFragment fragment = new SearchResultParentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_result_parent, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This order is required: initTabs reads fragments for getCount and setOffscreenPageLimit.
        initFragments();
        initTabs(view);
        // Registered only after the pager exists, because onEvent drives viewPager; onDestroyView
        // unregisters.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    private void initFragments() {
        // Every child starts with the key that was passed to newInstance.
        searchKey = getArguments().getString("searchKey", "");
        fragments = new ArrayList<>();
        tabTitles = new ArrayList<>();
        fragments.add(SearchResultAllFragment.newInstance(searchKey, getReferer()));
        fragments.add(ImageFeedFragment.newSearchInstance(searchKey, getReferer()));
        fragments.add(SearchResultAllFragment.newVideoInstance(searchKey, getReferer()));
        fragments.add(MomentFeedFragment.newSearchInstance(searchKey, getReferer()));
        fragments.add(SearchResultAllFragment.newUserInstance(searchKey, getReferer()));
        fragments.add(SearchResultAllFragment.newTagInstance(searchKey, getReferer(), true));

        tabTitles.add(getString(R.string.all));
        tabTitles.add(getString(R.string.image));
        tabTitles.add(getString(R.string.video));
        tabTitles.add(getString(R.string.moment));
        tabTitles.add(getString(R.string.user));
        tabTitles.add(getString(R.string.tag));
    }

    private void initTabs(View parent) {
        tabLayout = parent.findViewById(R.id.tabLayout);
        viewPager = parent.findViewById(R.id.viewPager);
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return (Fragment) fragments.get(position);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The manager may hand back a restored fragment; keep the list pointing at it.
                Object item = super.instantiateItem(container, position);
                fragments.set(position, (SearchTab) item);
                return item;
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return tabTitles.get(position);
            }
        });
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Pushes the current key into the tab just selected, then reports entry into that
                // tab.
                refreshCurrentTab(position);
                reportTabEnter(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Keeps all six pages alive, so the instances in fragments stay attached while the user
        // swipes.
        viewPager.setOffscreenPageLimit(fragments.size());
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
    }

    @Override
    public void onShowRefresh(Bundle bundle) {
        super.onShowRefresh(bundle);
        // After a 500 ms delay, this reports entry into the first tab; the page currently shown is
        // not changed.
        viewPager.postDelayed(() -> {
            selectFirstTab();
        }, 500);

    }

    private void selectFirstTab() {
        reportTabEnter(0);
    }

    private void reportTabEnter(int position) {
        // Out-of-range positions produce no report.
        if (position < 0 || position >= fragments.size()) {
            return;
        }
        SearchTab fragment = fragments.get(position);
        // Tabs that are not PageTrackFragment produce no report.
        if (fragment instanceof PageTrackFragment) {
            String tab = ((PageTrackFragment) fragment).getReferrerSuffix();
            AnalyticsTracker statsReporter = new AnalyticsTracker();
            // A new tracker is created for each report, with "search" as the fixed source.
            statsReporter.reportSearchTab(tab, "search", getReferer());
        }
    }

    @Override
    public String getReferrerSuffix() {
        return "ser";
    }

    @Override
    public void setSearchKey(String searchKey) {
        // An unchanged key is ignored. Otherwise the pager jumps to the first tab without
        // animation, and 500 ms later that tab receives the key.
        if (FormatUtils.isEqual(searchKey, this.searchKey)) {
            return;
        }
        this.searchKey = searchKey;

        if (viewPager != null) viewPager.setCurrentItem(0, false);

        ExecutorHolder.postDelayed(() -> {
            refreshTab(0);
        }, 500);
    }

    private void refreshTab(int position) {
        refreshCurrentTab(position);
    }

    /**
     * position is only bounds-checked; the tab that gets the key is whichever page the pager
     * currently shows.
     */
    private void refreshCurrentTab(int position) {
        if (fragments == null) return;
        if (position < 0 || position >= fragments.size()) {
            return;
        }
        SearchTab fragment = fragments.get(viewPager.getCurrentItem());
        // SearchResultAllFragment returns early on an unchanged key, so reselecting one of its
        // tabs does not reload it.
        fragment.setSearchKey(searchKey);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TabSwitchEvent event) {
        if (event == null || viewPager == null) {
            return;
        }
        // Maps event tab codes to pager pages: 0 to video (2), 1 to image (1), 2 to moment (3), 3
        // to tag (5) and 4 to user (4). Other codes are ignored. The animated switch fires
        // onPageSelected, which pushes the key into the new tab.
        switch (event.tab) {
            case 0:
                viewPager.setCurrentItem(2, true);
                break;
            case 1:
                viewPager.setCurrentItem(1, true);
                break;
            case 2:
                viewPager.setCurrentItem(3, true);
                break;
            case 3:
                viewPager.setCurrentItem(5, true);
                break;
            case 4:
                viewPager.setCurrentItem(4, true);
                break;
            default:
                break;
        }
    }

}
