/*
 * Shows a tag's page. Its arguments supply the tag and the starting tab, and they start an
 * asynchronous tag-info load whose callback later fills in the header counts, description and
 * notices. The view setup binds the title and cover, and it fades the toolbar in as the app bar
 * collapses. For a non-null tag it builds a pager with four pages: trending, video, image and
 * moment. Tab selections and notice exposures and clicks are reported through AnalyticsTracker,
 * and the create-post button opens media selection for this tag.
 */
package com.lanreza.starhalo.ui.tag;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnobex.feature.base.publish.ui.PageTrackFragment;
import com.ixnobex.library.base.imageloader.ImageLoaderHolder;
import com.ixnobex.library.base.util.FormatUtils;
import com.ixnobex.library.base.util.ToastUtils;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.data.DeepLinkHelper;
import com.lanreza.starhalo.entity.TagChildEntity;
import com.lanreza.starhalo.entity.TagInfoEntity;
import com.lanreza.starhalo.events.CloseActivityEvent;
import com.ixnobex.feature.base.publish.EventLogger;
import com.lanreza.starhalo.ui.base.FragmentContainerActivity;
import com.lanreza.starhalo.ui.home.AnalyticsTracker;
import com.lanreza.starhalo.ui.home.FeedFragment;
import com.lanreza.starhalo.ui.home.ImageFeedFragment;
import com.lanreza.starhalo.ui.moment.MomentFeedFragment;
import com.lanreza.starhalo.ui.select_media.SelectedMediaFragmentV2;
import com.lanreza.starhalo.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class UnionTagFragment extends PageTrackFragment implements TagInfoContract.TagInfoCallback {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ImageView coverImage;
    private TextView tagNameView;
    private TextView viewCountView;
    private TextView postCountView;
    private TextView postLabelView;
    private TextView viewLabelView;
    private TextView descView;
    private LinearLayout noticeContainer;
    private Toolbar toolbar;
    private TextView titleView;
    private View dividerView;
    private TagChildEntity tagEntity;
    /**
     * Holds the pages in tab order, and TagPagerAdapter serves these exact instances by index;
     * pageTitles must stay aligned index-for-index with this list.
     */
    private List<PageTrackFragment> pageFragments = new ArrayList<>();
    private List<String> pageTitles = new ArrayList<>();
    private int tagType;
    private String contentLang;

    private boolean hasImageTab = false;
    private boolean hasVideoTab = false;
    private boolean hasMomentTab = false;
    /**
     * Pager index shown first. It stays 0 (trending) unless tagType is 1, 2 or 3.
     */
    private int defaultTabIndex = 0;

    public static UnionTagFragment newInstance(String prePageReferer, TagChildEntity tag) {
        // Passes 0 as the starting tab, so the page opens on trending.
        return newInstance(0, tag, "", prePageReferer);
    }

    public static UnionTagFragment newInstance(String prePageReferer, TagChildEntity tag, int title) {
        // The int passed here is used as the starting tab type, not as a title.
        return newInstance(title, tag, "", prePageReferer);
    }

    public static UnionTagFragment newInstance(int initTab,
                                               TagChildEntity tag,
                                               String contentLang,
                                               String referer) {
        Bundle bundle = new Bundle();
        setPrePageReferer(bundle, referer);

        // Read back as tagType by loadArguments; setTabFlags maps the values 1, 2 and 3 to pager
        // indexes 1, 2 and 3.
        bundle.putInt("mult_tag_type", initTab);
        bundle.putParcelable("tag_entity", tag);
        bundle.putString("content_lang", contentLang);
        UnionTagFragment f = new UnionTagFragment();
        f.setArguments(bundle);
        return f;
    }

    @Override
    protected boolean isTrackEnabled() {
        return false;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_union_tag_v2, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before initViews, because bindTagInfo and setupPager read tagEntity and
        // contentLang.
        loadArguments();
        initViews(view);
    }

    private void loadArguments() {
        tagEntity = getArguments().getParcelable("tag_entity");
        // The default 1 applies only when the key is absent; every newInstance overload writes it.
        tagType = getArguments().getInt("mult_tag_type", 1);
        contentLang = getArguments().getString("content_lang");
        if (tagEntity != null) {
            // Results come back through showTagInfo or showLoadError on this fragment.
            new TagInfoLoader(this, tagEntity.getTaghash()).load();
        }
    }

    private void initViews(View view) {
        tabLayout = view.findViewById(R.id.tabLayout);
        viewPager = view.findViewById(R.id.viewPager);
        coverImage = view.findViewById(R.id.ivTagCover);
        tagNameView = view.findViewById(R.id.tvTagName);
        viewCountView = view.findViewById(R.id.tvViewCount);
        postCountView = view.findViewById(R.id.tvPostCount);
        postLabelView = view.findViewById(R.id.tvPostLabel);
        viewLabelView = view.findViewById(R.id.tvViewLabel);
        descView = view.findViewById(R.id.tvTagDesc);
        noticeContainer = view.findViewById(R.id.llNotice);
        toolbar = view.findViewById(com.facebook.ads.R.id.toolbar);
        dividerView = view.findViewById(R.id.line);
        toolbar.setTitle("");
        titleView = view.findViewById(R.id.tvTitle);
        // Binds only what the argument entity already carries; the counts, description and notices
        // wait for showTagInfo.
        bindTagInfo();

        final AppBarLayout appBarLayout = view.findViewById(R.id.appBar);
        final CollapsingToolbarLayout collapsingToolbarLayout = view.findViewById(R.id.collapsingToolbarLayout);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Maps the offset to 0..1 across the collapsible range. Example: a layout 600px
                // tall and a toolbar 150px tall give a 450px range, so an offset of -225 gives
                // 0.5.
                float progress = Math.abs(verticalOffset * 1.0f)
                        / (collapsingToolbarLayout.getHeight() - toolbar.getHeight());
                titleView.setAlpha(progress);
                toolbar.setBackgroundColor(toAlphaColor(progress));
            }

            int toAlphaColor(float alpha) {
                // 透明（RGB为白色）
                int transparent = 0x00FFFFFF;
                // Rounds to 0..255. Example: 0.5 * 255 + 0.5 = 128, which gives 0x80FFFFFF, a
                // half-opaque white.
                int intAlpha = (int) (alpha * 0xFF + 0.5f);
                // 半透明
                return intAlpha << 24 | transparent;
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Removing the default state-list animator keeps the fixed 4dp elevation below from
            // being overridden as the bar changes state.
            appBarLayout.setStateListAnimator(null);
            appBarLayout.setElevation(ScreenUtil.dpToPx(getActivity(), 4));
        }

        setupPager();
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        view.findViewById(R.id.btnCreatePost).setOnClickListener(this::onCreatePostClick);
    }

    private void onCreatePostClick(View view) {
        if (tagEntity == null) {
            return;
        }

        SelectedMediaFragmentV2 fragment = SelectedMediaFragmentV2.newInstance(getReferer(), tagEntity);
        FragmentContainerActivity.start(getActivity(), fragment, null);

        // Stores the close context in static fields before logging; the ser_type sent below is
        // read back from them.
        CloseActivityEvent.type = 1;
        CloseActivityEvent.serType = "tag";

        EventLogger.create("upload_click")
                .put("referer", getReferer())
                .put("ser_type", CloseActivityEvent.serType)
                .send();
    }

    private void bindTagInfo() {
        if (tagEntity != null) {

            // Title fallback order: the localized tag, then the English tag, then the tag hash.
            String title = tagEntity.getTag();
            if (TextUtils.isEmpty(title)) {
                title = tagEntity.getTag_en();
            }
            if (TextUtils.isEmpty(title)) {
                title = tagEntity.getTaghash();
            }
            titleView.setText(title);
            tagNameView.setText(title);

            // With no image URL, the cover keeps whatever the layout provides.
            if (!TextUtils.isEmpty(tagEntity.getImg())) {
                ImageLoaderHolder.getInstance().getLoader().displayPlaceholder(this, coverImage, tagEntity.getImg(), R.drawable.icon_tag_default_cover);
            }
        }
    }

    /**
     * Sets all three tab flags to true whatever the counts are, so a non-null tag always yields
     * four pages.
     */
    private void setTabFlags(int numImage, int numVideo, int numMoment) {
        hasImageTab = true;
        hasVideoTab = true;
        hasMomentTab = true;
        if (tagType == 1) {
            defaultTabIndex = 1;
        } else if (tagType == 2) {
            defaultTabIndex = 2;
        } else if (tagType == 3) {
            defaultTabIndex = 3;
        }
    }

    public void setupPager() {
        if (tagEntity == null) {
            return;
        }
        // Clears the page list so a repeat call does not stack fragments; the trending page is
        // always added first, at index 0.
        pageFragments.clear();
        setTabFlags(tagEntity.getPicture_size(), tagEntity.getVideo_size(), tagEntity.getMoment_size());
        String itemId = tagEntity.getItem_id();
        TagPostFragment postFragment = TagPostFragment.newInstance(
                tagEntity.getTaghash(), contentLang, getReferer());
        pageFragments.add(postFragment);
        pageTitles.add(getResources().getString(R.string.trending));

        if (hasVideoTab) {
            FeedFragment feedFragment = FeedFragment.newInstance(
                    10,
                    tagEntity.getTaghash(),
                    "video", "home",
                    getReferer(),
                    contentLang,
                    null, itemId);
            pageFragments.add(feedFragment);
            pageTitles.add(getResources().getString(R.string.video));
        }

        if (hasImageTab) {
            ImageFeedFragment imageFeedFragment = ImageFeedFragment.newTagInstance(
                    tagEntity.getTaghash(), contentLang, getReferer(), itemId);
            pageFragments.add(imageFeedFragment);
            pageTitles.add(getResources().getString(R.string.image));
        }

        // moment tab
        if (hasMomentTab) {
            MomentFeedFragment momentFeedFragment = MomentFeedFragment.newTagInstance(
                    tagEntity.getTaghash(), contentLang, getReferer(), itemId);
            pageFragments.add(momentFeedFragment);
            pageTitles.add(getResources().getString(R.string.moment));
        }

        TagPagerAdapter pagerAdapter = new TagPagerAdapter(getChildFragmentManager());
        // The adapter asks for a page through getItem only when it has to create that page, and it
        // receives the prebuilt instance at that index.
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Every page the user settles on is reported as a tab selection.
                trackPageSelected(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        viewPager.setCurrentItem(defaultTabIndex);
        // A limit of 4 covers every neighbour of any page among the four, so all pages stay alive
        // once created.
        viewPager.setOffscreenPageLimit(4);
        tabLayout.setupWithViewPager(viewPager);
        // Hides the tab strip when there is a single page; with the flags above this happens only
        // if the page list holds one fragment.
        if (pageFragments.size() <= 1) {
            tabLayout.setVisibility(View.GONE);
        }
        tabLayout.setTabMode(TabLayout.MODE_FIXED);

        if (defaultTabIndex == 0) {
            // A fresh pager already sits on page 0, so setCurrentItem(0) fires no onPageSelected.
            // The delayed call reports that first tab instead.
            viewPager.postDelayed(this::selectDefaultTab, 500);
        }
    }

    private void selectDefaultTab() {
        trackPageSelected(0);
    }

    @Override
    public void showTagInfo(TagInfoEntity data) {
        // Ignores callbacks that arrive after the fragment is destroyed, and ignores null data.
        if (isDestroyed2() || data == null) {
            return;
        }
        // Replaces the argument entity, so TagInfoEntity must be a TagChildEntity. A later
        // create-post click uses this richer entity.
        tagEntity = data;
        bindTagInfo();
        viewCountView.setText(FormatUtils.formatCount(data.getViews()));
        postCountView.setText(FormatUtils.formatCount(data.getPosts()));
        // The description view becomes visible only when there is text; otherwise its layout
        // visibility stands.
        if (!TextUtils.isEmpty(data.getDesc())) {
            descView.setText(data.getDesc());
            descView.setVisibility(View.VISIBLE);
        }
        if (data.getNotice() != null) {
            dividerView.setVisibility(View.VISIBLE);
            noticeContainer.setVisibility(View.VISIBLE);
            // Clears earlier notice rows so a repeated callback does not duplicate them.
            noticeContainer.removeAllViews();
            int padding = ScreenUtil.dpToPx(getActivity(), 4);

            for (TagInfoEntity.TagNoticeEntity notice : data.getNotice()) {
                // Each notice is reported as an exposure when it is bound, not when it scrolls
                // into view.
                new AnalyticsTracker().reportNoticeExposure(notice.getId(), data.getTaghash(), getReferer());
                TextView textView = new TextView(getActivity());
                textView.setTextSize(14);
                textView.setTextColor(getResources().getColor(R.color.text_color_gray_0));
                textView.setText(notice.getTitle());

                Drawable drawable = getResources().getDrawable(R.drawable.icon_tag_notice);
                // setCompoundDrawables draws using the drawable's own bounds, so the bounds are
                // set to its intrinsic size first.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                textView.setCompoundDrawables(drawable, null, null, null);
                textView.setCompoundDrawablePadding(ScreenUtil.dpToPx(getActivity(), 6));
                textView.setLines(1);
                textView.setEllipsize(TextUtils.TruncateAt.END);
                textView.setGravity(Gravity.CENTER_VERTICAL);
                textView.setPadding(padding, padding, padding, padding);
                TypedValue typedValue = new TypedValue();
                // Resolves the theme's selectable background so the row gives touch feedback.
                getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);
                textView.setBackgroundResource(typedValue.resourceId);

                textView.setOnClickListener(v -> onNoticeClick(notice, data, v));
                noticeContainer.addView(textView);
            }
        }

        // The view count and its label become visible only at 1000 or more views; below that they
        // keep their layout visibility.
        if (data.getViews() >= 1000) {
            viewCountView.setVisibility(View.VISIBLE);
            viewLabelView.setVisibility(View.VISIBLE);
        }
    }

    private void onNoticeClick(TagInfoEntity.TagNoticeEntity      notice,
                               TagInfoEntity                      data, View v) {
        DeepLinkHelper.open(getActivity(), notice.getDeeplink());
        new AnalyticsTracker().reportNoticeClick(notice.getId(), data.getTaghash(), getReferer());
    }

    @Override
    public void showLoadError(String message) {
        if (isDestroyed2()) {
            return;
        }
        // A toast appears only when the message is empty or null; a non-empty message shows
        // nothing.
        if (TextUtils.isEmpty(message)) {
            ToastUtils.showShortAsync(R.string.load_failed);
        }
    }

    private class TagPagerAdapter extends FragmentStatePagerAdapter {

        public TagPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return pageFragments.get(position);
        }

        @Override
        public int getCount() {
            return pageFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pageTitles.get(position);
        }
    }

    private void trackPageSelected(int position) {
        // Guards against indexes outside the page list, such as 0 before any page has been added.
        if (pageFragments == null || position < 0 || position >= pageFragments.size()) {
            return;
        }
        PageTrackFragment fragment = pageFragments.get(position);
        // Each page's referrer suffix is the tab identifier sent in the report.
        String pageTag = fragment.getReferrerSuffix();
        new AnalyticsTracker().reportTabSelected(pageTag, "tag", getReferer());
    }

    @Override
    public String getReferrerSuffix() {
        // This page's own suffix in referrer strings.
        return "tg";
    }


}
