/*
 * Hosts a two-page tab screen: a ViewPager whose adapter builds an invite page at position 0 and a
 * connect page otherwise, linked to a scrollable TabLayout. onViewCreated reads the starting tab
 * from the fragment arguments, then initViews wires the back button, toolbar, pager and tabs
 * before selecting that tab. The connect page receives this fragment itself, and selectTab moves
 * the pager to a given page.
 */
package com.ixnobex.feature.contactshare.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixnobex.feature.base.publish.ui.BaseFragment;
import com.ixnobex.feature.contactshare.ContactShareTabListener;
import com.ixnobex.feature.contactshare.R;
import com.ixnobex.feature.contactshare.view.ContactListView;

public class ContactShareFragment extends BaseFragment implements View.OnClickListener, ContactListView, ContactShareTabListener {

    private Toolbar toolbar;
    private ImageView backButton;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private int tabIndex = 0;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contact_share, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Requires arguments to have been set on the fragment; a missing TAB_INDEX key falls back
        // to 0, the Invite page.
        tabIndex = getArguments().getInt("TAB_INDEX", 0);

        initViews(view);
    }

    private void initViews(View view) {

        toolbar = view.findViewById(R.id.toolbar);
        backButton = view.findViewById(R.id.back);
        tabLayout = view.findViewById(R.id.tabLayout);
        viewPager = view.findViewById(R.id.viewPager);

        backButton.setOnClickListener(this);

        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).i().b(false);

        // Pages are nested inside this fragment, hence the child fragment manager;
        // setupWithViewPager follows setAdapter so the tabs are built from the adapter's two page
        // titles.
        viewPager.setAdapter(new PageAdapter(getChildFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        // Runs after the adapter is set so setCurrentItem has pages to move to; for example,
        // TAB_INDEX 1 opens Connect.
        selectTab(tabIndex);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void selectTab(int index) {
        // viewPager is assigned only in initViews, so calls made before the view is built do
        // nothing.
        if (viewPager != null) {
            viewPager.setCurrentItem(index);
        }
    }

    public class PageAdapter extends FragmentPagerAdapter {

        public PageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // Any position other than 0 yields a connect page; getCount limits positions to 0 and
            // 1.
            if (i == 0) {
                return InviteFragment.newInstance(getReferer());
            } else {
                return ConnectFragment.newInstance(getReferer(), ContactShareFragment.this);
            }
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0) {
                return "Invite";
            } else {
                return "Connect";
            }
        }
    }

    @Override
    protected boolean isTimingEnabled() {
        return false;
    }

    @Override
    public Fragment asFragment() {
        return this;
    }
}
