/*
 * Hosts a two-tab pager of the status list and the downloaded videos, opening on the tab index
 * passed to newInstance. Each tab gets a custom view built by createCustomTab, which can show a
 * red dot on the downloads tab. Two SpUtils flags decide whether the dot shows: once the downloads
 * tab is selected, "download_red_show" is stored as true, so later tab builds skip the dot.
 */
package com.lanreza.starhalo.ui.saved;

import android.os.Bundle;
import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnobex.feature.base.publish.ui.PageTrackFragment;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.ui.home.StatusFragment;
import com.lanreza.starhalo.ui.widget.CustomTabLayout;
import com.lanreza.starhalo.utils.SpUtils;

import java.util.ArrayList;
import java.util.List;

public class StatusAndDownloadFragment extends PageTrackFragment implements View.OnClickListener {

    private CustomTabLayout customTabLayout;
    ViewPager viewPager;
    private List<Fragment> fragments = new ArrayList<>();

    public StatusAndDownloadFragment() {
        // required empty
    }

    /**
     * index picks the initial tab. A value outside the list is ignored in onLazyInitView.
     */
    public static StatusAndDownloadFragment newInstance(String pageRefer, int index) {
        Bundle bundle = new Bundle();
        PageTrackFragment.setPrePageReferer(bundle, pageRefer);
        bundle.putInt("index", index);
        StatusAndDownloadFragment statusAndDownloadFragment = new StatusAndDownloadFragment();
        statusAndDownloadFragment.setArguments(bundle);
        return statusAndDownloadFragment;
    }

    public static StatusAndDownloadFragment newInstance(String pageRefer) {
        // The single-argument form opens on the first tab, index 0.
        return newInstance(pageRefer, 0);
    }

    private int tabIndex;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read in onCreate so tabIndex is set before onLazyInitView and before the tab views are built.
        tabIndex = getArguments().getInt("index");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_status_and_saved, null);
        initViews(rootView);
        return rootView;
    }

    public void initViews(View rootView) {
        viewPager = rootView.findViewById(R.id.view_pager);
        customTabLayout = rootView.findViewById(R.id.tabLayout);
    }

    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);

        VideoSavedFragment videoSavedFragment = VideoSavedFragment.newInstance(getReferer());
        StatusFragment statusFragment = StatusFragment.newInstance(getReferer());
        fragments.clear();
        // Index 0 is the status tab and index 1 the downloads tab. The titles and red-dot logic
        // both assume this order.
        fragments.add(statusFragment);
        fragments.add(videoSavedFragment);
        viewPager.setOffscreenPageLimit(3);

        StatusAndDownloadPagerAdapter pagerAdapter = new StatusAndDownloadPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        // Only the upper bound is checked. For example, an index of 2 with two pages is skipped
        // and the pager stays on page 0.
        if (tabIndex < fragments.size()) {
            viewPager.setCurrentItem(tabIndex);
        }

        // The view provider is registered before setupWithViewPager builds the tabs from the
        // adapter.
        customTabLayout.setCustomViewProvider(position -> createCustomTab(pagerAdapter, position));
        customTabLayout.setupWithViewPager(viewPager);

        customTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // This relies on each tab having the custom view from createCustomTab, which
                // contains R.id.red. Storing the flag keeps the dot from returning on later
                // builds.
                if (tab.getPosition() == 1) {
                    tab.getCustomView().findViewById(R.id.red).setVisibility(View.GONE);
                    SpUtils.putBoolean("download_red_show", true);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    private View createCustomTab(StatusAndDownloadPagerAdapter pagerAdapter, int position) {
        View tab = pagerAdapter.createTabView(position);
        // The dot shows only when all of these hold: this is the downloads tab, the screen did not
        // open on it, "feed_download_tips_show" is true, and "download_red_show" is still false.
        if (position == 1 && tabIndex != 1) {
            if (SpUtils.getBoolean("feed_download_tips_show", false) && !SpUtils.getBoolean("download_red_show", false)) {
                if (tabIndex != 1) {
                    tab.findViewById(R.id.red).setVisibility(View.VISIBLE);
                } else if (tabIndex == 1) {
                    SpUtils.putBoolean("download_red_show", true);
                }
            }
        }
        return tab;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected boolean isTrackEnabled() {
        return false;
    }

    @Override
    public String getReferrerSuffix() {
        return "saver";
    }

    private class StatusAndDownloadPagerAdapter extends FragmentPagerAdapter {

        public StatusAndDownloadPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getResources().getString(R.string.status_saver);
                case 1:
                    return getResources().getString(R.string.my_download);
                default:
                    return getResources().getString(R.string.status_saver);
            }
        }

        public View createTabView(int index) {
            // The inflated layout must contain android.R.id.text1, which receives the title for
            // that position.
            View tab = LayoutInflater.from(getContext()).inflate(R.layout.tab_layout, null);
            ((TextView) tab.findViewById(android.R.id.text1)).setText(getPageTitle(index));
            return tab;
        }
    }
}
