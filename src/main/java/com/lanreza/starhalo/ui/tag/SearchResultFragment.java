/*
 * Hosts the search result tabs in a ViewPager and passes the current search keyword to the tab
 * that is showing. initFragments builds the tab list from the app config, in config order, and
 * keeps each tab as an OnKeywordSelectedListener in a list parallel to the titles. A new keyword
 * from outside arrives through onKeywordSelected and reaches the first tab after a delay. Page
 * switches deliver the keyword to the current tab and report a tab switch. SearchJumpEvent on the
 * EventBus moves the pager, and the registration lasts as long as the view.
 */
package com.lanreza.starhalo.ui.tag;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ixnobex.feature.base.publish.ui.PageTrackFragment;
import com.ixnobex.library.base.util.FormatUtils;
import com.ixnobex.library.base.util.ExecutorHolder;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.helper.AppConfigHelper;
import com.lanreza.starhalo.ui.home.FeedReporter;
import com.lanreza.starhalo.ui.home.ImageFeedFragment;
import com.lanreza.starhalo.ui.moment.MomentFeedFragment;
import com.lanreza.starhalo.ui.tag.event.SearchJumpEvent;
import com.lanreza.starhalo.ui.widget.ViewPagerFixed;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchResultFragment extends PageTrackFragment implements OnKeywordSelectedListener {
    private ViewPagerFixed viewPager;
    private TabLayout tabLayout;

    /**
     * Same index as titles; entries are replaced by the fragment instances the pager actually uses
     * (see instantiateItem).
     */
    private List<OnKeywordSelectedListener> fragments;
    private List<String> titles;
    /**
     * Set from the arguments at first, then replaced by each new keyword from onKeywordSelected.
     */
    private String searchKey;

    public static SearchResultFragment newInstance(String searchKey, String prePageReferer) {
        Bundle args = new Bundle();
        args.putString("searchKey", searchKey);
        setPrePageReferer(args, prePageReferer);

        SearchResultFragment fragment = new SearchResultFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_result_parent, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initFragments();
        initViews(view);
        // Registered only after the pager exists, since onEvent drives it; unregistered in
        // onDestroyView.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    private void initFragments() {
        // Unknown tab tags are skipped, so the page count equals the number of recognized tags,
        // and with none configured the pager has no pages. The "post" tab is created without the
        // keyword and gets it only through onKeywordSelected.
        searchKey = getArguments().getString("searchKey", "");
        fragments = new ArrayList<>();
        titles = new ArrayList<>();

        // append fragments according to settings.
        for (String tabTag : AppConfigHelper.getInstance().getSearchTabs()) {
            switch (tabTag) {
                case "post":
                    fragments.add(com.lanreza.starhalo.ui.mix.SearchResultFragment.Companion.newInstance(getReferer()));
                    titles.add(getString(R.string.post));
                    break;
                case "image":
                    ImageFeedFragment imageFragment = ImageFeedFragment.newSearchInstance(searchKey, getReferer());
                    fragments.add(imageFragment);
                    titles.add(getString(R.string.image));
                    break;
                case "video":
                    SearchFragment videoFragment = SearchFragment.newVideoInstance(searchKey, getReferer());
                    fragments.add(videoFragment);
                    titles.add(getString(R.string.video));
                    break;
                case "show":
                    MomentFeedFragment momentFragment = MomentFeedFragment.newSearchInstance(searchKey, getReferer());
                    fragments.add(momentFragment);
                    titles.add(getString(R.string.moment));
                    break;
                case "user":
                    SearchFragment userFragment = SearchFragment.newUserInstance(searchKey, getReferer(), true);
                    fragments.add(userFragment);
                    titles.add(getString(R.string.user));
                    break;
                case "topic":
                    SearchFragment tagFragment = SearchFragment.newTagInstance(searchKey, getReferer(), true, false);
                    fragments.add(tagFragment);
                    titles.add(getString(R.string.topic));
                    break;
            }
        }
    }

    private void initViews(View view) {
        tabLayout = view.findViewById(R.id.tabLayout);
        viewPager = view.findViewById(R.id.viewPager);

        viewPager.setAdapter(new androidx.fragment.app.FragmentPagerAdapter(getChildFragmentManager()){

            @Override
            public Fragment getItem(int position) {
                return (Fragment) fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles.get(position);
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // FragmentPagerAdapter reuses a fragment already held by the child
                // FragmentManager, for example after recreation, instead of calling getItem.
                // Swapping the list entry for that instance lets keyword delivery and tracking
                // reach the fragment actually shown.
                Fragment fragment = (Fragment) super.instantiateItem(container, position);
                fragments.set(position, (OnKeywordSelectedListener) fragment);
                return fragment;
            }
        });
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                notifyPageSelected(position);
                trackPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Keeps every tab alive, so switching tabs does not destroy and recreate them.
        viewPager.setOffscreenPageLimit(fragments.size());

        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
    }

    @Override
    public void onLazyInitView(@Nullable Bundle bundle) {
        super.onLazyInitView(bundle);
        // Reports the first tab as viewed 500 ms after lazy init, once the pager is set up.
        viewPager.postDelayed(() -> selectDefaultTab(), 500);
    }

    private void selectDefaultTab() {
        trackPage(0);
    }

    private void trackPage(int position) {
        // Only tabs that are PageTrackFragment report, using the tab's own suffix, the label
        // "search" and this fragment's referer.
        if (position >= 0 && position < fragments.size()) {
            OnKeywordSelectedListener fragment = fragments.get(position);
            if (fragment instanceof PageTrackFragment) {
                String referrerSuffix = ((PageTrackFragment) fragment).getReferrerSuffix();
                FeedReporter reporter = new FeedReporter();
                reporter.reportTabSwitch(referrerSuffix, "search", getReferer());
            }
        }
    }

    @Override
    public void onKeywordSelected(String key) {
        // A keyword equal to the current one returns here, so the tabs are not notified again.
        if (FormatUtils.isEqual(key, searchKey)) return;
        searchKey = key;
        if (viewPager != null) {
            // Jumps to the first tab without animation, then after 500 ms hands the keyword to it
            // through notifyPageSelected(0).
            viewPager.setCurrentItem(0, false);
        }
        ExecutorHolder.postDelayed(() -> onPageChanged(0), 500);
    }

    private void onPageChanged(int position) {
        notifyPageSelected(position);
    }

    private void notifyPageSelected(int position) {
        if (fragments == null) {
            return;
        }
        // position only decides whether the call goes ahead; the listener that receives the
        // keyword is the pager's current item, read at call time.
        if (position < 0 || position >= fragments.size()) {
            return;
        }
        OnKeywordSelectedListener fragment = fragments.get(viewPager.getCurrentItem());
        fragment.onKeywordSelected(searchKey);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SearchJumpEvent event) {
        if (event == null || viewPager == null) return;
        // Maps an event index to a pager position, e.g. index 0 selects position 2 and index 3
        // selects position 5. The positions refer to the tab order built in initFragments, and
        // other indices are ignored.
        switch (event.index) {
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

    @Override
    public String getReferrerSuffix() {
        // Returned as this page's suffix when a parent tracks it as a PageTrackFragment, the way
        // trackPage reads it from the tabs.
        return "ser";
    }
}
