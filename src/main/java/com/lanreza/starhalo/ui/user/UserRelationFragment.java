/*
 * Two-tab page for one author, following and followers, with each tab a FollowListFragment. A
 * FragmentPagerAdapter feeds a ViewPager that is linked to a TabLayout. The toolbar becomes the
 * activity's support action bar with its title hidden. The isToFollower argument picks which tab
 * opens first, and page tracking is off for this fragment.
 */
package com.lanreza.starhalo.ui.user;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ixnobex.feature.base.publish.ui.PageTrackFragment;
import com.lanreza.starhalo.R;

public class UserRelationFragment extends PageTrackFragment implements View.OnClickListener {
    private String authorId;
    private ImageView back;
    private TabLayout tabLayout;
    private Toolbar toolbar;
    private ViewPager viewPager;

    /**
     * Stores the starting tab, the author id and the referer in the arguments.
     */
    public static UserRelationFragment newInstance(boolean isToFollower, String authorId, String referer) {
        Bundle args = new Bundle();
        args.putBoolean("isToFollower", isToFollower);
        args.putString("authorId", authorId);
        setPrePageReferer(args, referer);
        UserRelationFragment fragment = new UserRelationFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user_relation, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    private void initViews(View root) {
        this.toolbar = root.findViewById(R.id.topAppBar);
        this.back = root.findViewById(R.id.back);
        this.tabLayout = root.findViewById(R.id.tabLayout);
        this.viewPager = root.findViewById(R.id.viewPager);
        this.back.setOnClickListener(this);
        ((AppCompatActivity) getActivity()).setSupportActionBar(this.toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Using the child fragment manager makes the tab pages belong to this fragment.
        this.viewPager.setAdapter(new RelationPagerAdapter(getChildFragmentManager()));
        this.tabLayout.setupWithViewPager(this.viewPager);
        this.tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // With no arguments, authorId stays null and the pager stays on the first tab, following.
        if (getArguments() != null) {
            // isToFollower true gives index 1, the followers tab. False or missing gives index 0,
            // the following tab.
            int startItem = getArguments().getBoolean("isToFollower", false) ? 1 : 0;
            this.authorId = getArguments().getString("authorId");
            this.viewPager.setCurrentItem(startItem);
        }
    }

    public class RelationPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
        public RelationPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Type 1 lists followers and type 0 lists following, both for authorId with this
            // page's referer. authorId is read when a page is built, not when the adapter is
            // created.
            return isFollowersTab(position) ? FollowListFragment.newInstance(1, authorId, getReferer()) : FollowListFragment.newInstance(0, authorId, getReferer());
        }

        @Override
        public int getCount() {
            // Fixed at two tabs, so only positions 0 and 1 exist.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return isFollowersTab(position) ? getString(R.string.followers) : getString(R.string.following);
        }

        /**
         * One mapping from position 1 to followers, shared by getItem and getPageTitle so each
         * tab's title matches its content.
         */
        boolean isFollowersTab(int position) {
            return position == 1;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            getActivity().onBackPressed();
        }
    }

    @Override
    protected boolean isTrackEnabled() {
        return false;
    }
}
