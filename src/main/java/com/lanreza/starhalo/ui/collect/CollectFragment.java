/*
 * Favorites page with three tabs, for images, videos and moments, in a ViewPager linked to a
 * TabLayout. Views are found in onCreateView, but the child fragments, the pager adapter and tab
 * reporting are set up only in onLazyInitView. That method opens on the video tab and reports it
 * at once. The image and moment tabs report once each, the first time they are selected, using
 * their own referers. The order of the child fragment list fixes both the tab order and the tab
 * titles.
 */
package com.lanreza.starhalo.ui.collect;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ixnobex.feature.base.publish.ui.PageTrackFragment;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.ui.home.FeedReporter;
import com.lanreza.starhalo.ui.home.HomeVideoFragment;
import com.lanreza.starhalo.ui.home.ImageFeedFragment;
import com.lanreza.starhalo.ui.moment.MomentFeedFragment;

import java.util.ArrayList;
import java.util.List;

public class CollectFragment extends PageTrackFragment implements View.OnClickListener {

    ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Child pages in tab order, image then video then moment; getPageTitle depends on this order.
     */
    private List<Fragment> fragments = new ArrayList<>();
    boolean loaded;
    /**
     * Guards the one-time report for the image tab at position 0.
     */
    boolean firstTabReported;
    /**
     * Guards the one-time report for the moment tab at position 2.
     */
    boolean secondTabReported;

    /**
     * Puts the referer into a fresh argument bundle through setPrePageReferer before the fragment
     * is created.
     */
    public static CollectFragment newInstance(String referer) {
        Bundle arg = new Bundle();
        setPrePageReferer(arg, referer);
        CollectFragment fragment = new CollectFragment();
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_collect,container,false);
        initViews(view);
        return view;
    }


    public void initViews(View root) {
        // The toolbar id comes from the private-message module's R class; the toolbar becomes the
        // host's action bar, so the host must be an AppCompatActivity.
        Toolbar toolbar = root.findViewById(com.ixnobex.feature.privatemessage.R.id.title_bar);
        setHasOptionsMenu(true);
        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);

        viewPager = root.findViewById(R.id.view_pager);
        tabLayout = root.findViewById(R.id.tab_layout);



    }


    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        ImageFeedFragment fragment = ImageFeedFragment.newCollectInstance(getReferer());
        HomeVideoFragment videoFragment = HomeVideoFragment.newInstance(4, null, "video", "", getReferer(), null, null, null);
        MomentFeedFragment momentFragment = MomentFeedFragment.newCollectInstance(getReferer());
        // Cleared first so that a repeated call does not add a second set of pages.
        fragments.clear();
        fragments.add(fragment);
        fragments.add(videoFragment);
        fragments.add(momentFragment);
        // A limit of 3 keeps all three pages alive instead of rebuilding them when the user
        // swipes.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(new CollectPagerAdapter(getChildFragmentManager()));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // the image and moment tabs are reported only the first time they are shown
            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    if (!firstTabReported) {
                        firstTabReported = true;
                        // Report type 1 is used for images, 2 for moments, and 0 for videos below.
                        new FeedReporter().reportFavoriteShow(getActivity(), 1, fragment.getReferer());
                    }
                } else if (position == 1) {
                } else if (position == 2) {
                    if (!secondTabReported) {
                        secondTabReported = true;
                        new FeedReporter().reportFavoriteShow(getActivity(), 2, momentFragment.getReferer());
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Opens on the video tab; selecting position 1 sends no report, so the video report is
        // sent directly below.
        viewPager.setCurrentItem(1);
        // Linked after the adapter is set so tab labels come from getPageTitle(). Any position outside 0-2
        // gets the video label.
        tabLayout.setupWithViewPager(viewPager);
        // Sent once per lazy init, even if the user never leaves the video tab.
        new FeedReporter().reportFavoriteShow(getActivity(), 0, videoFragment.getReferer());
        loaded = true;
    }

    @Override
    public String getReferrerSuffix() {
        return "fv";
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    protected boolean isTrackEnabled() {
        return false;
    }

    private class CollectPagerAdapter extends FragmentPagerAdapter {

        public CollectPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // The count follows the list, so it stays 0 until onLazyInitView fills it.
            return fragments.size();
        }

        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The titles must stay aligned with the order in which onLazyInitView adds the
            // fragments.
            String title = getResources().getString(R.string.video);
            switch (position) {
                case 0:
                    title = getResources().getString(R.string.image);
                    break;
                case 1:
                    title = getResources().getString(R.string.video);
                    break;
                case 2:
                    title = getResources().getString(R.string.moment);
                    break;
            }
            return title;
        }


    }
}
