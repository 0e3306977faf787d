/*
 * Hosts the home screen: a ViewPager whose page 0 is a followed-posts feed and whose other pages
 * hold one TabFragment per config tab from AppConfig, shown in a custom tab strip, with header
 * buttons for language, saved files, invite and search. setupTabs picks the starting page from the
 * "TabName" argument, builds HomePagerAdapter and binds the tab strip to the pager, so each pager
 * index is the config tab index plus one. Event-bus handlers and a LiveEventBus key switch pages,
 * show tips or reset pages after a language change. onResume refreshes two red-dot badges, one
 * from a background file scan and one from a network count. The adapter records live child pages
 * in childFragments so that tab reselect and language change can reach them.
 */
package com.lanreza.starhalo.ui.home;

import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnobex.feature.base.host.UserService;
import com.ixnobex.feature.base.publish.ServiceLocator;
import com.ixnobex.feature.base.publish.ui.BaseFragment;
import com.ixnobex.feature.contactshare.api.ContactListView;
import com.ixnobex.feature.network.okhttp.HttpRequest;
import com.ixnobex.library.base.entity.BaseRequestEntity;
import com.ixnobex.library.base.eventbus.LiveEventBus;
import com.ixnobex.library.base.util.FormatUtils;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.data.AppConfig;
import com.lanreza.starhalo.entity.HotWord;
import com.lanreza.starhalo.entity.NewContentEntity;
import com.lanreza.starhalo.entity.TabUnionEntity;
import com.lanreza.starhalo.events.DownloadCompletedEvent;
import com.lanreza.starhalo.events.LanguageChangedEvent;
import com.lanreza.starhalo.events.LoginEvent;
import com.lanreza.starhalo.events.ScanTipsEvent;
import com.lanreza.starhalo.net.MediaFileUtils;
import com.lanreza.starhalo.network.api.FollowPostApi;
import com.lanreza.starhalo.network.api.HotWordApi;
import com.ixnobex.feature.base.publish.EventLogger;
import com.lanreza.starhalo.ui.base.BaseMainFragment;
import com.lanreza.starhalo.ui.base.FragmentContainerActivity;
import com.lanreza.starhalo.ui.home.events.TabSelectEvent;
import com.lanreza.starhalo.ui.language.SelectLanguageDialog;
import com.lanreza.starhalo.ui.saved.StatusAndDownloadFragment;
import com.lanreza.starhalo.ui.tag.SearchActivity;
import com.lanreza.starhalo.ui.user.UserFollowedPostFragment;
import com.lanreza.starhalo.ui.widget.CustomTabLayout;
import com.lanreza.starhalo.utils.ScreenUtil;
import com.lanreza.starhalo.utils.LanguageIconUtils;
import com.lanreza.starhalo.utils.SpUtils;
import com.lanreza.starhalo.utils.TagViewFactory;
import com.lanreza.starhalo.utils.statusbar.StatusBarHelper;

import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

public class HomeV2Fragment extends BaseMainFragment
        implements View.OnClickListener, TabPage {

    private CollapsingToolbarLayout collapsingToolbar;
    private AppBarLayout appBar;

    /**
     * redDot sits on the status button and flags new status files; followRedDot lives inside tab
     * 0's custom view and stays null until createTabView builds that view.
     */
    private View redDot, followRedDot;
    private TextView searchText;

    private CustomTabLayout tabLayout;
    ViewPager viewPager;
    HomePagerAdapter pagerAdapter;

    private ImageView languageIcon;
    private View statusView;
    private View inviteView;
    private RelativeLayout languageLayout;

    /**
     * Config tabs in pager order after the following page; null until setupTabs loads them, and
     * getTabCount dereferences it.
     */
    private List<TabUnionEntity> tabs;
    /**
     * Pager index of the first config tab, used as the default and fallback start page.
     */
    private final int homeTabIndex = 1;
    private int currentTab = homeTabIndex;

    /**
     * Maps pager position to the live child fragment; instantiateItem fills it, while destroyItem
     * and notifyDataSetChanged remove entries.
     */
    private SparseArray<Fragment> childFragments = new SparseArray<>();

    public HomeV2Fragment() {
        // Required empty public constructor
    }

    /**
     * A null or empty tabName is not stored, so setupTabs finds no match and the start page stays
     * at the home tab.
     */
    public static HomeV2Fragment newInstance(String tabName) {
        Bundle args = new Bundle();
        if(!TextUtils.isEmpty(tabName)) args.putString("TabName", tabName);
        HomeV2Fragment fragment = new HomeV2Fragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected boolean shouldShowTitleBar() {
        return false;
    }

    @Override
    public String getPageId() {
        return "hm";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_v2, container, false);
        if (StatusBarHelper.isTranslucent()) {
            // With a translucent status bar, the top padding keeps content below it; both branches
            // reserve bottom padding for the bottom tab bar.
            view.setPadding(0, ScreenUtil.getStatusBarHeight(getActivity()), 0,
                    getResources().getDimensionPixelOffset(R.dimen.home_bottom_tab_height));
        } else
            view.setPadding(0, 0, 0, getResources().getDimensionPixelOffset(R.dimen.home_bottom_tab_height));

        initViews(view);

        org.greenrobot.eventbus.c.a().a(this);
        final HomeV2Fragment fragment =
                this;
        // The observer is tied to this fragment's lifecycle, and the index it receives is a raw
        // pager position where 0 is the following page and 1 is the first config tab.
        LiveEventBus.get().with("KEY_TO_CHANGE_TAB", Integer.class).observe(this,
                integer -> fragment.setTabFromEvent(integer));

        return view;
    }

    /**
     * Ignored until initViews has found viewPager, and the index is not range checked here.
     */
    private void setTabFromEvent(Integer index) {
        if (viewPager != null && index != null) {
            currentTab = index;
            viewPager.setCurrentItem(currentTab);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        org.greenrobot.eventbus.c.a().b(this);
    }

    public void initViews(View view) {
        viewPager = view.findViewById(R.id.home_view_pager);

        tabLayout = view.findViewById(R.id.tabLayout);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab f) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab f) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab f) {

            }
        });
        languageIcon = (ImageView) view.findViewById(R.id.language);
        languageIcon.setOnClickListener(this);
        languageIcon.setImageResource(LanguageIconUtils.getCurrentLanguageIcon());
        statusView = view.findViewById(R.id.status);
        statusView.setOnClickListener(this);
        inviteView = view.findViewById(R.id.iv_invite);
        inviteView.setOnClickListener(this);
        languageLayout = view.findViewById(R.id.language_layout);

        collapsingToolbar = view.findViewById(R.id.collapsing_toolbar);

        appBar = view.findViewById(R.id.app_bar);
        redDot = view.findViewById(R.id.red);
        searchText = view.findViewById(R.id.search);
        searchText.setOnClickListener(this);

        // setupTabs must run after viewPager and tabLayout are found, because it binds both.
        setupTabs();
    }

    @Override
    public void onViewReady(Bundle savedInstanceState) {
        super.onViewReady(savedInstanceState);

        refreshHome();
        if(savedInstanceState != null) {
            viewPager.requestLayout();
        }
        loadHotWords();
    }

    /**
     * Fetches hot words and puts the first word's text into the search box, which openSearch later
     * passes as the query. Null or empty data and failures leave the existing text, and results
     * that arrive after the fragment has left its activity are dropped.
     */
    private void loadHotWords() {
        HotWordApi.create(1, new HttpRequest.ResponseCallback<BaseRequestEntity<List<HotWord>>>() {
            @Override
            public void onSuccess(BaseRequestEntity<List<HotWord>> response, Object cacheExtra, boolean cached) {
                if(response == null || response.getData() == null || response.getData().size() <= 0)
                    return;
                if(!isAdded() || isDetached()) return;
                String hotWord = response.getData().get(0).getWord();
                searchText.setText(hotWord);
            }

            @Override
            public void onFailure(Exception e, Object cacheExtra) {
            }
        }).execute();
    }

    public void showScanTips() {
        // The tip is anchored to the status button and lifted 6dp upward.
        TagViewFactory.showTips(getContext(), statusView, 0, -ScreenUtil.dp2px(getContext(), 6.0F), getString(R.string.scan_tips));
    }

    /**
     * Returns quietly until tab 0's view has set followRedDot, and hides the dot for logged-out
     * users. Otherwise it asks FollowPostApi how many followed posts are newer than the stored
     * "last_follow_post_ctime" and shows the dot when the count is positive; a zero count leaves
     * an already visible dot as it is.
     */
    private void refreshFollowBadge() {
        UserService loginService = ServiceLocator.getService(UserService.class);
        if (followRedDot == null) return;
        if (!loginService.isLoggedIn()) {
            followRedDot.setVisibility(View.GONE);
            return;
        }

        FollowPostApi.create(SpUtils.getLong("last_follow_post_ctime"), new HttpRequest.ResponseCallback<BaseRequestEntity<NewContentEntity>>() {
            @Override
            public void onSuccess(BaseRequestEntity<NewContentEntity> response, Object cacheExtra, boolean cached) {
                if(!isAdded() || isDetached()) return;
                if (response != null && response.isSuccess() && response.getData().getCount() > 0) followRedDot.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(Exception e, Object cacheExtra) {
                Log.e("HomeFragment", String.valueOf(e.getMessage()));
            }
        }).execute();
    }

    private String translateTabName(TabUnionEntity tab, String lang) {
        return AppConfig.getInstance().getTabDisplayName(getActivity(), tab.getName());
    }

    public void setupTabs() {
        // With no config tabs the method stops here and pagerAdapter stays null.
        tabs = AppConfig.getInstance().getTabs();
        if (tabs == null) return;

        String tabName = null;
        if (getArguments() != null) {
            tabName = getArguments().getString("TabName");
        }
        int tabIndex = -1;
        // Example: with tabs [A, B, C] and TabName "B", list index 1 becomes page 2; with no
        // match, currentTab keeps its value, which starts at 1.
        for (int i = 0; i < (tabs.size()); i++) {
            if (FormatUtils.isEqual(tabs.get(i).getName(), tabName)) {
                // Page 0 is the following tab, so config tabs start at 1
                tabIndex = (i + 1);
                break;
            }
        }
        if(tabIndex != -1) currentTab = tabIndex;
        // Valid pages are 0 to tabs.size(), so any value outside that range falls back to page 1.
        if(currentTab < 0 || currentTab >= getTabCount()) currentTab = homeTabIndex;

        pagerAdapter = new HomePagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // onPageSelected keeps currentTab in step with swipes and tab taps and logs each page
        // shown.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentTab = position;
                reportTabSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // The start page is set before the tab strip is bound, so setupWithViewPager picks it up
        // as the selected tab.
        viewPager.setCurrentItem(currentTab);
        final HomeV2Fragment fragment =
                this;
        // Each tab view comes from createTabView, which also captures tab 0's follow dot for the
        // badge.
        tabLayout.setCustomViewProvider((int position) -> {
            return fragment.createTabView(position);
        });
        tabLayout.setupWithViewPager(viewPager);
        // Two pages or fewer, meaning at most one config tab, fit in fixed mode; more pages need
        // to scroll.
        if(getTabCount() <= 2) {
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
        } else {
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        }
        // The adapter override also clears childFragments before the pager refreshes.
        pagerAdapter.notifyDataSetChanged();

        // When starting on page 1, page 0 is logged through reportFollowingTab after a 500 ms
        // delay on the pager's handler.
        if(currentTab == homeTabIndex) {
            viewPager.postDelayed(() -> {
                fragment.reportFollowingTab();
            }, 500);
        }
    }

    private View createTabView(int index) {
        // Tab 0's layout holds the follow badge, so its red view is kept for refreshFollowBadge.
        View v = pagerAdapter.createTabItem(index);
        if(index == 0)
            followRedDot = v.findViewById(R.id.red);
        return v;
    }

    private void reportFollowingTab() {
        reportTabSelected(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The file scan behind the status badge runs only when the app holds
        // READ_EXTERNAL_STORAGE; the follow badge is checked on every resume.
        PackageManager pm = getActivity().getPackageManager();
        boolean permission = (PackageManager.PERMISSION_GRANTED ==
                pm.checkPermission("android.permission.READ_EXTERNAL_STORAGE", getActivity().getPackageName()));
        if(permission) {
            loadStatusBadge();
        }
        refreshFollowBadge();
    }

    /**
     * Scans status files on a background thread, then on the main thread compares the stored
     * "last_show_status_time" with MediaFileUtils.latestStatusTime. Newer files show redDot and
     * anything else hides it; the result is skipped if the fragment is detached or not visible.
     */
    private void loadStatusBadge() {
        new AsyncTask<Void, Void, Void>(){
            @Override
            protected Void doInBackground(Void... voids) {
                MediaFileUtils.scanStatusFiles();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if(!isDetached() && isVisible()) {
                    if (SpUtils.getLong("last_show_status_time") < MediaFileUtils.latestStatusTime) {
                        redDot.setVisibility(View.VISIBLE);
                    } else {
                        redDot.setVisibility(View.GONE);
                    }
                }
            }
        }.execute();
    }

    @org.greenrobot.eventbus.l(a = ThreadMode.MAIN)
    public void onEvent(LoginEvent event) {
        refreshHome();
    }

    @org.greenrobot.eventbus.l(a = ThreadMode.MAIN)
    public void onEvent(ScanTipsEvent event) {
        showScanTips();
    }

    @org.greenrobot.eventbus.l(a = ThreadMode.MAIN)
    public void onEvent(LanguageChangedEvent event) {
        FeedCache.getInstance().clear();
        pagerAdapter.refreshLanguage = true;
        if(childFragments != null && childFragments.size() > 0) {
            android.support.v4.app.j transaction = getChildFragmentManager().beginTransaction();
            for(int i=0; i<childFragments.size(); i++) {
                transaction.a(childFragments.valueAt(i));
            }
            transaction.d();
        }
    }

    @org.greenrobot.eventbus.l(a = ThreadMode.MAIN)
    public void onEvent(DownloadCompletedEvent event) {
        if (isVisibleToUser()) {
            boolean viewed = SpUtils.getBoolean("feed_download_tips_show", false);
            if (viewed) return;
            TagViewFactory.showTips(getContext(), statusView, 0, -ScreenUtil.dp2px(getContext(), 6.0F), getString(R.string.download_completed));
            SpUtils.putBoolean("feed_download_tips_show", true);
        }
    }

    @org.greenrobot.eventbus.l(a = ThreadMode.MAIN)
    public void onEvent(TabSelectEvent event) {
        if(event != null && tabs != null && !tabs.isEmpty()) {
            for(int i=0; i< tabs.size(); i++) {
                if (FormatUtils.isEqual(tabs.get(i).getName(), event.tabName)) {
                    selectTab(i);
                    return;
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Any exception thrown while handling the language dialog is printed and swallowed. A
        // status click opens the files screen and hides redDot at once.
        switch (v.getId()) {
            case R.id.language:
                SelectLanguageDialog dialog = new SelectLanguageDialog();
                try {
                    dialog.a(getFragmentManager(), "SelectLanguageDialog");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.status:
                FragmentContainerActivity.start(getActivity(), StatusAndDownloadFragment.newInstance(getReferer()),
                        getContext().getString(R.string.my_files), false);
                redDot.setVisibility(View.GONE);
                EventLogger.create("bottab_click").put("item_name", "saver").send();
                break;
            case R.id.iv_invite:
                ContactListView.Factory factory = ServiceLocator.getService(ContactListView.Factory.class);
                FragmentContainerActivity.start(getActivity(), (BaseFragment) factory.create(getReferer()).getFragment(), null);
                new AnalyticsTracker().reportInviteClick("home", getReferer());
                break;
            case R.id.search:
                openSearch();
                break;
        }
    }

    public void openSearch() {
        // The current search box text, often the loaded hot word, is sent as the starting query.
        SearchActivity.start(getActivity(), searchText.getText().toString(), getReferer());
        EventLogger.create("search_enter_click").put("item_name", "home").put("referer", getReferer()).send();
    }

    @Override
    public void onTabReselected() {
        Fragment fragment = childFragments.get(viewPager.getCurrentItem());
        if(fragment != null && fragment instanceof TabPage){
            ((TabPage)fragment).onTabReselected();
        }
    }

    /**
     * index is into the config tab list, so 0 selects pager page 1; indexes outside the list are
     * ignored.
     */
    public void selectTab(int index) {
        if(index < 0 || index >= tabs.size()) return;
        currentTab = index + 1;
        viewPager.setCurrentItem(currentTab);
    }

    /**
     * Page 0 is logged as "follow"; other pages map to tabs[page - 1], and out-of-range pages or a
     * null list log nothing.
     */
    private void reportTabSelected(int tabIndex) {
        String tabName = null;
        if (tabIndex == 0) {
            tabName = "follow";
            new AnalyticsTracker().reportTabShow(tabName, "home", getReferer());
        } else {
            if(tabs == null || tabIndex < 0 || tabIndex >= getTabCount()) return;
            TabUnionEntity tab = tabs.get(tabIndex - 1);
            new AnalyticsTracker().reportTabShow(tab.getName(), "home", getReferer());
        }
    }

    /**
     * One page per config tab plus the following page; tabs must already be loaded.
     */
    private int getTabCount() {
        return tabs.size() + 1;
    }

    private void refreshHome() {
    }

    /**
     * FragmentStatePagerAdapter creates pages on demand and may destroy off-screen pages while
     * keeping their saved state.
     */
    private class HomePagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Set by the language-change handler and written into saved state, so restoreState drops
         * pages built in the old language.
         */
        private boolean refreshLanguage;
        /**
         * Read once from the "language" preference when the adapter is built.
         */
        private String languageCode;

        public HomePagerAdapter(android.support.v4.app.h fm) {
            super(fm);
            languageCode = SpUtils.getString("language");
        }

        @Override
        public int getCount() {
            return getTabCount();
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                UserFollowedPostFragment fragment = UserFollowedPostFragment.newInstance(getReferer());
                // Refreshing the followed feed hides the follow badge.
                fragment.setRefreshListener(new UserFollowedPostFragment.RefreshListener() {
                    @Override
                    public void onRefresh() {
                        followRedDot.setVisibility(View.GONE);
                    }
                });
                return fragment;
            } else {
                return TabFragment.newInstance(tabs.get(position - 1), getReferer());
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Records each page the base class creates or reattaches, so reselect and language
            // change can find it.
            Object o = super.instantiateItem(container, position);
            childFragments.put(position, (Fragment) o);
            return o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            childFragments.remove(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0) {
                return getResources().getString(R.string.following);
            } else {
                TabUnionEntity tab = tabs.get(position - 1);
                return translateTabName(tab, languageCode);
            }
        }

        @Override
        public void notifyDataSetChanged() {
            // The map is cleared before the base class re-queries pages, so entries are
            // re-recorded as pages are instantiated again.
            childFragments.clear();
            super.notifyDataSetChanged();
        }

        @Override
        public Parcelable saveState() {
            // The base state is a Bundle here, and the language flag is added to it.
            Parcelable parcelable = super.saveState();
            if(parcelable != null && parcelable instanceof Bundle){
                ((Bundle)parcelable).putBoolean("KEY_REFRESH_LANGUAGE", refreshLanguage);
            }
            return parcelable;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            if(state != null && state instanceof Bundle) {
                Bundle bundle = (Bundle) state;
                bundle.setClassLoader(loader);
                // Pages saved before a language change are not restored
                boolean isLanguageChanged = bundle.getBoolean("KEY_REFRESH_LANGUAGE", false);
                if(!isLanguageChanged) {
                    super.restoreState(state, loader);
                }
            }
        }

        public View createTabItem(int position) {
            // Inflated without a parent, with its title from getPageTitle, so page 0 reads as the
            // following string.
            View item = LayoutInflater.from(getContext()).inflate(R.layout.tab_layout, null);
            TextView textView = item.findViewById(android.R.id.text1);
            textView.setText(getPageTitle(position));
            return item;
        }
    }
}
