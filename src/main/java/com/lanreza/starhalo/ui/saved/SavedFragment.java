/*
 * Hosts the saved-media screen as three tabbed pages: images, videos and statuses. onCreateView
 * wires the toolbar and finds the pager, and the child fragments are built later in
 * onLazyInitView. They are then handed to a FragmentPagerAdapter whose count, pages and titles all
 * come from the shared fragments list.
 */
package com.lanreza.starhalo.ui.saved;

import android.os.Bundle;
import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixnobex.feature.base.publish.ui.PageTrackFragment;
import com.lanreza.starhalo.R;

import java.util.ArrayList;
import java.util.List;

public class SavedFragment extends PageTrackFragment implements View.OnClickListener {

    private TabLayout tabLayout;
    ViewPager viewPager;
    /**
     * The list order is the tab order, and getPageTitle assumes images at 0, video at 1 and status
     * at 2.
     */
    private List<Fragment> fragments = new ArrayList<>();

    public SavedFragment() {
        // required empty
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tabs, container, false);
        initViews(rootView);
        return rootView;
    }

    public void initViews(View rootView) {
        Toolbar toolbar = rootView.findViewById(R.id.title_bar);
        setHasOptionsMenu(true);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        viewPager = rootView.findViewById(R.id.view_pager);
        tabLayout = rootView.findViewById(R.id.tabLayout);
    }

    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);

        // All three pages receive this fragment's referrer.
        VideoSavedFragment videoSavedFragment = VideoSavedFragment.newInstance(getReferer());
        StatusSavedFragment statusSavedFragment = StatusSavedFragment.newInstance(getReferer());
        DPsSavedFragment dPsSavedFragment = DPsSavedFragment.newInstance(getReferer());
        // Clearing first keeps the list from growing if onLazyInitView runs again.
        fragments.clear();
        fragments.add(dPsSavedFragment);
        fragments.add(videoSavedFragment);
        fragments.add(statusSavedFragment);
        // With three pages, a limit of 3 keeps every page alive while the user swipes.
        viewPager.setOffscreenPageLimit(3);

        // The child fragment manager scopes the pages to this fragment.
        viewPager.setAdapter(new SavedPagerAdapter(getChildFragmentManager()));

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(final int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The screen opens on index 1, the video tab.
        viewPager.setCurrentItem(1);
        // Tabs are built from the pager after its adapter is set, so the titles come from
        // getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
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
        return "dl";
    }

    private class SavedPagerAdapter extends FragmentPagerAdapter {

        public SavedPagerAdapter(FragmentManager fm) {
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
            // Any position past 1 gets the status title, which covers index 2.
            switch (position) {
                case 0:
                    return getResources().getString(R.string.image);
                case 1:
                    return getResources().getString(R.string.video);
                default:
                    return getResources().getString(R.string.status);
            }
        }

    }
}
