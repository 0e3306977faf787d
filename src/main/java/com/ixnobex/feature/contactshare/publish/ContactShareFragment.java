/*
 * Hosts the contact-sharing screen: a toolbar with its own back button above a scrollable two-tab
 * pager. Page 0 is InviteFragment and page 1 is ConnectFragment, both built with this fragment's
 * referer. It also acts as ConnectFragment's TabSwitchListener so that fragment can jump back to
 * the Invite page. InviteFragment depends on being its child when it opens SMSFragment.
 */
package com.ixnobex.feature.contactshare.publish;

import android.os.Bundle;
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
import com.ixnobex.feature.contactshare.R;
import com.ixnobex.feature.contactshare.TabSwitchListener;

public class ContactShareFragment extends BaseFragment implements View.OnClickListener, TabSwitchListener {
    private Toolbar toolbar;
    private ImageView backButton;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    public static ContactShareFragment newInstance(String referer) {
        Bundle args = new Bundle();
        putReferer(args, referer);

        ContactShareFragment fragment = new ContactShareFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contact_share, container, false);
    }

    @Override
    protected boolean isLazyLoad() {
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    private void initViews(View view) {
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        backButton = (ImageView) view.findViewById(R.id.back);
        tabLayout = (TabLayout) view.findViewById(R.id.tabLayout);
        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        backButton.setOnClickListener(this);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).i().b(false);
        // The child fragment manager makes both tab fragments children of this one, which lets
        // InviteFragment reach it through getParentFragment.
        viewPager.setAdapter(new PageAdapter(getChildFragmentManager()));
        // Tab labels come from getPageTitle once the pager has its adapter.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            // Back is handed to the activity; nothing is popped here.
            getActivity().onBackPressed();
        }
    }

    @Override
    public void switchTab(int position) {
        // If this is called before initViews, viewPager is still null and the switch is ignored;
        // ViewPager clamps an out-of-range position into 0..1.
        if (viewPager != null) {
            viewPager.setCurrentItem(position);
        }
    }

    public class PageAdapter extends FragmentPagerAdapter {

        public PageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Any position other than 0 yields ConnectFragment; getCount limits positions to 0 and
            // 1.
            if (position == 0) {
                return InviteFragment.newInstance(getReferer());
            }
            return ConnectFragment.newInstance(getReferer(), ContactShareFragment.this);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are fixed English strings, not string resources.
            if(position == 0){
                return "Invite";
            }
            return "Connect";
        }
    }
}
