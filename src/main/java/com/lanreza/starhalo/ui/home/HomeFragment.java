/*
 * Builds the home screen: a tab strip over a pager whose pages come from the tab list held by
 * AppConfigHelper, plus a header with language, status, invite and search entries and a
 * back-to-top button. onCreateView binds the views, and bindViews ends in setupTabs, which creates
 * the adapter. The adapter records each live page in `fragments` by position, and startRefresh and
 * the language event act on that map. selectedTab is shared by the "TabName" argument, page
 * changes and the "KEY_TO_CHANGE_TAB" bus value. EventBus registration in onCreateView is paired
 * with unregistering in onDestroyView, and every subscriber runs on the main thread.
 */
package com.lanreza.starhalo.ui.home;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.ixnobex.feature.base.publish.ServiceLocator;
import com.ixnobex.feature.base.publish.ui.PageTrackFragment;
import com.ixnobex.feature.contactshare.contract.ShareContract;
import com.ixnobex.feature.network.okhttp.NetworkRequest2;
import com.ixnobex.feature.publish.PublishRefreshable;
import com.ixnobex.library.base.entity.BaseRequestEntity;
import com.ixnobex.library.base.eventbus.LiveEventBus;
import com.ixnobex.library.base.util.FormatUtils;
import com.ixnobex.library.base.util.ExecutorHolder;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.account.StatusLoader;
import com.ixnobex.feature.base.publish.EventLogger;
import com.lanreza.starhalo.api.HotWordRequest;
import com.lanreza.starhalo.app.StarHaloApplication;
import com.lanreza.starhalo.entity.HotWord;
import com.lanreza.starhalo.entity.TabUnionEntity;
import com.lanreza.starhalo.event.DownloadEvent;
import com.lanreza.starhalo.event.RefreshLanguageEvent;
import com.lanreza.starhalo.event.ShowWhatsappTispEvent;
import com.lanreza.starhalo.feedad.AdLoaderHelper;
import com.lanreza.starhalo.helper.AppConfigHelper;
import com.lanreza.starhalo.jsbridge.GameWebViewFragment;
import com.lanreza.starhalo.ui.base.BaseFragment;
import com.lanreza.starhalo.ui.base.FragmentContainerActivity;
import com.lanreza.starhalo.ui.home.event.HomeJumpEvent;
import com.lanreza.starhalo.ui.home.widget.CustomViewPager;
import com.lanreza.starhalo.ui.image.GridScrollShowRecordHelper;
import com.lanreza.starhalo.ui.language.LanguageSelectDialogFragment;
import com.lanreza.starhalo.ui.saved.StatusAndSavedFragment;
import com.lanreza.starhalo.ui.tag.SearchActivity;
import com.lanreza.starhalo.ui.widget.CustomTabLayout;
import com.lanreza.starhalo.ui.widget.FabScrollBehavior;
import com.lanreza.starhalo.utils.AppUtils;
import com.lanreza.starhalo.utils.LanguageUtils;
import com.lanreza.starhalo.utils.ScreenUtil;
import com.lanreza.starhalo.utils.SpUtils;
import com.lanreza.starhalo.utils.statusbar.StatusBarHelper;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeFragment extends BaseFragment implements View.OnClickListener, FeedConfig {

    /**
     * Swiping is switched per page: onPageSelected turns it off on h5 tabs and back on for every
     * other tab.
     */
    private CustomViewPager viewPager;

    private CustomTabLayout tabLayout;
    private ImageView languageIcon;
    private View statusView;
    private View inviteView;
    private RelativeLayout languageLayout;
    private CollapsingToolbarLayout collapsingToolbar;
    private AppBarLayout appBar;
    private View redDot;
    private TextView searchText;
    private FloatingActionButton fabTop;

    /**
     * Created only in setupTabs, so it stays null when getTabs returned null; the language event
     * checks for that.
     */
    HomePagerAdapter pagerAdapter;

    /**
     * Position i in this list is pager position i, and it supplies that page's title, fragment
     * kind and reported name.
     */
    private List<TabUnionEntity> tabs;
    /**
     * Index of the page to show, written by the "TabName" match, by onPageSelected and by
     * selectTabLater.
     */
    private int selectedTab = 0;

    /**
     * Keyed by pager position: filled in instantiateItem, and emptied in destroyItem and
     * notifyDataSetChanged, so it holds only pages the adapter currently has.
     */
    private SparseArray<Fragment> fragments = new SparseArray<>();

    /**
     * The name is stored only when non-empty; setupTabs compares it case-insensitively with each
     * tab name, so "trending" opens a tab named "Trending".
     */
    public static HomeFragment newInstance(String tabName) {
        Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(tabName)) {
            bundle.putString("TabName", tabName);
        }

        HomeFragment homeFragment = new HomeFragment();
        homeFragment.setArguments(bundle);
        return homeFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_home_v2, container, false);
        // The top padding gets the status bar height only when the bar is translucent; the bottom
        // always keeps home_bottom_tab_height free.
        if (StatusBarHelper.isTranslucent()) {
            root.setPadding(0, ScreenUtil.getStatusBarHeight(getActivity()), 0, getResources().getDimensionPixelOffset(R.dimen.home_bottom_tab_height));
        } else {
            root.setPadding(0, 0, 0, getResources().getDimensionPixelOffset(R.dimen.home_bottom_tab_height));
        }
        bindViews(root);
        // Registered here and unregistered in onDestroyView, so the @Subscribe methods run only
        // while the view exists.
        EventBus.getDefault().register(this);
        // Bound to this fragment's lifecycle; an Integer posted under this key becomes the page to
        // show.
        LiveEventBus.get().with("KEY_TO_CHANGE_TAB", Integer.class).observe(this,
                this::selectTabLater);
        LiveEventBus.get().with("RefreshFollowFeedsEvent", Integer.class).observe(this, HomeFragment::ignoreInteger);
        AdLoaderHelper.getInstance(StarHaloApplication.getAppContext()).loadStatusFeed(getActivity());
        AdLoaderHelper.getInstance(StarHaloApplication.getAppContext()).loadExitPop(getActivity());
        // Runs 5000 ms later on the main handler and calls getActivity() at that time, not now.
        StarHaloApplication.getMainHandler().postDelayed(this::prefetchHomeData, 5000L);
        return root;
    }

    private static void ignoreInteger(Integer integer) {

    }

    /**
     * Ignores null values and values that arrive before viewPager is bound; posting to the pager
     * applies the switch after its pending work, so posting 2 shows the third page.
     */
    private void selectTabLater(Integer currentTab) {
        if (viewPager == null || currentTab == null) {
            return;
        }
        selectedTab = currentTab;
        viewPager.post(this::applyCurrentTab);
    }

    private void applyCurrentTab() {
        viewPager.setCurrentItem(selectedTab);
    }

    private void prefetchHomeData() {
        AdLoaderHelper.getInstance(StarHaloApplication.getAppContext()).loadTopic(getActivity());
        AdLoaderHelper.getInstance(StarHaloApplication.getAppContext()).loadStatusDetail(getActivity());
        AdLoaderHelper.getInstance(StarHaloApplication.getAppContext()).loadFeedDownload(getActivity());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // When restored from saved state, a layout pass is requested so the pager lays out its
        // restored pages.
        if (savedInstanceState != null) {
            viewPager.requestLayout();
        }
        loadHotWord();
    }

    @Override
    public String getReferrerSuffix() {
        return "hm";
    }

    @Override
    protected boolean isTrackEnabled() {
        return false;
    }

    /**
     * Asks HotWordRequest with argument 1; on success the first word goes into the search box, but
     * only for a non-empty list while the fragment is still added. Errors are ignored and the box
     * keeps its text.
     */
    private void loadHotWord() {
        HotWordRequest.create(1, new NetworkRequest2.ResponseCallback<BaseRequestEntity<List<HotWord>>>() {
            @Override
            public void onSuccess(BaseRequestEntity<List<HotWord>> response, Object o, boolean b) {
                if (response != null && response.getData() != null && response.getData().size() > 0
                        && isAdded() && !isDetached()) {
                    String word = response.getData().get(0).getWord();
                    searchText.setText(word);
                }
            }

            @Override
            public void onError(Exception e, Object o) {

            }
        }).execute();
    }

    public void showScanTips() {
        // Anchored on the status view with x offset 0 and y offset of minus 6 dp.
        AppUtils.showGuideView(getContext(), statusView, 0,
                -ScreenUtil.dpToPx(getContext(), 6.0F), getString(R.string.scan_tips));
    }

    public void bindViews(View view) {
        viewPager = view.findViewById(R.id.home_view_pager);
        tabLayout = view.findViewById(R.id.tab_layout);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        languageIcon = view.findViewById(R.id.language);
        languageIcon.setOnClickListener(this);
        languageIcon.setImageResource(LanguageUtils.getLanguageIconRes());
        statusView = view.findViewById(R.id.status);
        statusView.setOnClickListener(this);
        inviteView = view.findViewById(R.id.iv_invite);
        inviteView.setOnClickListener(this);
        languageLayout = view.findViewById(R.id.language_layout);
        collapsingToolbar = view.findViewById(R.id.collapsing_toolbar);
        appBar = view.findViewById(R.id.app_bar);
        redDot = view.findViewById(R.id.red);
        searchText = view.findViewById(R.id.search_text);
        searchText.setOnClickListener(this);
        fabTop = view.findViewById(R.id.fabTop);
        fabTop.setOnClickListener(this);
        // Runs last because setupTabs needs viewPager and tabLayout already bound.
        setupTabs();
    }

    private String translateTabName(TabUnionEntity tabUnionEntity, String language) {
        // The title is the localized string that AppConfigHelper gives for the tab's name.
        return AppConfigHelper.getInstance().getLocalizedString(getActivity(), tabUnionEntity.getName());
    }

    public void setupTabs() {
        // With no tab list it returns before any adapter exists, so the pager stays empty.
        tabs = AppConfigHelper.getInstance().getTabs();

        if (tabs == null) {
            return;
        }

        String tabName = null;
        if (getArguments() != null) {
            tabName = getArguments().getString("TabName");
        }
        // The first tab whose name matches "TabName" wins; with no match selectedTab keeps its
        // value, 0 on first creation.
        int index = -1;
        // 从首页带进来的，
        for (int i = 0; i < tabs.size(); i++) {
            if (FormatUtils.isEqualIgnoreCase(tabs.get(i).getName(), tabName)) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            selectedTab = index;
        }
        if (selectedTab < 0 && selectedTab >= tabCount()) {
            selectedTab = 0;
        }
        pagerAdapter = new HomePagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps selectedTab in step with swipes and tab taps.
                selectedTab = position;

                if (isH5Tab(position)) {
                    viewPager.setViewPageCanSwipe(false);
                } else {
                    viewPager.setViewPageCanSwipe(true);
                }
                reportTabShown(position);


            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The custom view provider is set before setupWithViewPager, so the tabs it builds use
        // createTabView.
        viewPager.setCurrentItem(selectedTab);
        tabLayout.setCustomViewProvider(this::customTabView);
        tabLayout.setupWithViewPager(viewPager);
        // Up to 3 tabs use fixed mode, sharing the width; 4 or more scroll.
        if (tabCount() <= 3) {
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
        } else {
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        }
        // Goes through the adapter's override, which also empties `fragments`.
        pagerAdapter.notifyDataSetChanged();
    }

    private View customTabView(int position) {
        return pagerAdapter.createTabView(position);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The status load and red dot check run only when READ_EXTERNAL_STORAGE is granted,
        // checked again on each resume.
        PackageManager pm = getActivity().getPackageManager();
        boolean permission = (pm.checkPermission("android.permission.READ_EXTERNAL_STORAGE",
                getActivity().getPackageName()) == PackageManager.PERMISSION_GRANTED);
        if (permission) {
            checkStoragePermission();
        }
        placeholder();
    }

    private void placeholder() {
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // Each time the home page becomes visible, the PublishRefreshable from ServiceLocator is
        // refreshed.
        ServiceLocator.get(PublishRefreshable.class).refresh();
    }

    /**
     * 从{@link StatusLoader}读取固定目录文件
     */
    private void checkStoragePermission() {
        // loadStatuses runs off the main thread, tied to getKey(). refreshRedDot follows it.
        ExecutorHolder.runAsync(getKey(), StatusLoader::loadStatuses, this::refreshRedDot);
    }

    /**
     * Shows the dot when the stored "last_show_status_time" is older than
     * StatusLoader.lastModifiedTime: stored 1000 and modified 2000 give a visible dot. It runs
     * after async work, so it skips a detached or hidden fragment.
     */
    private void refreshRedDot() {
        if (!isDetached() && isVisible()) {
            if (SpUtils.getLong("last_show_status_time") < StatusLoader.lastModifiedTime) {
                redDot.setVisibility(View.VISIBLE);
            } else {
                redDot.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.language:
                LanguageSelectDialogFragment dialogFragment = new LanguageSelectDialogFragment();
                // Any exception from show is printed and the click does nothing more.
                try {
                    dialogFragment.show(getFragmentManager(), "SelectLanguageDialog");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.status:
                // Opening the files page also hides the red dot and logs a "bottab_click" with
                // item "saver".
                FragmentContainerActivity.start(getActivity(), StatusAndSavedFragment.newInstance(getReferer()), getContext().getString(R.string.my_files), false);
                redDot.setVisibility(View.GONE);
                EventLogger.event("bottab_click").put("item_name", "saver")
                        .report();
                break;
            case R.id.search_text:
                openSearch();
                break;
            case R.id.fabTop:
                startRefresh();
                break;
            case R.id.iv_invite:
                // The share page comes from the Creator in ServiceLocator and must be a
                // PageTrackFragment, as the cast requires.
                ShareContract.Creator creator = ServiceLocator.get(ShareContract.Creator.class);
                FragmentContainerActivity.start(getActivity(),
                        (PageTrackFragment) creator.create(getReferer()).getFragment(), null);
                new FeedReporter().reportEnterContact("home", getReferer());
                break;
        }
    }

    public void openSearch() {
        // Passes the search box text, which is the hot word once loadHotWord has succeeded.
        SearchActivity.start(getActivity(), searchText.getText().toString(), getReferer());
        EventLogger.event("search_enter_click").put("item_name", "home").put("referer", getReferer()).report();
    }

    @Override
    public void startRefresh() {
        // Only the page at the current position is asked, and only if the adapter holds it and it
        // implements FeedConfig; otherwise nothing happens. The fab and a reselected tab both land
        // here.
        Fragment fragment = fragments.get(viewPager.getCurrentItem());
        if (fragment != null && fragment instanceof FeedConfig) {
            ((FeedConfig) fragment).startRefresh();
        }
    }

    private class HomePagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {
        /**
         * Read once when the adapter is built and passed to translateTabName for every title.
         */
        private String languageName = SpUtils.getString("language");
        /**
         * Set by the language event and saved with the adapter state so restoreState can drop the
         * old pages.
         */
        private boolean refreshNeeded;

        public HomePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return tabCount();
        }

        @Override
        public Fragment getItem(int i) {

            // An h5 tab becomes a web page for its first child's h5 URL; isH5Tab has already
            // checked that this child exists.
            if (isH5Tab(i)) {
                return GameWebViewFragment.newInstanceWithOptions(tabs.get(i).getChildren().get(0).getH5Url(), getReferer(), false, false, false);
            } else {
                return TabFragment.newInstance(HomeFragment.this.tabs.get(i), getReferer());
            }

        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The page returned here, new or restored, is recorded at its position.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragments.put(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            fragments.remove(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            TabUnionEntity tabEntity = tabs.get(position);
            return translateTabName(tabEntity, languageName);
        }

        @Override
        public void notifyDataSetChanged() {
            // Cleared before super so no old entries remain; pages that are built again add
            // themselves back.
            fragments.clear();
            super.notifyDataSetChanged();
        }

        @Override
        public Parcelable saveState() {
            Parcelable p = super.saveState();
            // The flag is added only when super's state is a Bundle.
            if (p != null && p instanceof Bundle) {
                Bundle bundle = (Bundle) p;
                bundle.putBoolean("KEY_REFRESH_LANGUAGE", refreshNeeded);
            }

            return p;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            if (state != null && state instanceof Bundle) {
                Bundle bundle = (Bundle) state;
                bundle.setClassLoader(loader);
                // With the flag saved as true, super.restoreState is skipped, so getItem builds
                // every page again; null or non-Bundle state also skips it.
                if (!bundle.getBoolean("KEY_REFRESH_LANGUAGE", false)) {
                    super.restoreState(state, loader);
                }
            }
        }

        public View createTabView(int position) {
            // Inflated with no parent; the tab text comes from getPageTitle for the same position.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.tab_layout, null);
            TextView tvTitle = view.findViewById(android.R.id.text1);
            tvTitle.setText(getPageTitle(position));
            return view;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ShowWhatsappTispEvent event) {
        showScanTips();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshLanguageEvent event) {
        // Clears the list cache, marks the adapter, then removes every tracked page in one
        // transaction; commitAllowingStateLoss lets this run after state has been saved.
        ListCacheManager.getInstance().clearCache();
        if (pagerAdapter != null) {
            pagerAdapter.refreshNeeded = true;
        }

        if (fragments != null && fragments.size() > 0) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            for (int i = 0; i < fragments.size(); i++) {
                Fragment fragment = fragments.valueAt(i);
                transaction.remove(fragment);
            }
            transaction.commitAllowingStateLoss();
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DownloadEvent event) {
        // The download tip shows once: only while home is visible and "feed_download_tips_show" is
        // unset, which is then set to true.
        if (isSupportVisible()) {
            if (!SpUtils.getBoolean("feed_download_tips_show", false)) {
                AppUtils.showGuideView(getContext(), statusView, 0,
                        -ScreenUtil.dpToPx(getContext(), 6.0F), getString(R.string.download_completed));
                SpUtils.putBoolean("feed_download_tips_show", true);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(HomeJumpEvent homeJumpEvent) {
        // Acts only when a tab list exists and is non-empty.
        if (homeJumpEvent != null && tabs != null && !tabs.isEmpty()) {
            selectTabByName(homeJumpEvent.route);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GridScrollShowRecordHelper.OnTopEvent event) {
        // Hides the back-to-top button when the GridScrollShowRecordHelper event arrives.
        FabScrollBehavior.hideFab(fabTop);
    }

    /**
     * tab有明确的名字区分
     */
    public void selectTabByName(String name) {
        // "follow" and "trending" go to positions 0 and 1 whatever those tabs are named; other
        // names match the first tab with that name, and no match leaves the page as it is.
        if (FormatUtils.isEqualIgnoreCase(name, "follow")) {
            viewPager.setCurrentItem(0);
        } else if (FormatUtils.isEqualIgnoreCase(name, "trending")) {
            viewPager.setCurrentItem(1);
        } else {
            for (int i = 0; i < tabs.size(); i++) {
                if (FormatUtils.isEqualIgnoreCase(tabs.get(i).getName(), name)) {
                    viewPager.setCurrentItem(i);
                    break;
                }
            }
        }
    }

    private void reportTabShown(int pos) {
        // Null tabs and out-of-range positions report nothing.
        if (tabs == null || pos < 0 || pos >= tabCount()) {
            return;
        }
        TabUnionEntity tab = tabs.get(pos);
        new FeedReporter().reportTabSwitch(tab.getName(), "home", getReferer());
    }

    private int tabCount() {
        // Reads tabs with no null check; the adapter that calls it is created only after setupTabs
        // found a tab list.
        return tabs.size();
    }

    private boolean isH5Tab(int position) {
        // True only when the tab exists and its first child's style is "h5"; out-of-range
        // positions, null entries and tabs without children give false.
        if (tabs != null && position >= 0 && tabs.size() > position && tabs.get(position) != null
                && tabs.get(position).getChildren() != null && tabs.get(position).getChildren().size() > 0) {
            return "h5".equals(tabs.get(position).getChildren().get(0).getStyle());
        }
        return false;
    }
}
