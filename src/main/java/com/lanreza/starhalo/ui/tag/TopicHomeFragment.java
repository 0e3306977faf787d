/*
 * Shows one topic's home screen: a collapsing header with cover, name, counts, introduction,
 * notices and member avatars, above a tabbed pager of post lists. Static launchers put the tag
 * entity, content language and referrer into the fragment's arguments, start it inside
 * FragmentContainerActivity and send a "topic_click" statistic. On view creation the arguments are
 * read and requests go to TopicRequestHandler. The views are then bound once with the tag data
 * already at hand, and showHomeInfo later replaces topicInfo and tagEntity and binds again. The
 * feature tab is appended only once both the pager exists and the home info reports a feature, in
 * whichever order the two happen.
 */
package com.lanreza.starhalo.ui.tag;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Layout;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;
import com.ixnobex.feature.base.host.EventBuilder;
import com.ixnobex.feature.base.host.FragmentNavigator;
import com.ixnobex.feature.base.host.entity.UserBasicInfo;
import com.ixnobex.feature.base.publish.ServiceLocator;
import com.ixnobex.feature.base.publish.ui.PageTrackFragment;
import com.ixnobex.feature.picture.publish.ImagePublishView;
import com.ixnobex.library.base.entity.Image;
import com.ixnobex.library.base.eventbus.LiveEventBus;
import com.ixnobex.library.base.imageloader.ImageLoaderHolder;
import com.ixnobex.library.base.util.FormatUtils;
import com.ixnobex.library.base.util.ToastUtils;
import com.ixnobex.login.api.LoginApi;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.account.UserManager;
import com.lanreza.starhalo.analytics.StatisticsReporter;
import com.lanreza.starhalo.app.StarHaloApplication;
import com.lanreza.starhalo.entity.TagChildEntity;
import com.lanreza.starhalo.entity.TopicHomeInfoEntity;
import com.lanreza.starhalo.event.StartUploadEvent;
import com.lanreza.starhalo.feedad.AdLoaderHelper;
import com.lanreza.starhalo.helper.DeepLinkDispatcher;
import com.lanreza.starhalo.helper.LoginHelper;
import com.lanreza.starhalo.share.ShareHelper;
import com.lanreza.starhalo.ui.base.FragmentContainerActivity;
import com.lanreza.starhalo.ui.dialog.TopicIntroDialog;
import com.lanreza.starhalo.ui.home.FeedReporter;
import com.lanreza.starhalo.ui.upload.UploadDialogFragment;
import com.lanreza.starhalo.ui.widget.PileLayout;
import com.lanreza.starhalo.utils.ScreenUtil;
import com.lanreza.starhalo.utils.statusbar.StatusBarHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopicHomeFragment extends PageTrackFragment implements View.OnClickListener, Toolbar.OnMenuItemClickListener, TopicHomeContract.TopicHomeView {

    /**
     * Wall-clock seconds taken at the last onResume; onPause subtracts it from the current seconds
     * to get the stay time it reports.
     */
    private long resumeTimeSec;

    /**
     * Passes an empty content language, so the click event's item_src and the pages' language come
     * only from the tag's own lang.
     */
    public static void openTopicHome(Context context, TagChildEntity tag, String refer) {
        openTopicHomeWithReferer(context, tag, "", refer);
    }

    /**
     * Adds item_name and an item_type of "topic_card" to the click event, so card taps can be told
     * apart from plain opens.
     */
    public static void openTopicCard(Context context, TagChildEntity tag, String refer, String itemName) {
        Map<String, String> map = new HashMap<>();
        map.put("item_name", itemName);
        map.put("item_type", "topic_card");
        launchTopicHome(context, tag, "", refer, map);
    }

    /**
     * Tags the click event as coming from a post's bottom card and records the message id it was
     * shown under.
     */
    public static void openPostCard(Context context, TagChildEntity tag, String refer, String mid) {
        Map<String, String> map = new HashMap<>();
        map.put("item_type", "post_btm_card");
        map.put("message_id", mid);
        launchTopicHome(context, tag, "", refer, map);
    }

    public static void openTopicHomeWithReferer(Context context, TagChildEntity tag, String contentLang, String refer) {
        launchTopicHome(context, tag, contentLang, refer, null);
    }

    /**
     * Starts the container activity first and then sends the click event. The event's item_src is
     * the tag's lang, or contentLang when that is empty: a tag lang of "" with contentLang "en"
     * sends "en". Extra attributes are added after the base parameters and only when a map was
     * given.
     */
    private static void launchTopicHome(Context context, TagChildEntity tag,
                                        String contentLang, String refer, Map<String, String> attr) {
        String title = "";
        FragmentContainerActivity.start(context, createInstance(tag, contentLang, refer), title,
                false, false, 0, true, false);
        String pageItemLang = tag.getLang();
        if (TextUtils.isEmpty(pageItemLang)) {
            pageItemLang = contentLang;
        }
        AdLoaderHelper.getInstance(StarHaloApplication.getAppContext()).refreshAd(3);
        EventBuilder builder = StatisticsReporter.getHost("topic_click")
                .addParam("item_id", tag.getTaghash())
                .addParam("item_src", pageItemLang)
                .addParam("referer", refer)
                .addParam("tag_name", tag.getTag());
        if (attr != null) {
            builder.addParams(attr);
        }
        builder.send();
    }

    /**
     * The keys "tag_entity" and "content_lang" must match the ones read back in initArguments; the
     * referrer goes into the same bundle through setPrePageReferer.
     */
    private static TopicHomeFragment createInstance(TagChildEntity tag, String contentLang, String refer) {
        Bundle bundle = new Bundle();
        setPrePageReferer(bundle, refer);
        bundle.putParcelable("tag_entity", tag);
        bundle.putString("content_lang", contentLang);
        TopicHomeFragment fragment = new TopicHomeFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private ImageView ivTagCover;
    private View vMask;
    private TextView tvTagName, tvViewCount, tvViewLabel, tvMembersCount, tvMembersLabel, tvTagDesc,
            tvSeeMore, btnJoin;
    private LinearLayout llNotice;
    private Toolbar toolbar;
    private TextView tvTitle;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private PileLayout plStarHeads, plMemberHeads;
    private View llStarLayout, llMemberLayout, llStarMemberLayout, lineView,btnCreatePost;
    /**
     * Stays null until the first successful showHomeInfo; every binder and click handler checks it
     * before reading topic data.
     */
    private TopicHomeInfoEntity topicInfo;
    private TopicRequestHandler requestHandler;
    private TagChildEntity tagEntity;
    /**
     * Parallel lists that TopicPagerAdapter reads by index, so a page and its tab title must
     * always be added together and in the same order.
     */
    private List<PageTrackFragment> pages = new ArrayList<>();
    private List<String> titles = new ArrayList<>();
    private TopicPagerAdapter pagerAdapter;
    /**
     * Initial pager position; setupPager schedules the delayed report for the default tab only
     * when this is 0.
     */
    private int currentPage = 0;
    /**
     * Set at the end of setupPager; loadFeatureTab refuses to add the feature page before the
     * pager and its first two pages exist.
     */
    private boolean pagesLoaded = false;
    /**
     * Non-null once the feature page has been appended, which stops later showHomeInfo calls from
     * adding a second feature tab.
     */
    private TagPostListFragment2 featureFragment;
    private String contentLang;
    /**
     * Registered only when the user is logged out at start, and removed in onDestroyView so it
     * cannot call back into a fragment whose views are gone.
     */
    private LoginApi.LoginCallback loginListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_topic_home, container, false);
    }

    /**
     * initArguments must run before initViews, because setupPager and bindTitle inside initViews
     * read tagEntity and contentLang. The upload observer is tied to this fragment's lifecycle.
     */
    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        initArguments();
        initViews(v);
        LiveEventBus.get().with("StartUploadEvent", StartUploadEvent.class).observe(this, this::onStartUpload);
    }

    /**
     * Jumps back to the first tab when an upload targets this topic. The match is a substring
     * test: an upload hash string "a1,b2" matches a topic hash "b2". Uploads with no upload object
     * or no tag hash are ignored.
     */
    private void onStartUpload(StartUploadEvent event) {
        if (event.upload == null || event.upload.getTagHash() == null) {
            return;
        }
        if (tagEntity != null && tagEntity.getTaghash() != null
                && event.upload.getTagHash().contains(tagEntity.getTaghash())) {
            if (viewPager != null) {
                viewPager.setCurrentItem(0);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeTimeSec = System.currentTimeMillis() / 1000;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (loginListener != null) {
            ServiceLocator.get(LoginApi.class).removeLoginListener(loginListener);
            loginListener = null;
        }
    }

    /**
     * Reports the stay time in whole seconds: resumed at 1000 and paused at 1042 sends "42". It
     * reads tagEntity, which showHomeInfo may have replaced with the server's topic data by then.
     */
    @Override
    public void onPause() {
        super.onPause();
        long currentSec = System.currentTimeMillis() / 1000;
        long staySec = currentSec - resumeTimeSec;
        new FeedReporter().reportTopicHomeOnTime(tagEntity.getTag_hash(), tagEntity.getTag(),
                tagEntity.getLan(), String.valueOf(staySec), getReferer());
    }

    /**
     * Returns false to the base class's tracking switch; the stay time is reported by onPause here
     * instead.
     */
    @Override
    protected boolean isTrackEnabled() {
        return false;
    }

    /**
     * Both network requests go out only when the tag has a hash. The language is the tag's lang,
     * or contentLang when that is empty. loadTopicHome gets this fragment as its view, so results
     * come back through showHomeInfo or showError; sendTagRequest is given no callback.
     */
    private void initArguments() {
        tagEntity = getArguments().getParcelable("tag_entity");
        contentLang = getArguments().getString("content_lang");
        requestHandler = new TopicRequestHandler();
        if (tagEntity != null && tagEntity.getTaghash() != null) {
            String lang = tagEntity.getLang();
            if (FormatUtils.isEmpty(lang)) {
                lang = contentLang;
            }
            requestHandler.loadTopicHome(this, tagEntity.getTaghash(), lang, getReferer());
            requestHandler.sendTagRequest(tagEntity.getTaghash(), lang, getReferer());
        }
        // Any "key_join_topic_update" event triggers a fresh home-info load, whatever the Boolean
        // carries.
        LiveEventBus.get().with("key_join_topic_update", Boolean.class).observe(this, this::onJoinUpdate);
        // For a logged-out user, a successful login reloads the home info, so that per-user data
        // such as the joined state is fetched again. Logout and profile updates are ignored.
        if (!UserManager.getInstance().isLoggedIn()) {
            loginListener = new LoginApi.LoginCallback() {
                @Override
                public void onLoginSuccess(UserBasicInfo userBaseInfo) {
                    if (tagEntity != null && tagEntity.getTaghash() != null) {
                        String lang = tagEntity.getLang();
                        if (FormatUtils.isEmpty(lang)) {
                            lang = contentLang;
                        }
                        requestHandler.loadTopicHome(TopicHomeFragment.this, tagEntity.getTaghash(), lang, getReferer());
                    }
                }

                @Override
                public void onUserInfoUpdated(UserBasicInfo userBaseInfo) {

                }

                @Override
                public void onLogout() {

                }
            };
            ServiceLocator.get(LoginApi.class).addLoginListener(loginListener);
        }
    }

    /**
     * Reloads with tagEntity.getLan() passed straight through, with no fallback to contentLang and
     * no check of the hash.
     */
    private void onJoinUpdate(Boolean update) {
        if (tagEntity != null) {
            requestHandler.loadTopicHome(this, tagEntity.getTaghash(), tagEntity.getLan(), getReferer());
        }
    }

    /**
     * Looks up every header view and wires click handling. It then builds the pager, does a first
     * bind (usually before topicInfo has arrived, which hides the count and notice sections) and
     * applies window insets.
     */
    private void initViews(View rootView) {
        tabLayout = rootView.findViewById(R.id.tabs);
        viewPager = rootView.findViewById(R.id.viewPager);
        ivTagCover = rootView.findViewById(R.id.ivTagCover);
        vMask = rootView.findViewById(R.id.vMask);
        tvTagName = rootView.findViewById(R.id.tvTagName);
        tvViewCount = rootView.findViewById(R.id.tvViewCount);
        tvViewLabel = rootView.findViewById(R.id.tvViewLabel);
        tvMembersCount = rootView.findViewById(R.id.tvMembersCount);
        tvMembersLabel = rootView.findViewById(R.id.tvMembersLabel);
        tvTagDesc = rootView.findViewById(R.id.tvTagDesc);
        tvSeeMore = rootView.findViewById(R.id.tvSeeMore);
        llNotice = rootView.findViewById(R.id.llNotice);
        toolbar = rootView.findViewById(R.id.toolBar);
        toolbar.setTitle("");
        toolbar.setNavigationOnClickListener((View navView) -> onBackClicked(navView));
        toolbar.setOnMenuItemClickListener(this);
        // The offset listener below swaps icons by menu index, treating item 0 as search and item
        // 1 as share, so the menu's item order must stay that way.
        toolbar.inflateMenu(R.menu.topic_home_menu);
        tvTitle = rootView.findViewById(R.id.tvTitle);
        btnJoin = rootView.findViewById(R.id.btnJoin);
        llStarMemberLayout = rootView.findViewById(R.id.llStarMemberLayout);
        llStarLayout = rootView.findViewById(R.id.llStarLayout);
        llMemberLayout = rootView.findViewById(R.id.llMemberLayout);
        plMemberHeads = rootView.findViewById(R.id.plMemberHeads);
        plStarHeads = rootView.findViewById(R.id.plStarHeads);
        lineView = rootView.findViewById(R.id.lineView);
        btnCreatePost = rootView.findViewById(R.id.btnCreatePost);


        btnJoin.setOnClickListener(this);
        tvSeeMore.setOnClickListener(this);
        tvMembersCount.setOnClickListener(this);
        tvMembersLabel.setOnClickListener(this);
        ivTagCover.setOnClickListener(this);
        llStarLayout.setOnClickListener(this);
        llMemberLayout.setOnClickListener(this);

        AppBarLayout appBarLayout = rootView.findViewById(R.id.app_bar);
        CollapsingToolbarLayout collapsingToolbarLayout = rootView.findViewById(R.id.collapsing_toolbar);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean isDark = false;

            @Override
            public void onOffsetChanged(AppBarLayout layout, int offset) {
                // The collapse fraction is the scroll offset over the distance the header can
                // collapse. With a 600 px header and a 150 px toolbar, an offset of -225 gives 0.5
                // and -450 gives 1.0. The title fades in as the fraction rises.
                float alpha = Math.abs(offset) / (float) (collapsingToolbarLayout.getHeight() - toolbar.getHeight());
                tvTitle.setAlpha(alpha);
                // isDark changes only when the fraction crosses 0.5. Icons, the back arrow and the
                // status bar style are therefore swapped once per crossing instead of on every
                // offset callback.
                if (isDark != alpha > 0.5) {
                    isDark = alpha > 0.5;
                    toolbar.getMenu().getItem(0).setIcon(isDark ? R.drawable.actionbar_icon_search_black : R.drawable.actionbar_icon_search_white);
                    toolbar.getMenu().getItem(1).setIcon(isDark ? R.drawable.actionbar_icon_share : R.drawable.actionbar_icon_share_white);
                    toolbar.setNavigationIcon(isDark ? R.drawable.icon_nav_back_gray : R.drawable.icon_nav_back_white);
                    if (isDark) {
                        StatusBarHelper.setLightStatusBar(getActivity());
                    } else {
                        StatusBarHelper.setDarkStatusBar(getActivity());
                    }
                }
                toolbar.setBackgroundColor(toBackgroundColor(alpha));
            }

            // White with an alpha channel taken from the collapse fraction
            int toBackgroundColor(float alpha) {
                // Puts the rounded alpha into the top byte over white: 0.5 gives 128, so the
                // colour is 0x80FFFFFF, and 1.0 gives 0xFFFFFFFF.
                return ((int) (alpha * 255 + 0.5f)) << 24 | 0x00ffffff;
            }
        });
        // Clearing the state list animator stops the app bar from driving its own elevation, so
        // the fixed 4 dp set next stays in effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            appBarLayout.setStateListAnimator(null);
            appBarLayout.setElevation(ScreenUtil.dpToPx(getActivity(), 4));
        }

        btnCreatePost.setOnClickListener(v -> onCreatePostClicked(v));

        setupPager();
        bindTopicInfo();
        applyWindowInsets(rootView);
    }

    private void onBackClicked(View navView) {
        getActivity().onBackPressed();
    }

    /**
     * Opens the post-creation dialog with this topic's entity, so a post started here belongs to
     * the topic. It does nothing when no tag is known.
     */
    private void onCreatePostClicked(View view) {
        if (tagEntity == null) {
            return;
        }
        UploadDialogFragment postDialog = UploadDialogFragment.Factory.newInstance(getReferer(),"",1,tagEntity);
        postDialog.show(getChildFragmentManager(),"PostCreateSelectDialog");

    }

    /**
     * The fullscreen layout flags let the header draw under the status bar. The inset listener
     * then pushes the toolbar's content below the status bar.
     */
    private void applyWindowInsets(View rootView) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, insets) -> onApplyWindowInsets(v, insets));
        rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    private WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        if (insets != null) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) toolbar.getLayoutParams();
            // The toolbar height becomes the top inset plus the action bar size, and the same
            // inset becomes its top padding. For example, an inset of 72 px and an action bar of
            // 168 px give a 240 px toolbar with 72 px of top padding.
            lp.height = insets.getSystemWindowInsetTop() + getResources().getDimensionPixelOffset(R.dimen.action_bar_size);
            toolbar.setPadding(toolbar.getPaddingLeft(), insets.getSystemWindowInsetTop(),
                    toolbar.getPaddingRight(), toolbar.getPaddingBottom());
        }
        return insets;
    }

    /**
     * Can run with topicInfo null, as it does on the first bind from initViews. It only sets
     * visibility and text from whatever topicInfo holds. The divider is hidden first and shown
     * again only if the avatar section or the notices end up visible.
     */
    private void bindTopicInfo() {
        bindTitle();
        lineView.setVisibility(View.GONE);
        TopicHomeInfoEntity.ActionDataEntity actionDataEntity =
                topicInfo != null ? topicInfo.getAction_data() : null;
        // The view and member counts and the avatar section are hidden when there is no action
        // data or the topic has a rejected status.
        if (actionDataEntity == null || topicInfo.isStatusReject()) {
            tvViewCount.setVisibility(View.GONE);
            tvViewLabel.setVisibility(View.GONE);
            tvMembersCount.setVisibility(View.GONE);
            tvMembersLabel.setVisibility(View.GONE);
            llStarMemberLayout.setVisibility(View.GONE);
        } else {
            tvViewCount.setVisibility(View.VISIBLE);
            tvViewLabel.setVisibility(View.VISIBLE);
            tvMembersCount.setVisibility(View.VISIBLE);
            tvMembersLabel.setVisibility(View.VISIBLE);
            tvViewCount.setText(actionDataEntity.getAll_content_send_alias());
            tvMembersCount.setText(actionDataEntity.getMember_alias());
            // The avatar section appears only from 10 members up: 9 members hides it and 10 shows
            // it, and only then are the avatar piles built.
            if (actionDataEntity.getMember() < 10) {
                llStarMemberLayout.setVisibility(View.GONE);
            } else {
                llStarMemberLayout.setVisibility(View.VISIBLE);
                lineView.setVisibility(View.VISIBLE);
                bindMemberHeads();
            }
        }
        TopicHomeInfoEntity.TopicEntity topicEntity = topicInfo != null ? topicInfo.getTopic() : null;
        if (topicEntity == null || TextUtils.isEmpty(topicEntity.getIntroduction())) {
            tvTagDesc.setVisibility(View.GONE);
            tvSeeMore.setVisibility(View.GONE);
        } else {
            tvTagDesc.setVisibility(View.VISIBLE);
            tvTagDesc.setText(topicEntity.getIntroduction());
            tvTagDesc.post(new Runnable() {
                @Override
                public void run() {
                    Layout layout = tvTagDesc.getLayout();
                    if (layout == null) {
                        return;
                    }
                    int lines = layout.getEllipsisCount(0);
                    if (lines > 0) {
                        tvSeeMore.setVisibility(View.VISIBLE);
                    } else {
                        tvSeeMore.setVisibility(View.GONE);
                    }
                }
            });
        }

        // The join label follows the joined flag. The join and create-post buttons are shown only
        // for a topic in normal status.
        if (topicInfo != null) {
            if (topicInfo.isJoined()) {
                btnJoin.setText(R.string.joined);
            } else {
                btnJoin.setText(R.string.join);
            }
            btnJoin.setVisibility(topicInfo.isStatusNormal() ? View.VISIBLE : View.GONE);
            btnCreatePost.setVisibility(topicInfo.isStatusNormal() ? View.VISIBLE : View.GONE);
        }

        // Notices are rebuilt from scratch on each bind. A show event is reported for each notice
        // on each bind, but only when the topic has a tag hash.
        if (topicInfo == null || topicInfo.getNotice() == null || topicInfo.getNotice().size() <= 0) {
            llNotice.setVisibility(View.GONE);
        } else {
            llNotice.setVisibility(View.VISIBLE);
            lineView.setVisibility(View.VISIBLE);
            llNotice.removeAllViews();
            final int padding = ScreenUtil.dpToPx(getActivity(), 4);
            for (TopicHomeInfoEntity.TopicNoticeEntity notice : topicInfo.getNotice()) {
                if (topicInfo.getTopic() != null && !TextUtils.isEmpty(topicInfo.getTopic().getTag_hash())) {
                    new FeedReporter().reportTagNoticeShow(notice.getId(),
                            topicInfo.getTopic().getTag_hash(), getReferer());
                }

                TextView noticeView = new TextView(getActivity());
                noticeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                noticeView.setTextColor(getResources().getColor(R.color.text_color_gray_0));
                noticeView.setText(notice.getTitle());
                Drawable left = getResources().getDrawable(R.drawable.topic_event);
                left.setBounds(0, 0, left.getIntrinsicWidth(), left.getIntrinsicHeight());
                noticeView.setCompoundDrawables(left, null, null, null);
                noticeView.setCompoundDrawablePadding(ScreenUtil.dpToPx(getActivity(), 6));
                noticeView.setLines(1);
                noticeView.setEllipsize(TextUtils.TruncateAt.END);
                noticeView.setGravity(Gravity.CENTER_VERTICAL);
                noticeView.setPadding(padding, padding, padding, padding);
                // Resolves the theme's selectableItemBackground so each notice row gets the
                // standard touch feedback.
                TypedValue typedValue = new TypedValue();
                getContext().getTheme().resolveAttribute(
                        android.R.attr.selectableItemBackground, typedValue, true);
                noticeView.setBackgroundResource(typedValue.resourceId);
                noticeView.setOnClickListener((View view) -> onNoticeClicked(notice, view));
                llNotice.addView(noticeView);
            }
        }
    }

    /**
     * Opens the notice's deeplink first and then reports the click; the report is skipped when the
     * topic has no tag hash.
     */
    private void onNoticeClicked(TopicHomeInfoEntity.TopicNoticeEntity notice, View view) {
        DeepLinkDispatcher.dispatchUri(getActivity(), notice.getDeeplink());
        if (topicInfo.getTopic() != null && !TextUtils.isEmpty(topicInfo.getTopic().getTag_hash())) {
            new FeedReporter().reportTagNoticeClick(notice.getId(),
                    topicInfo.getTopic().getTag_hash(), getReferer());
        }
    }

    /**
     * The cap depends on the star list: with no stars, up to 9 new members are shown; with stars,
     * both piles are capped at 4. Each pile starts with one selected item that has no member
     * bound, followed by the members in reverse list order. For example, 6 stars and 12 new
     * members give two piles of 5 views each. subList is a view of the list, not a copy.
     */
    private void bindMemberHeads() {
        int maxShowCount = 9;
        List<TopicHomeInfoEntity.MemberEntity> starList = topicInfo.getRank_member();
        if (starList == null || starList.isEmpty()) {
            llStarLayout.setVisibility(View.GONE);
        } else {
            llStarLayout.setVisibility(View.VISIBLE);
            maxShowCount = 4;
            plStarHeads.removeAllViews();
            TopicMemberItem starViewItem = new TopicMemberItem(getContext(), plStarHeads, getReferer());
            starViewItem.setSelected(true);
            plStarHeads.addView(starViewItem.getRootView());
            if (starList.size() > maxShowCount) {
                starList = starList.subList(0, maxShowCount);
            }
            for (int i = starList.size() - 1; i >= 0; i--) {
                TopicMemberItem item = new TopicMemberItem(getContext(), plStarHeads, getReferer());
                item.bindMember(starList.get(i));
                plStarHeads.addView(item.getRootView());
            }
        }

        List<TopicHomeInfoEntity.MemberEntity> newMemberList = topicInfo.getNew_member();
        if (newMemberList == null || newMemberList.isEmpty()) {
            llMemberLayout.setVisibility(View.GONE);
        } else {
            llMemberLayout.setVisibility(View.VISIBLE);
            plMemberHeads.removeAllViews();
            TopicMemberItem newMemberItem = new TopicMemberItem(getContext(), plMemberHeads, getReferer());
            newMemberItem.setSelected(true);
            plMemberHeads.addView(newMemberItem.getRootView());
            if (newMemberList.size() > maxShowCount) {
                newMemberList = newMemberList.subList(0, maxShowCount);
            }
            for (int i = newMemberList.size() - 1; i >= 0; i--) {
                TopicMemberItem item = new TopicMemberItem(getContext(), plMemberHeads, getReferer());
                item.bindMember(newMemberList.get(i));
                plMemberHeads.addView(item.getRootView());
            }
        }
    }


    /**
     * The display name falls back from tag to tag_en to the hash: a tag of "" with a tag_en of
     * "Travel" shows "#Travel". With no cover URL, the default image is set and the mask is
     * hidden. Otherwise the image loads with that default as placeholder and the mask shows.
     */
    private void bindTitle() {
        if (tagEntity != null) {
            String name = tagEntity.getTag();
            if (TextUtils.isEmpty(name)) {
                name = tagEntity.getTag_en();
            }
            String tag = "#" + (TextUtils.isEmpty(name) ? tagEntity.getTaghash() : name);
            tvTitle.setText(tag);
            tvTagName.setText(tag);
            String coverUrl = tagEntity.getImg();
            if (TextUtils.isEmpty(coverUrl)) {
                ivTagCover.setImageResource(R.drawable.bg_user_top);
                vMask.setVisibility(View.GONE);
            } else {
                vMask.setVisibility(View.VISIBLE);
                ImageLoaderHolder.getInstance().getLoader().displayPlaceholder(this, ivTagCover, coverUrl, R.drawable.bg_user_top);
            }
        }
    }

    /**
     * Builds the fixed trending and recent tabs for the tag hash and the resolved language. The
     * pages are created once here and are not rebuilt when showHomeInfo later replaces tagEntity.
     * It does nothing without a tag.
     */
    public void setupPager() {
        if (tagEntity == null) {
            return;
        }
        pages.clear();
        titles.clear();
        String lang = tagEntity.getLang();
        if (FormatUtils.isEmpty(lang)) {
            lang = contentLang;
        }
        final TagPostListFragment trendingFragment
                = TagPostListFragment.newInstance(getReferer(), tagEntity.getTaghash(), lang);
        pages.add(trendingFragment);
        titles.add(getResources().getString(R.string.trending));
        final TagPostFragment recentFragment = TagPostFragment.newInstance(getReferer(), tagEntity.getTaghash(), lang);
        pages.add(recentFragment);
        titles.add(getResources().getString(R.string.recent));
        pagerAdapter = new TopicPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                reportPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        viewPager.setCurrentItem(currentPage);
        // The limit matches the page count, so every tab's fragment stays retained while the user
        // swipes between tabs.
        viewPager.setOffscreenPageLimit(2);
        tabLayout.setupWithViewPager(viewPager);
        if (pages.size() <= 1) {
            tabLayout.setVisibility(View.GONE);
       }

        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // ViewPager fires no onPageSelected for the item it starts on. The first tab's switch is
        // therefore reported by hand after 500 ms.
        if (currentPage == 0) {
            viewPager.postDelayed(() -> selectDefaultPage(), 500);
        }

        // Set before loadFeatureTab, so home info that arrived earlier can add the feature tab
        // right away.
        pagesLoaded = true;

        loadFeatureTab();
    }

    private void selectDefaultPage() {
        reportPageSelected(0);
    }

    /**
     * Appends the feature tab at most once per fragment instance, and only after the home info
     * says the topic has one and the pager is built. The adapter is told its count changed from 2
     * to 3. setupWithViewPager runs again so the tab strip picks up the new title, and the
     * offscreen limit rises to keep all three pages.
     */
    public void loadFeatureTab() {
        if (topicInfo == null || !topicInfo.hasFeature() || !pagesLoaded) {
            return;
        }

        if (featureFragment == null) {

            String lang = tagEntity.getLang();
            if (FormatUtils.isEmpty(lang)) {
                lang = contentLang;
            }
            featureFragment = TagPostListFragment2.newInstance(getReferer(), tagEntity.getTaghash(), lang);
            pages.add(featureFragment);
            titles.add(getResources().getString(R.string.feature));
            if (pagerAdapter != null) {
                pagerAdapter.notifyDataSetChanged();
            }
            viewPager.setOffscreenPageLimit(3);
            tabLayout.setupWithViewPager(viewPager);

        }
    }

    /**
     * Backed directly by pages and titles, so its count and titles change whenever those lists do.
     * It uses the child fragment manager, which ties the pages to this fragment.
     */
    private class TopicPagerAdapter extends FragmentPagerAdapter {

        public TopicPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public Fragment getItem(int position) {
            return pages.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

    }

    /**
     * Re-enables the join button that onClick disabled while a request was running, then toasts
     * the message when it is not empty.
     */
    @Override
    public void showError(String msg) {
        if (isDestroyed2()) {
            return;
        }
        if (btnJoin != null) {
            btnJoin.setEnabled(true);
        }
        if (!TextUtils.isEmpty(msg)) {
            ToastUtils.showLongAsync(msg);
        }
    }

    /**
     * Re-enables the join button before the destroyed check and ignores a null result. When the
     * result has a topic, tagEntity is replaced by a new entity that copies only the tag, hash,
     * English tag, lang and image. The header is then bound again and the feature tab is tried
     * again.
     */
    @Override
    public void showHomeInfo(TopicHomeInfoEntity info) {
        if (btnJoin != null) {
            btnJoin.setEnabled(true);
        }
        if (isDestroyed2()) {
            return;
        }

        if (info == null) {
            return;
        }

        this.topicInfo = info;
        TopicHomeInfoEntity.TopicEntity topicEntity = topicInfo != null ? topicInfo.getTopic() : null;
        if (topicEntity != null) {
            tagEntity = new TagChildEntity();
            tagEntity.setTag(topicEntity.getTag());
            tagEntity.setTaghash(topicEntity.getTag_hash());
            tagEntity.setTag_en(topicEntity.getTag_en());
            tagEntity.setLang(topicEntity.getLang());
            tagEntity.setImg(topicEntity.getImg());
        }
        bindTopicInfo();
        loadFeatureTab();
    }


    /**
     * Search opens even without a tag; only its report needs tagEntity. Share builds the topic
     * text from the hash, lang and tag, passes it to ShareHelper and then reports the share. Every
     * path returns false.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_search: {
                SearchActivity.start(getActivity(), "", getReferer());
                if (tagEntity == null) {
                    return false;
                }
                new FeedReporter().reportTopicSearchClick(tagEntity.getTag_hash(),
                        tagEntity.getLan(), getReferer());
                break;
            }
            case R.id.menu_share: {
                if (tagEntity == null) {
                    return false;
                }
                ShareHelper.shareTextToWhatsApp(getActivity(), ShareHelper.buildTopicShareText(getActivity(),
                        tagEntity.getTag_hash(), tagEntity.getLang(), tagEntity.getTag()));

                new FeedReporter().reportTopicShareClick(tagEntity.getTag_hash(),
                        tagEntity.getLan(), tagEntity.getTag(), getReferer());
                break;
            }
        }
        return false;
    }

    /**
     * Join requires login first and otherwise waits for topicInfo. Leaving asks for confirmation:
     * the positive "cancel" button does nothing and the negative "unjoin" button sends the
     * request. Joining disables the button until showHomeInfo or showError turns it back on. The
     * same joinOrLeaveTopic call handles both cases, given the current topicInfo.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnJoin: {
                if (!UserManager.getInstance().isLoggedIn()) {
                    new LoginHelper(getReferer(), true)
                            .login(getActivity());
                    return;
                }
                if (topicInfo == null) {
                    return;
                }
                if (topicInfo.isJoined()) {
                    new AlertDialog.Builder(getContext())
                            .setMessage(R.string.unjoin_tips)
                            .setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .setNegativeButton(R.string.unjoin, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    requestHandler.joinOrLeaveTopic(TopicHomeFragment.this, topicInfo, getReferer());
                                }
                            })
                            .setCancelable(true)
                            .show();
                } else {
                    btnJoin.setEnabled(false);
                    requestHandler.joinOrLeaveTopic(this, topicInfo, getReferer());
                }
                break;
            }
            // Opens the full introduction in a dialog, using the referrer as the fragment tag, and
            // reports the click. Nothing happens when there is no introduction.
            case R.id.tvSeeMore: {
                if (topicInfo == null || topicInfo.getTopic() == null || FormatUtils.isEmpty(topicInfo.getTopic().getIntroduction())) {
                    return;
                }
                TopicIntroDialog introDialog = TopicIntroDialog.newInstance(topicInfo.getTopic().getImg(),
                        topicInfo.getTopic().getTag(), topicInfo.getTopic().getIntroduction(), new TopicIntroDialog.Callback() {
                            @Override
                            public void onConfirm() {
                            }
                        });
                introDialog.show(getActivity().getSupportFragmentManager(), getReferer());
                new FeedReporter().reportTopicDescriptionClick(topicInfo.getTopic().getTag_hash(),
                        topicInfo.getTopic().getLan(), getReferer());
                break;
            }
            // Both the member count and its label open the member list screen and send a
            // "topic_member_click" event with an item_type of "member".
            case R.id.tvMembersCount:
            case R.id.tvMembersLabel:
                if (topicInfo == null || topicInfo.getTopic() == null) {
                    return;
                }
                FragmentContainerActivity.start(getActivity(), TopicMemberFragment.Companion.newInstance("member",
                        topicInfo.getTopic(), getReferer()), getString(R.string.members));
                StatisticsReporter.getHost("topic_member_click")
                        .addParam("item_id", topicInfo.getTopic().getTaghash())
                        .addParam("item_src", topicInfo.getTopic().getLang())
                        .addParam("item_type", "member")
                        .addParam("referer", getReferer())
                        .send();
                break;
            // Both avatar piles open TopicStarFragment. The flag is true only for the new-member
            // pile, and the event's item_type is "new" or "rank" to match.
            case R.id.llMemberLayout:
            case R.id.llStarLayout:
                if (topicInfo == null || topicInfo.getTopic() == null) {
                    return;
                }
                FragmentContainerActivity.start(getActivity(),
                        TopicStarFragment.Companion.newInstance(topicInfo.getTopic(), getReferer(), view.getId() == R.id.llMemberLayout), "");
                StatisticsReporter.getHost("topic_member_click")
                        .addParam("item_id", topicInfo.getTopic().getTaghash())
                        .addParam("item_src", topicInfo.getTopic().getLang())
                        .addParam("item_type", view.getId() == R.id.llMemberLayout ? "new" : "rank")
                        .addParam("referer", getReferer())
                        .send();
                break;
            // Opens the topic's cover image full-screen, replacing the current fragment, and
            // reports a picture click. Nothing happens when the topic has no image.
            case R.id.ivTagCover:
                if (topicInfo == null || topicInfo.getTopic() == null || TextUtils.isEmpty(topicInfo.getTopic().getImg())) {
                    return;
                }
                ImagePublishView.Launcher launcher = ServiceLocator.get(ImagePublishView.Launcher.class);
                Image image = new Image();
                image.setImg_big(topicInfo.getTopic().getImg());
                ImagePublishView imagePublishView = launcher.start(image, false,getReferer());
                FragmentNavigator.Options2 fragmentOptions = new FragmentNavigator.Options2();
                fragmentOptions.replace = true;
                ServiceLocator.get(FragmentNavigator.class)
                        .open(getContext(), imagePublishView.getFragment(), "", fragmentOptions);
                new FeedReporter().reportTopicPictureClick(topicInfo.getTopic().getTag_hash(),
                        topicInfo.getTopic().getLan(), false, getReferer());
                break;
            default:
                break;

        }

    }

    /**
     * Reports a tab switch using the selected page's referrer suffix as its type; positions
     * outside the pages list are ignored.
     */
    private void reportPageSelected(int position) {
        if (pages != null && position >= 0 && position < pages.size()) {
            PageTrackFragment fragment = pages.get(position);
            String type = fragment.getReferrerSuffix();
            new FeedReporter().reportTabSwitch(type, "tag", getReferer());
        }
    }

    @Override
    public String getReferrerSuffix() {
        return "thome";
    }
}
