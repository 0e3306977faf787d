/*
 * Hosts the Invite and Connect pages in a ViewPager with tabs and a back button, and opens on the
 * tab index from its arguments. Its child pages reach it as their parent fragment or as
 * OnSelectListener, to switch tabs or to open the SMS page through FragmentNavigator.
 */
package com.ixnobex.feature.contactshare.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ixnobex.feature.base.host.FragmentNavigator;
import com.ixnobex.feature.base.publish.ServiceLocator;
import com.ixnobex.feature.base.publish.ui.PageTrackFragment;
import com.ixnobex.feature.contactshare.OnSelectListener;
import com.ixnobex.feature.contactshare.R;
import com.ixnobex.feature.contactshare.contract.ShareContract;

public class ShareTabFragment extends PageTrackFragment implements
        View.OnClickListener, ShareContract, OnSelectListener {

    private TabLayout tabLayout;

    /**
     * Starting page, read from the arguments in onViewCreated; stays 0 when no tab was given.
     */
    private int initialTab = 0;
    private Toolbar toolbar;
    private ImageView backButton;
    private ViewPager viewPager;

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contact_share, container, false);
    }

    @Override
    public void onViewCreated(final View view,
                              final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getArguments must not be null here; ShareCreator always sets them.
        initialTab = getArguments().getInt("TAB_INDEX", 0);
        initViews(view);
    }

    private void initViews(final View view) {
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        backButton = (ImageView) view.findViewById(R.id.back);
        tabLayout = (TabLayout) view.findViewById(R.id.tabLayout);
        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        backButton.setOnClickListener(this);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        // The child fragment manager makes each page a child of this fragment, which
        // InviteFragment relies on when it casts getParentFragment.
        viewPager.setAdapter(new TabPagerAdapter(getChildFragmentManager()));
        // Tab titles come from TabPagerAdapter.getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // Reuses the OnSelectListener path to open the start tab; for example, TAB_INDEX 1 opens
        // Connect.
        onSelected(initialTab);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onSelected(int position) {
        // The null check covers calls that come before initViews has found the pager.
        if (viewPager != null) {
            viewPager.setCurrentItem(position);
        }
    }

    /**
     * Opens a page of this share flow (the SMS list) as a page of its own.
     */
    public void startFragment(Fragment fragment) {
        ServiceLocator.get(FragmentNavigator.class).open(getContext(), fragment, null);
    }

    public class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        // Page fragment for the given position
        @Override
        public Fragment getItem(int position) {
            // Position 0 builds InviteFragment; every other position builds ConnectFragment, which
            // gets this fragment as its listener for switching tabs.
            if (position == 0) {
                return InviteFragment.newInstance(getReferer());
            } else {
                return ConnectFragment.newInstance(getReferer(), ShareTabFragment.this);
            }
        }

        // Page count
        @Override
        public int getCount() {
            // Two pages; getItem and getPageTitle both treat every position other than 0 as
            // Connect.
            return 2;
        }

        // Page title
        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0) {
                return "Invite";
            } else {
                return "Connect";
            }
        }
    }

    /**
     * Tracking is off for this container, while each child page turns its own on.
     */
    @Override
    protected boolean isTrackEnabled() {
        return false;
    }

    /**
     * Returns this, so callers holding a ShareContract get the fragment itself to show.
     */
    @Override
    public Fragment getFragment() {
        return this;
    }
}
