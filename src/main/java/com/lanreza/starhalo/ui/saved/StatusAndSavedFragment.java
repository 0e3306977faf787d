/*
 * Hosts two pages in a ViewPager with a tab strip: a status page at index 0 and the downloaded
 * list at index 1. onCreate reads the start page from the index argument. onActivityCreated builds
 * both child fragments into the shared fragments list, which the inner TabPagerAdapter reads for
 * its count and pages, and then wires the tabs. buildTabView makes each tab view and may put a red
 * dot on the download tab. Selecting that tab hides the dot and records in SpUtils that it was
 * seen, so later tab builds leave it off.
 */
package com.lanreza.starhalo.ui.saved;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ixnobex.feature.base.publish.ui.PageTrackFragment;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.ui.home.StatusFragment;
import com.lanreza.starhalo.ui.widget.CustomTabLayout;
import com.lanreza.starhalo.utils.SpUtils;

import java.util.ArrayList;
import java.util.List;

public class StatusAndSavedFragment extends PageTrackFragment implements View.OnClickListener {

    /**
     * Shared with TabPagerAdapter, which reads pages and count from it; position 0 is status and
     * position 1 is downloads.
     */
    private List<Fragment> fragments = new ArrayList<>();

    /**
     * Page to open first; Bundle.getInt gives 0 when the argument is absent.
     */
    private int startIndex;

    private CustomTabLayout tabLayout;

    /**
     * Stores the referer and the starting tab index; the one-argument overload opens the status
     * tab.
     */
    public static StatusAndSavedFragment newInstance(String referer,int index) {
        Bundle arguments = new Bundle();
        setPrePageReferer(arguments, referer);
        arguments.putInt("index",index);
        StatusAndSavedFragment fragment = new StatusAndSavedFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    public static StatusAndSavedFragment newInstance(String referer) {
        return newInstance(referer,0);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startIndex = getArguments().getInt("index");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_status_and_saved, null);
        bindViews(view);
        return view;
    }

    public void bindViews(View view) {
        viewPager = view.findViewById(R.id.view_pager);
        tabLayout = view.findViewById(R.id.tab_layout);
    }

    ViewPager viewPager;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both children receive this page's referer.
        DownloadListFragment downloadListFragment = DownloadListFragment.newInstance(getReferer());
        StatusFragment statusFragment = StatusFragment.newInstance(getReferer());
        // Cleared first so a repeated onActivityCreated does not append a second pair of pages.
        fragments.clear();
        fragments.add(statusFragment);
        fragments.add(downloadListFragment);
        // A limit of 3 is more than the two pages, so both stay created while the other tab is
        // shown.
        viewPager.setOffscreenPageLimit(3);
        // The child fragment manager ties the pages to this fragment's lifecycle.
        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        // Out-of-range indexes such as 2 are ignored, and the pager stays on page 0.
        if (startIndex < fragments.size()) {
            viewPager.setCurrentItem(startIndex);
        }
        // The provider is set ahead of setupWithViewPager; each tab view comes from buildTabView
        // with the adapter's title.
        tabLayout.setCustomViewProvider(position -> buildTabView(adapter, position));
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Opening the download tab clears its dot and stores download_red_show, which
                // buildTabView checks on later builds.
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

    // The download tab gets a red dot until the user has opened it once.
    private View buildTabView(TabPagerAdapter adapter, int position) {
        // Every tab gets its inflated title view; only position 1 may be changed further.
        View view = adapter.createTabView(position);
        if (position == 1) {
            // For example, starting on tab 0 with feed_download_tips_show true and
            // download_red_show still false shows the dot. Starting on tab 1, or after the flag
            // has been stored, leaves it hidden.
            if (startIndex != 1 && SpUtils.getBoolean("feed_download_tips_show", false) && !SpUtils.getBoolean("download_red_show", false)) {
                if (startIndex != 1) {
                    view.findViewById(R.id.red).setVisibility(View.VISIBLE);
                } else if (startIndex == 1) {
                    SpUtils.putBoolean("download_red_show", true);
                }
            }
        }
        return view;
    }

    /**
     * A non-static inner class, so it reads the outer fragments list and the fragment's resources
     * and context.
     */
    private class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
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
            // Position 1 maps to my_download; 0 and any other position use status_saver.
            String title = "";
            switch (position) {
                case 1:
                    title = getResources().getString(R.string.my_download);
                    break;
                case 0:
                default:
                    title = getResources().getString(R.string.status_saver);
                    break;

            }
            return title;
        }

        public View createTabView(final int position) {
            // Inflated with no parent; the title goes into the layout's android.R.id.text1 view.
            View tabView = LayoutInflater.from(getContext()).inflate(R.layout.tab_layout, null);
            TextView titleView = tabView.findViewById(android.R.id.text1);
            titleView.setText(getPageTitle(position));
            return tabView;
        }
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
}
