/*
 * Builds one home union tab from the TabUnionEntity in its arguments: onViewCreated reads the
 * entity, fills the trending tag strip (status tab only) through a two-callback background task,
 * then sets up a ViewPager with one feed fragment per child, chosen by the child's style. When
 * there are two or more children, a horizontal child-tab strip and the pager stay in sync in both
 * directions. The pager adapter records each live page in the shared fragments SparseArray, which
 * is how startRefresh reaches the current page and the language handler reaches all pages.
 * EventBus registration lasts from onViewCreated to onDestroyView.
 */
package com.lanreza.starhalo.ui.home;

import android.os.Bundle;
import android.os.Parcelable;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.reflect.TypeToken;
import com.ixnobex.feature.base.publish.ui.PageTrackFragment;
import com.ixnobex.feature.remoteconfig.api.RemoteConfig;
import com.ixnobex.library.base.util.ExecutorHolder;
import com.ixnobex.library.base.util.FormatUtils;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.entity.TabChildEntity;
import com.lanreza.starhalo.entity.TabUnionEntity;
import com.lanreza.starhalo.entity.TagChildEntity;
import com.lanreza.starhalo.events.LanguageChangedEvent;
import com.lanreza.starhalo.ui.base.FragmentContainerActivity;
import com.lanreza.starhalo.ui.home.adapter.TabTopAdapter;
import com.lanreza.starhalo.ui.home.nearby.NearbyFragment;
import com.lanreza.starhalo.ui.image.GridScrollShowRecordHelper;
import com.lanreza.starhalo.ui.moment.MomentFeedFragment;
import com.lanreza.starhalo.ui.tag.TopicHomeFragment;
import com.lanreza.starhalo.ui.widget.FabScrollBehavior;
import com.lanreza.starhalo.utils.AppUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Hosts one home union tab: a trending tag strip (status tab only), a horizontal strip of child
 * tabs and a ViewPager with one feed per child. As a FeedConfig, a parent can ask it to refresh
 * the current feed, which also goes back to its top.
 */
public class TabFragment extends PageTrackFragment implements View.OnClickListener, FeedConfig {

    /**
     * One listener is shared by every trending tag view; each view carries its own TagChildEntity
     * in its view tag, and onTagClick reads it back from there.
     */
    private View.OnClickListener clickListener = v -> onTagClick(v);

    private AppBarLayout appBar;
    private RecyclerView tabRecyclerView;
    private ViewPager viewPager;
    private FlexboxLayout tagFlexbox;
    private TextView trendingLabel;
    private FloatingActionButton fabTop;

    /**
     * Holds the page fragments the pager has instantiated, keyed by page position. Entries are
     * added in instantiateItem and removed in destroyItem and notifyDataSetChanged.
     */
    private SparseArray<Fragment> fragments = new SparseArray<>();

    private TabUnionEntity unionEntity;
    private TabTopAdapter topAdapter;
    private TabPagerAdapter pagerAdapter;

    /**
     * The union tab goes under "tabUnionEntity", the same key onViewCreated reads back; the
     * referer is stored in the same Bundle.
     */
    public static TabFragment newInstance(TabUnionEntity tab, String referer) {
        Bundle args = new Bundle();
        args.putParcelable("tabUnionEntity", tab);
        setPrePageReferer(args, referer);
        TabFragment fragment = new TabFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without arguments unionEntity stays null; isStatusTab, setupPager and getReferrerSuffix
        // all accept null, and the pager then has zero pages.
        if (getArguments() != null) {
            unionEntity = getArguments().getParcelable("tabUnionEntity");
        }
        initViews(view);
        // Registration comes after initViews, so both event handlers can use fabTop and
        // pagerAdapter; it is paired with unregister in onDestroyView.
        EventBus.getDefault().register(this);
    }

    @Override

    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    private void initViews(View view) {
        appBar = view.findViewById(R.id.appBar);
        tabRecyclerView = view.findViewById(R.id.tabRecyclerView);
        viewPager = view.findViewById(R.id.viewPager);
        tagFlexbox = view.findViewById(R.id.tagFlexbox);
        trendingLabel = view.findViewById(R.id.tvTrendingLabel);
        fabTop = view.findViewById(R.id.fabTop);

        loadTrendingTags();
        setupPager();

        fabTop.setOnClickListener(this);
    }

    private boolean isStatusTab() {
        // The match is on the union tab's name being "status"; every other tab and a null entity
        // count as not status.
        return (unionEntity != null && FormatUtils.isEqual(unionEntity.getName(), "status"));
    }

    private void loadTrendingTags() {
        // 仅status tab展示趋势标签
        if (isStatusTab()) {
            // The first callback reads the "items" list of the "buss"/"trendingTag" remote config,
            // defaulting to null, and hands it on with setResult. The second callback receives
            // that list and updates the views.
            ExecutorHolder.BackgroundExecutor.execute(getKey(), new ExecutorHolder.Callback<List<TagChildEntity>>() {
                @Override
                public void onResult(List<TagChildEntity> data) {
                    // 从远程配置读取趋势标签
                    setResult(RemoteConfig.INSTANCE.getConfig("buss", "trendingTag").getObjectByType("items", new TypeToken<List<TagChildEntity>>() {
                    }.getType(), null));
                }
            }, new ExecutorHolder.Callback<List<TagChildEntity>>() {
                @Override
                public void onResult(List<TagChildEntity> data) {
                    // The result can arrive after the fragment is gone, so views are only touched
                    // while isDestroyed2() is false.
                    if (isDestroyed2()) {
                        return;
                    }
                    // A null or empty list hides both the label and the strip.
                    if (data == null || data.isEmpty()) {
                        tagFlexbox.setVisibility(View.GONE);
                        trendingLabel.setVisibility(View.GONE);
                        return;
                    }
                    // Old views are cleared first so a repeated load does not pile up tags. At
                    // most five tags are shown: with 8 items, only items 0 to 4 are added.
                    tagFlexbox.removeAllViews();
                    for (int i = 0; i < data.size() && i < 5; i++) {
                        TagChildEntity tag = data.get(i);
                        tagFlexbox.addView(createTagView(tag));
                    }
                    tagFlexbox.setVisibility(View.VISIBLE);
                    trendingLabel.setVisibility(View.VISIBLE);
                }
            });
        } else {
            tagFlexbox.setVisibility(View.GONE);
            trendingLabel.setVisibility(View.GONE);
        }
    }

    private View createTagView(TagChildEntity tag) {
        // The entity is stored as the view tag so the shared clickListener can recover it.
        View tagView = AppUtils.createTagView(getActivity(), false, tag.getTag(), false);
        tagView.setTag(tag);
        tagView.setOnClickListener(clickListener);
        return tagView;
    }

    private void onTagClick(View v) {
        // A view without a TagChildEntity tag is ignored.
        TagChildEntity tag = (TagChildEntity)v.getTag();
        if (tag == null) {
            return;
        }
        // Opens the topic home first, then logs the union tab name, the tag hash and English tag
        // with the label "trending_tag".
        TopicHomeFragment.openTopicHome(getActivity(), tag, getReferer());
        // 数据统计
        new AnalyticsTracker().track(null, unionEntity.getName(), "home", getReferer(), tag.getTaghash(), tag.getTag_en(), "trending_tag");
    }

    private void setupPager() {
        List<TabChildEntity> children = null;
        if (unionEntity != null) {
            children = unionEntity.getChildren();
        }
        // A null children list is passed as is; getCount turns it into zero pages.
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), children);
        viewPager.setAdapter(pagerAdapter);
        // ViewPager keeps one page on each side of the current one, so normally up to three
        // entries sit in fragments.
        viewPager.setOffscreenPageLimit(1);
        // With zero or one child the strip is hidden and the method returns early. In that case
        // topAdapter is never created and no page-change listener is added, so the strip only
        // exists for two or more children.
        if (children == null || children.size() <= 1) {
            tabRecyclerView.setVisibility(View.GONE);
            return;
        }

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        tabRecyclerView.setLayoutManager(layoutManager);
        topAdapter = new TabTopAdapter(children);
        topAdapter.bindToRecyclerView(tabRecyclerView);

        // The scroller snaps its target to the start of the strip; the horizontal preference is
        // the one that applies to this horizontal layout.
        final LinearSmoothScroller scroller = new LinearSmoothScroller(getActivity()) {
            @Override
            protected int getVerticalSnapPreference() {
                return SNAP_TO_START;
            }

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Scroll speed is 150/densityDpi ms per pixel. At 480 dpi that is 0.3125 ms per
                // pixel, so 1000 px takes about 312 ms.
                float dpi = displayMetrics.densityDpi;
                return 150f/dpi;
            }

            @Override
            protected int getHorizontalSnapPreference() {
                return SNAP_TO_START;
            }
        };

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Highlights the child tab first, then, 200 ms later, scrolls the strip so that
                // tab snaps to the start.
                topAdapter.setSelectedPosition(position);
                if (layoutManager != null) {
                    viewPager.postDelayed(()-> smoothScrollTo(scroller, position, layoutManager), 200);
                }
            }

            private void smoothScrollTo(LinearSmoothScroller scroller, int position, LinearLayoutManager layoutManager) {
                // The same scroller instance is reused for every page change, so its target is set
                // again before each start.
                scroller.setTargetPosition(position);
                layoutManager.startSmoothScroll(scroller);
            }
        });
        // A strip click only moves the pager. The pager's onPageSelected then updates the
        // highlight and the strip scroll, so both directions go through one path.
        topAdapter.setOnItemClickListener((adapter, view, position) -> onTopItemClick(adapter, view, position));
    }



    private void onTopItemClick(BaseQuickAdapter adapter, View view, int position) {
        viewPager.setCurrentItem(position);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fabTop) {
            startRefresh();
        }
    }

    /**
     * 滚动到顶部
     */
    @Override
    public void startRefresh() {
        // 子列表滚动到顶部
        Fragment fragment = fragments.get(viewPager.getCurrentItem());
        // The current page is looked up by the pager's current index. Nothing happens to the page
        // if it has not been instantiated or is not a FeedConfig, but the app bar is expanded
        // either way.
        if (fragment != null && fragment instanceof FeedConfig) {
            ((FeedConfig)fragment).startRefresh();
        }
        // Tab容器不折叠
        appBar.setExpanded(true);
    }
    /**
     * Creates pages through createFragment and mirrors the live ones into fragments. It skips
     * restoring saved page state once refreshLanguage has been set.
     */
    private class TabPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Set by the language handler and written into the saved state, so a later restore skips
         * the page state saved before the language change.
         */
        private boolean refreshLanguage;
        private List<TabChildEntity> tabs;
        public TabPagerAdapter(FragmentManager fm, List<TabChildEntity> tabs) {
            super(fm);
            this.tabs = tabs;
        }

        @Override
        public int getCount() {
            // A null tab list gives zero pages.
            return tabs != null? tabs.size() : 0;
        }

        @Override
        public Fragment getItem(int position) {
            TabChildEntity tab = tabs.get(position);
            return createFragment(tab);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Records the fragment actually used, including one restored by super, so startRefresh
            // and the language handler can reach it.
            Object o = super.instantiateItem(container, position);
            fragments.put(position, (Fragment)o);
            return o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Keeps fragments limited to pages the pager still holds.
            fragments.remove(position);
        }

        @Override
        public void notifyDataSetChanged() {
            // All recorded pages are dropped before the pager re-queries; entries come back only
            // as instantiateItem runs again.
            fragments.clear();
            super.notifyDataSetChanged();
        }

        private static final String KEY_REFRESH_LANGUAGE = "KEY_REFRESH_LANGUAGE";
        @Override
        public Parcelable saveState() {
            // The flag is added only when the superclass state is a Bundle; otherwise the state is
            // returned unchanged.
            Parcelable state = super.saveState();
            if (state != null && state instanceof Bundle) {
                ((Bundle)state).putBoolean(KEY_REFRESH_LANGUAGE, refreshLanguage);
            }
            return state;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            // The class loader is set before reading the flag. When the flag is true, the
            // superclass restore is skipped, so pages are built fresh through getItem instead of
            // from pre-change saved state. Null or non-Bundle state restores nothing.
            if (state != null && state instanceof Bundle) {
                ((Bundle)state).setClassLoader(loader);
                boolean langChanged = ((Bundle)state).getBoolean(KEY_REFRESH_LANGUAGE, false);
                if (!langChanged) {
                    super.restoreState(state, loader);
                }
            }
        }
    }

    private Fragment createFragment(TabChildEntity tab) {
        // The style is lowercased before matching, so "Video" matches "video". A null or empty
        // style becomes "" and falls to the default branch, which ignores the child's api path and
        // uses "/api/api/reco/tab_reco". "all" and "video" build the same fragment type and differ
        // only in the last flag.
        String style = (TextUtils.isEmpty(tab.getStyle())? "" : tab.getStyle().toLowerCase());
        switch (style) {
            case "post":
                return NearbyFragment.newInstance(
                        tab.getApiPath(), tab.getName(), "home", getReferer());
            case "video":
                return HomeVideoFragment.newTabInstance(tab.getApiPath(), tab.getName(), "home", getReferer(),false);
            case "image":
                return ImageFeedFragment.newRecommendInstance(tab.getApiPath(), tab.getName(),"home", getReferer());
            case "moment":
                return MomentFeedFragment.newTabInstance(tab.getApiPath(), tab.getName(), "home", getReferer());
            case "all":
                return HomeVideoFragment.newTabInstance(tab.getApiPath(), tab.getName(), "home", getReferer(),true);
            default:
                return HomeVideoFragment.newTabInstance("/api/api/reco/tab_reco", tab.getName(), "home", getReferer(),false);
        }
    }

    /**
     * Clears the list cache, flags the adapter, then removes every recorded page fragment in one
     * transaction.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LanguageChangedEvent event) {
        // 清理旧缓存
        ListCacheManager.getInstance().clearCache();
        // 标记需要更新fragments
        pagerAdapter.refreshLanguage = true;
        // Nothing is removed when no page has been instantiated yet.
        if (fragments != null && fragments.size() > 0) {
            FragmentManager manager = getChildFragmentManager();
            FragmentTransaction ft = manager.beginTransaction();
            for (int i = 0; i < fragments.size(); i++) {
                ft.remove(fragments.valueAt(i));
            }
            ft.commit();
        }
    }

    /**
     * 重置Fab
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GridScrollShowRecordHelper.OnTopEvent event) {
        // Resets the fab's scroll behaviour whenever an OnTopEvent arrives.
        FabScrollBehavior.reset(fabTop);
    }

    @Override
    public String getReferrerSuffix() {
        // Without a union entity the suffix is empty.
        return unionEntity != null? unionEntity.getName() : "";
    }

    @Override
    protected boolean isTrackEnabled() {
        // Page tracking is switched off for this container.
        return false;
    }
}
