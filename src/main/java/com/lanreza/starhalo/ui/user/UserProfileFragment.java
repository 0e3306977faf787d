/*
 * Shows a user profile: a collapsing header with avatar, nickname, gender, bio, cover, counts,
 * follow and message controls, above a tabbed pager of posts, likes and downloads. Launch
 * arguments set `user` and `uid`; each time the page becomes visible, `uid` goes to the presenter,
 * and its answer arrives in `showUserDetail`, which stores the entity and rebinds the header.
 * Whether the profile is the viewer's own is worked out in two ways: the `isSelf` field marks the
 * home-tab instance, and `isSelf()` compares the current `uid` with the logged-in id. EventBus
 * registration and the login listener are added while the view is set up and removed in
 * `onDestroyView`.
 */
package com.lanreza.starhalo.ui.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;
import com.ixnobex.feature.base.host.FragmentNavigator;
import com.ixnobex.feature.base.host.UserService;
import com.ixnobex.feature.base.host.entity.UserBasicInfo;
import com.ixnobex.feature.base.host.entity.UserEntity;
import com.ixnobex.feature.base.publish.EventLogger;
import com.ixnobex.feature.base.publish.ServiceLocator;
import com.ixnobex.feature.base.publish.ui.PageTrackFragment;
import com.ixnobex.feature.base.publish.ui.widget.HeadView;
import com.ixnobex.feature.picture.event.LocalMediaNumberEvent;
import com.ixnobex.feature.comment.logic.loader.LocalMedia;
import com.ixnobex.feature.picture.publish.MediaPublishView;
import com.ixnobex.feature.picture.publish.SelectConfig;
import com.ixnobex.feature.ui.callback.ISPMessage;
import com.ixnobex.library.base.eventbus.LiveEventBus;
import com.ixnobex.library.base.imageloader.ImageLoaderHolder;
import com.ixnobex.library.base.util.ExecutorHolder;
import com.ixnobex.library.base.util.FormatUtils;
import com.ixnobex.library.base.util.ToastUtils;
import com.ixnobex.login.api.LoginApi;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.account.UserManager;
import com.lanreza.starhalo.analytics.StatisticsReporter;
import com.lanreza.starhalo.common.CommonFlags;
import com.lanreza.starhalo.entity.BaseContentEntity;
import com.lanreza.starhalo.entity.BlockStatus;
import com.lanreza.starhalo.entity.FollowStatus;
import com.lanreza.starhalo.entity.RankingInfo;
import com.lanreza.starhalo.entity.UserDetailInfo;
import com.lanreza.starhalo.event.AuthResultEvent;
import com.lanreza.starhalo.event.DownloadEvent;
import com.lanreza.starhalo.event.LocalMediaChangedEvent;
import com.lanreza.starhalo.event.NoPostEvent;
import com.lanreza.starhalo.helper.DatePickerHelper;
import com.lanreza.starhalo.helper.LoginHelper;
import com.lanreza.starhalo.helper.WebUrlHelper;
import com.lanreza.starhalo.share.ShareHelper;
import com.lanreza.starhalo.share.ShareUserTopHandler;
import com.lanreza.starhalo.ui.base.BaseActivity;
import com.lanreza.starhalo.ui.base.FragmentContainerActivity;
import com.lanreza.starhalo.ui.home.FeedReporter;
import com.lanreza.starhalo.ui.me.UserDetailContract;
import com.lanreza.starhalo.ui.me.UserDetailPresenter;
import com.lanreza.starhalo.ui.saved.DownloadListFragment;
import com.lanreza.starhalo.ui.tag.UserTopicFragment;
import com.lanreza.starhalo.ui.widget.CustomTabLayout;
import com.lanreza.starhalo.utils.AppUtils;
import com.lanreza.starhalo.utils.ScreenUtil;
import com.lanreza.starhalo.utils.statusbar.StatusBarHelper;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the presenter's view, as the click handler for the header controls and as the toolbar
 * menu handler, so a single instance owns both the state and every reaction to it.
 */
public class UserProfileFragment extends PageTrackFragment implements View.OnClickListener,
        Toolbar.OnMenuItemClickListener, UserDetailContract.UserDetailView, UserListMarker {

    // --- Views: Tab & ViewPager ---
    private CustomTabLayout tabLayout;
    private ViewPager viewPager;

    // --- Views: Collapsing Toolbar ---
    private AppBarLayout appBarLayout;
    private CollapsingToolbarLayout collapsingToolbar;
    private Toolbar toolbar;
    private HeadView avatarView;
    private TextView nicknameText;
    private TextView titleText;
    private TextView titleFollowButton;
    private ImageView coverImage;
    private ImageView genderImage;
    private TextView bioText;
    private View maskView;

    // --- Views: Stats row ---
    private TextView followingCountText;
    private TextView followerCountText;
    private TextView likeCountText;
    private TextView followButton;
    private ImageView actionIcon;
    private TextView verifyText;

    // --- Views: Profile detail ---
    private TextView ageText;
    private TextView addAgeText;
    private TextView cityText;
    private TextView addCityText;
    private TextView addGenderText;
    private TextView topicText;
    private View addAgeCityView;
    private View ageCityView;
    private TextView welikeIdText;
    private View idIconView;

    /**
     * Prompt over the default cover, shown only on the viewer's own profile while no background
     * picture is set; hidden once a cover is uploaded or loaded.
     */
    private UserTopPhotoGuideView photoGuideView;

    // --- ViewPager adapter ---
    private UserPagerAdapter pagerAdapter;

    // --- Helpers ---
    private StoragePermissionHelper storagePermissionHelper;

    // --- User data ---
    private UserEntity user;
    /**
     * Id of the profile being shown. It drives `isSelf()`, detail loading, the topic and ranking
     * links and the author id of the child lists. It is null when neither an id nor an entity was
     * passed, and after logout.
     */
    private String uid;
    /**
     * Value appended to the download tab title; set from `LocalMediaNumberEvent` and shown only
     * when above zero.
     */
    private int downloadCount;
    /**
     * Set as the last step of `initViews`; until then `bindUserInfo` does nothing, because the
     * views it touches are not yet looked up.
     */
    private boolean viewsReady = false;
    /**
     * True only for the instance made by `newSelfInstance`. It is fixed for the fragment's life,
     * unlike `isSelf()`, which follows the current `uid` and login state.
     */
    private boolean isSelf;
    /**
     * Set by `newDetailInstance`; its only effect is extra top padding under a translucent status
     * bar.
     */
    private boolean showDetailUser;
    /**
     * Ensures the "has followed you" toast appears at most once per fragment instance, even though
     * details are reloaded on every visibility change.
     */
    private boolean followedMeToastShown = false;
    /**
     * Page selected when the pager is first built. None of the factories here put "position", so
     * for them it stays 0.
     */
    private int initialPosition;
    /**
     * Created in `readArguments`; `loadUserDetail` answers through `showUserDetail` on this
     * fragment.
     */
    private UserDetailContract.UserIdCallback presenter;
    /**
     * Non-null only while registered with the login service; cleared in `onDestroyView` after
     * removal.
     */
    private LoginApi.LoginCallback loginCallback;

    /**
     * Filled by `prepareShareText` on a background thread and read by `shareProfile` after that
     * work completes.
     */
    String shareText;

    // =================================================================
    //  Static factory methods
    // =================================================================

    /**
     * Open user profile with full user entity data.
     */
    public static void open(Activity activity, UserEntity userEntity, String referrer) {
        // Passing the whole entity lets the header bind immediately from the arguments, before the
        // presenter's detail request returns.
        UserProfileFragment fragment = newInstance(userEntity, referrer);
        FragmentContainerActivity.start(activity, fragment, null, false, false, 0, true, true);
        // Every open through this overload is reported with the source "click".
        new FeedReporter().reportProfileClick(referrer, userEntity.getUid(), "click");
    }

    /**
     * Open user profile by UID.
     */
    public static void open(Activity activity, String uid, String referrer) {
        // Only the id is known here, so the header stays hidden until the first detail load
        // returns.
        openWithSource(activity, uid, referrer, "click");
    }

    /**
     * Open user profile from deeplink.
     */
    public static void openFromDeeplink(Context context, String uid, String referrer) {
        // Same path as a normal open; only the reported source differs.
        openWithSource(context, uid, referrer, "deeplink");
    }

    /**
     * Open user profile with custom source tracking.
     *
     * @param context   Calling context
     * @param uid       User ID
     * @param referrer  Referrer identifier
     * @param source    Click source (e.g., "click", "deeplink")
     */
    public static void openWithSource(Context context, String uid, String referrer, String source) {
        // Shared by both id-based entry points: builds the fragment, starts the container activity
        // and reports the open with the given source.
        UserProfileFragment fragment = newInstance(uid, referrer);
        FragmentContainerActivity.start(context, fragment, null, false, false, 0, true, true);
        new FeedReporter().reportProfileClick(referrer, uid, source);
    }

    /**
     * Create the fragment for the home tab's own profile.
     */
    public static UserProfileFragment newSelfInstance(String referrer) {
        // No id or entity is stored; `readArguments` fills both from the logged-in account when
        // there is one, otherwise the pager shows only the download tab.
        Bundle args = new Bundle();
        setPrePageReferer(args, referrer);
        args.putBoolean("isHomeSelf", true);
        UserProfileFragment fragment = new UserProfileFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * `readArguments` later takes `uid` from this entity, overriding any "uid" argument.
     */
    private static UserProfileFragment newInstance(UserEntity userEntity, String referrer) {
        Bundle args = new Bundle();
        setPrePageReferer(args, referrer);
        args.putParcelable("userEntity", userEntity);
        UserProfileFragment fragment = new UserProfileFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only the id is stored; `user` stays null until `showUserDetail` supplies it.
     */
    private static UserProfileFragment newInstance(String uid, String referrer) {
        Bundle args = new Bundle();
        setPrePageReferer(args, referrer);
        args.putString("uid", uid);
        UserProfileFragment fragment = new UserProfileFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Carries neither an id nor an entity, so this instance loads nothing until `updateUser` gives
     * it a user.
     */
    public static UserProfileFragment newDetailInstance(String referrer) {
        Bundle args = new Bundle();
        setPrePageReferer(args, referrer);
        args.putBoolean("isShowDetailUser", true);
        UserProfileFragment fragment = new UserProfileFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Layout holding the collapsing header, the tab strip and the pager that `initViews` looks
        // up by id.
        return inflater.inflate(R.layout.fragment_user, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The order matters here. readArguments creates the presenter and storagePermissionHelper and fills
        // user and uid. initViews must run before bindUserInfo, because bindUserInfo returns early
        // until viewsReady is set.
        readArguments();
        initViews(view);
        bindUserInfo();
        // Needed for the three `@Subscribe` handlers below; it is paired with the unregister in
        // `onDestroyView`, so events stop once the view is gone.
        EventBus.getDefault().register(this);
        // With a translucent status bar, the toolbar grows by the bar height and its top padding
        // grows by the same amount, so its contents sit below the status bar. Example: a 56 px
        // toolbar with a 24 px bar becomes 80 px tall with 24 px more top padding.
        if (StatusBarHelper.isTranslucent()) {
            ViewGroup.MarginLayoutParams layoutParams =
                    (ViewGroup.MarginLayoutParams) toolbar.getLayoutParams();
            layoutParams.height += ScreenUtil.getStatusBarHeight(getActivity());
            toolbar.setPadding(toolbar.getPaddingLeft(),
                    toolbar.getPaddingTop() + ScreenUtil.getStatusBarHeight(getActivity()),
                    toolbar.getPaddingRight(),
                    toolbar.getPaddingBottom());
            // Both branches leave the root view with no padding.
            view.setPadding(0, 0, 0, 0);
        } else {
            view.setPadding(0, 0, 0, 0);
        }
    }

    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // The delay gives the pager and its child fragments time to settle before the first tab
        // switch is reported.
        viewPager.postDelayed(() -> reportInitialTab(), 500L);
    }

    /**
     * Always reports the first page; later selections are reported by the pager's page-change
     * listener.
     */
    private void reportInitialTab() {
        reportTabSelected(0);
    }

    @Override
    public void onDestroyView() {
        // Must run before the view is torn down, because the handlers touch views and
        // `pagerAdapter`.
        EventBus.getDefault().unregister(this);
        // Removing the callback stops login, profile update and logout notifications from reaching
        // this fragment after its view is gone; nulling it keeps the removal from running twice.
        if (loginCallback != null) {
            ServiceLocator.get(LoginApi.class).removeLoginListener(loginCallback);
            loginCallback = null;
        }
        super.onDestroyView();
    }

    /**
     * Does nothing without an id, for example on a logged-out home-tab instance. Otherwise the
     * result comes back through `showUserDetail`.
     */
    private void loadUserInfo() {
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        presenter.loadUserDetail(uid);
    }

    @Override
    public void onSupportVisible() {
        // Each return to the page requests the profile again and, for the viewer's own profile,
        // rechecks local media, so counts changed on other screens are picked up.
        super.onSupportVisible();
        loadUserInfo();
        refreshIfSelf();
    }

    private void refreshIfSelf() {
        // Compares the raw `uid` with the service's user id and, unlike `isSelf()`, does not check
        // login state first; a null `uid` never matches.
        if (uid != null && uid.equals(ServiceLocator.get(UserService.class).getUserId())) {
            // Runs only for the viewer's own profile, since only that profile shows the download
            // tab.
            storagePermissionHelper.checkAndLoad(getActivity());
        }
    }

    /**
     * Handlers are called on the main thread, so each may update views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DownloadEvent event) {
        refreshIfSelf();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LocalMediaChangedEvent event) {
        refreshIfSelf();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LocalMediaNumberEvent event) {
        // Updates only the count and the tab titles; it does not reload the list.
        setDownloadCount(event.count);
    }

    // =================================================================
    //  Initialization
    // =================================================================

    private void readArguments() {
        // Without arguments every field keeps its default, and a presenter and storage helper are
        // never created, so callers are expected to use the factories.
        Bundle args = getArguments();
        if (args == null) {
            return;
        }
        // Only one of "userEntity", "uid", "isShowDetailUser" and "isHomeSelf" is put by each
        // factory; the others read as null or false.
        user = args.getParcelable("userEntity");
        initialPosition = args.getInt("position", 0);
        uid = args.getString("uid");
        showDetailUser = args.getBoolean("isShowDetailUser");
        isSelf = args.getBoolean("isHomeSelf");

        // An entity's own id takes precedence over a separately passed id.
        if (user != null) {
            uid = user.getUid();
        }
        // For the home-tab instance with a logged-in account, the account's entity and id replace
        // anything read above.
        if (isSelf && UserManager.getInstance().isLoggedIn()) {
            user = UserManager.getInstance().getUserEntity();
            uid = ServiceLocator.get(UserService.class).getUserId();
        }

        // Register login callback if self or will be self
        if (isSelf || isSelf()) {
            loginCallback = new LoginApi.LoginCallback() {
                @Override
                public void onLoginSuccess(UserBasicInfo userInfo) {
                    // After login, the page switches to the new id and reloads. The pager is
                    // rebuilt because its page count and pages depend on login state, and the
                    // posts and likes lists are pointed at the new author.
                    uid = userInfo.getUid();
                    loadUserInfo();
                    if (pagerAdapter != null && !isDetached() && getActivity() != null) {
                        pagerAdapter.notifyDataSetChanged();
                        pagerAdapter.refreshChildren(uid);
                    }
                }

                @Override
                public void onUserInfoUpdated(UserBasicInfo userInfo) {
                    // Patches only avatar, nickname and gender on the entity already shown and
                    // rebinds; when no entity is held yet, the update is ignored.
                    if (user != null) {
                        user.setAvatar(userInfo.getAvatarUrl());
                        user.setNickname(userInfo.getNickName());
                        user.setSexual(userInfo.getSexual());
                        bindUserInfo();
                    }
                }

                @Override
                public void onLogout() {
                    // Clears identity so `isSelf()` turns false and loading stops. The rebuild
                    // lets a home-tab instance drop to the single download page.
                    user = null;
                    uid = null;
                    if (!isDetached() && getActivity() != null) {
                        pagerAdapter.notifyDataSetChanged();
                    }
                }
            };
            ServiceLocator.get(LoginApi.class).addLoginListener(loginCallback);
        }

        // Built last, after `uid` is settled; `loadUserInfo` may be called through the login
        // callback only once the fragment receives a login event, by which time this has run.
        presenter = new UserDetailPresenter(this);
        storagePermissionHelper = new StoragePermissionHelper(this);
    }

    /**
     * Looks up every view, installs the listeners, chooses the toolbar menu and builds the pager,
     * then marks the views ready for binding.
     */
    private void initViews(View root) {
        // ViewPager & TabLayout
        viewPager = root.findViewById(R.id.viewPager);
        tabLayout = root.findViewById(R.id.tabLayout);

        // Collapsing Toolbar
        toolbar = root.findViewById(R.id.toolbar);
        appBarLayout = root.findViewById(R.id.appBarLayout);
        collapsingToolbar = root.findViewById(R.id.collapsingToolbar);

        // Header views
        avatarView = root.findViewById(R.id.ivAvatar);
        nicknameText = root.findViewById(R.id.tvUsername);
        welikeIdText = root.findViewById(R.id.w_id);

        // Title bar (shown when collapsed)
        titleText = root.findViewById(R.id.tv_title);
        titleFollowButton = root.findViewById(R.id.titleFollow);
        titleFollowButton.setOnClickListener(this);
        // The collapsed-bar follow button reads "+ " followed by the follow string, matching the
        // header button's not-following text.
        titleFollowButton.setText("+ " + getString(R.string.follow));

        // Cover image & mask
        coverImage = root.findViewById(R.id.ivCover);
        maskView = root.findViewById(R.id.vMask);
        genderImage = root.findViewById(R.id.gender);
        // Tapping the cover goes to `onClick`, which starts the cover picker only on the viewer's
        // own profile.
        coverImage.setOnClickListener(this);
        addAgeCityView = root.findViewById(R.id.add_age_and_city);
        ageCityView = root.findViewById(R.id.age_and_city);
        photoGuideView = root.findViewById(R.id.topGuideView);

        // Avatar click
        ViewCompat.setTransitionName(avatarView, "image:avatarView");
        avatarView.setOnClickListener(this);

        // Title initially hidden
        titleText.setAlpha(0);
        // Dropping the state list animator removes the app bar's built-in elevation changes; the
        // fixed 4 dp elevation set next then applies in every state.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            appBarLayout.setStateListAnimator(null);
        }
        ViewCompat.setElevation(appBarLayout, ScreenUtil.dpToPx(getActivity(), 4));

        // AppBar offset handling
        final int collapsedHeight = ScreenUtil.dpToPx(getActivity(), 175);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            // Remembers which side of the halfway point the bar was on, so icons are swapped only
            // when that point is crossed rather than on every offset change.
            boolean isPast = false;
            // White with zero alpha; `alphaColor` supplies the alpha byte.
            int rgb = 0x00ffffff;

            private int alphaColor(float alpha) {
                // Builds an ARGB white with the given opacity. Example: alpha 0.5 gives (int)
                // 127.5 = 127 = 0x7F, so the color is 0x7FFFFFFF.
                return ((int) (alpha * 255) << 24) | rgb;
            }

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The offset is zero or negative while collapsing, so its magnitude is used.
                // Example: offset -350 px with a 525 px fade distance gives alpha 0.667, and any
                // distance beyond 525 px is clamped to 1.
                float alpha = Math.abs((float) verticalOffset) / collapsedHeight;
                if (alpha > 1) {
                    alpha = 1;
                }
                alpha = alpha < 0 ? 0 : alpha;
                titleText.setAlpha(alpha);

                // Past halfway the bar is mostly opaque white, so dark icons are used; before
                // that, white icons sit over the cover.
                if (isPast != (alpha > 0.5)) {
                    isPast = alpha > 0.5;
                    // A block item exists only when `user_more_menu` was inflated, so its presence
                    // tells which icon set the first menu item needs.
                    if (toolbar.getMenu().findItem(R.id.block) != null) {
                        toolbar.getMenu().getItem(0)
                                .setIcon(isPast ? R.drawable.actionbar_icon_more : R.drawable.actionbar_icon_more_white);
                    } else {
                        toolbar.getMenu().getItem(0)
                                .setIcon(isPast ? R.drawable.actionbar_icon_share : R.drawable.actionbar_icon_share_white);
                    }
                    // The home-tab instance has no navigation icon to recolor.
                    if (!isSelf) {
                        toolbar.setNavigationIcon(isPast ? R.drawable.icon_nav_back_gray : R.drawable.icon_nav_back_white);
                    }
                }

                toolbar.setBackgroundColor(alphaColor(alpha));
                // When fully expanded, the bar follow button is hidden and a tap on the toolbar is
                // handled like a cover tap. Once scrolled, the bar follow button fades with the
                // title and toolbar taps are ignored.
                if (verticalOffset == 0) {
                    titleFollowButton.setVisibility(View.GONE);
                    toolbar.setOnClickListener(UserProfileFragment.this);
                } else {
                    // The button is only made visible here, never hidden, so once shown it stays
                    // until the offset returns to zero or follow state is rebound.
                    if (user != null && user.getIs_following() == 0 && !isSelf()) {
                        titleFollowButton.setVisibility(View.VISIBLE);
                    }
                    titleFollowButton.setAlpha(alpha);
                    toolbar.setOnClickListener(null);
                }
            }
        });

        // Pushes the root view below a translucent status bar for the detail variant.
        if (showDetailUser && StatusBarHelper.isTranslucent()) {
            getView().setPadding(0, ScreenUtil.getStatusBarHeight(getActivity()), 0, 0);
        }

        // Stats
        followingCountText = root.findViewById(R.id.tvFollowingCount);
        followerCountText = root.findViewById(R.id.tvFollowerCount);
        likeCountText = root.findViewById(R.id.tvLikeCount);
        followButton = root.findViewById(R.id.tvFollow);
        actionIcon = root.findViewById(R.id.small);
        verifyText = root.findViewById(R.id.tvBind);
        bioText = root.findViewById(R.id.tvBio);

        // Profile data
        ageText = root.findViewById(R.id.age);
        topicText = root.findViewById(R.id.topic);
        cityText = root.findViewById(R.id.city);
        addCityText = root.findViewById(R.id.add_city);
        addAgeText = root.findViewById(R.id.add_age);
        addGenderText = root.findViewById(R.id.add_gender);
        idIconView = root.findViewById(R.id.id_icon);

        // Set click listeners
        topicText.setOnClickListener(this);
        addCityText.setOnClickListener(this);
        addAgeText.setOnClickListener(this);
        addGenderText.setOnClickListener(this);
        bioText.setOnClickListener(this);
        idIconView.setOnClickListener(this);
        followButton.setOnClickListener(this);
        verifyText.setOnClickListener(this);
        welikeIdText.setOnClickListener(this);
        // The follower, following and like rows are plain containers, routed through `onClick` by
        // their ids.
        root.findViewById(R.id.llFollower).setOnClickListener(this);
        root.findViewById(R.id.llFollowing).setOnClickListener(this);
        root.findViewById(R.id.llLike).setOnClickListener(this);
        toolbar.setNavigationOnClickListener(v -> onBackClicked(v));
        toolbar.setOnMenuItemClickListener(this);

        // A logged-in viewer looking at someone else gets the menu that holds the block item;
        // everyone else, including a logged-out viewer, gets the share-only menu. The choice is
        // made once here, and `bindUserInfo` only changes the block item's visibility and title.
        if (isLoggedIn() && !isSelf()) {
            toolbar.inflateMenu(R.menu.user_more_menu);
            toolbar.getMenu().getItem(0).setIcon(R.drawable.actionbar_icon_more_white);
        } else {
            toolbar.inflateMenu(R.menu.user_share);
            toolbar.getMenu().getItem(0).setIcon(R.drawable.actionbar_icon_share_white);
        }

        // The home-tab instance is a top-level page, so it has no back arrow and its title is
        // inset by 12 dp instead.
        if (isSelf) {
            toolbar.setNavigationIcon(null);
            titleText.setPadding(ScreenUtil.dpToPx(getActivity(), 12), 0, 0, 0);
        }

        // Runs after the tab layout is found, because the pager wires itself to it.
        setupViewPager();

        // Listen for post deletion / like changes (self only)
        if (isSelf()) {
            LiveEventBus.get()
                    .with("DeletePostEvent", BaseContentEntity.class)
                    .observe(getViewLifecycleOwner(), this::onPostDeleted);
            LiveEventBus.get()
                    .with("LikePostEvent", AuthResultEvent.class)
                    .observe(getViewLifecycleOwner(), this::onLikeChanged);
        }

        // From here on, `bindUserInfo` may touch the views.
        viewsReady = true;
    }

    private void onBackClicked(View v) {
        getActivity().onBackPressed();
    }

    /**
     * Keeps the post count in the tab title in step with a deletion without reloading, and never
     * goes below zero. Example: 1 becomes 0, and 0 stays 0.
     */
    private void onPostDeleted(BaseContentEntity postEntity) {
        if (user == null) {
            return;
        }
        int count = user.getAll_post() - 1;
        if (count < 0) {
            count = 0;
        }
        user.setAll_post(count);
        refreshTabTitles();
    }

    /**
     * A successful result adds one to the liking count and anything else subtracts one, with zero
     * as the floor. Only the detail entity carries this count, so a plain entity is left
     * unchanged.
     */
    private void onLikeChanged(AuthResultEvent event) {
        if (user == null) {
            return;
        }
        if (user instanceof UserDetailInfo) {
            int likeCount = ((UserDetailInfo) user).getAll_liking();
            if (event.success) {
                likeCount++;
            } else {
                likeCount--;
            }
            if (likeCount < 0) {
                likeCount = 0;
            }
            ((UserDetailInfo) user).setAll_liking(likeCount);
            refreshTabTitles();
        }
    }

    /**
     * An adapter already present means the pager was built before, so the existing pages and
     * `pagerAdapter` are kept.
     */
    private void setupViewPager() {
        if (viewPager.getAdapter() != null) {
            return;
        }
        // The field is assigned in the same statement because later calls such as
        // `refreshTabTitles` and `reportTabSelected` depend on it.
        viewPager.setAdapter(pagerAdapter = new UserPagerAdapter(getChildFragmentManager()));
        viewPager.setCurrentItem(initialPosition);
        // Keeps up to three pages alive on each side, so switching among the at most three tabs
        // does not recreate their fragments.
        viewPager.setOffscreenPageLimit(3);
        // Tabs are created from the adapter's page titles; `refreshTabTitles` later rewrites their
        // text as counts change.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Every selection reports the chosen page's tracking suffix.
                reportTabSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    // =================================================================
    //  Data binding
    // =================================================================

    private void bindUserInfo() {
        // Binding needs a live host and an entity. When no entity is held, the header stays
        // hidden, and the next `showUserDetail` binds it.
        if (isDetached() || getActivity() == null || user == null) {
            return;
        }
        // Calls made before `initViews` finishes are ignored; `onViewCreated` calls this again
        // right after.
        if (collapsingToolbar == null || !viewsReady) {
            return;
        }
        // The header is made visible only once there is an entity to show.
        collapsingToolbar.setVisibility(View.VISIBLE);

        nicknameText.setText(user.getNickname());
        titleText.setText(user.getNickname());

        // The row of prompts for adding age and city appears only on the viewer's own profile.
        if (isSelf()) {
            addAgeCityView.setVisibility(View.VISIBLE);
        } else {
            addAgeCityView.setVisibility(View.GONE);
        }

        // Gender
        addGenderText.setVisibility(View.VISIBLE);
        genderImage.setVisibility(View.GONE);
        if (user.getSexual() == 1) {
            genderImage.setVisibility(View.VISIBLE);
            genderImage.setImageResource(R.drawable.icon_me_male);
            addGenderText.setVisibility(View.GONE);
        } else if (user.getSexual() == 2) {
            genderImage.setVisibility(View.VISIBLE);
            genderImage.setImageResource(R.drawable.icon_me_femal);
            addGenderText.setVisibility(View.GONE);
        }

        // Avatar
        avatarView.bindData(user.getMidAvatar(), user.getVerified());
        // Tab titles carry counts from `user`, so they are rewritten whenever a new entity is
        // bound.
        refreshTabTitles();

        // A plain entity binds only name, gender, avatar and ID. Counts, bio, cover, age, city,
        // topics, ranking and block state require the detail type returned by the presenter.
        if (user instanceof UserDetailInfo) {
            UserDetailInfo detailInfo = (UserDetailInfo) user;
            bindFollowState(detailInfo);
            likeCountText.setText(detailInfo.getAll_liked_alias());

            // Bio
            if (TextUtils.isEmpty(detailInfo.getProfile())) {
                if (isSelf()) {
                    bioText.setText(R.string.fill_bio_tips);
                    bioText.setVisibility(View.VISIBLE);
                } else {
                    bioText.setVisibility(View.GONE);
                }
            } else {
                bioText.setText(detailInfo.getProfile());
                bioText.setVisibility(View.VISIBLE);
            }

            // Cover
            if (TextUtils.isEmpty(detailInfo.getBgpic())) {
                coverImage.setImageResource(R.drawable.bg_user_top);
                maskView.setVisibility(View.GONE);
                if (isSelf()) {
                    photoGuideView.setVisibility(View.VISIBLE);
                }
            } else {
                ImageLoaderHolder.getInstance()
                        .getLoader()
                        .displayPlaceholder(
                                this,
                                coverImage,
                                detailInfo.getBgpic(),
                                R.drawable.bg_user_top);
                photoGuideView.setVisibility(View.GONE);
                maskView.setVisibility(View.VISIBLE);
            }

            // Age / City / Topics
            ageCityView.setVisibility(View.VISIBLE);
            // The birthdate is multiplied by 1000 before `calculateAge`, so it is held in seconds.
            // Zero or a negative value counts as unset and shows the "add age" prompt.
            if (detailInfo.getBirthdate() <= 0L) {
                addAgeText.setVisibility(View.VISIBLE);
                ageText.setVisibility(View.GONE);
            } else {
                ageText.setVisibility(View.VISIBLE);
                addAgeText.setVisibility(View.GONE);
                ageText.setText(String.valueOf(DatePickerHelper.calculateAge(detailInfo.getBirthdate() * 1000L)));
            }

            if (TextUtils.isEmpty(detailInfo.getCity())) {
                addCityText.setVisibility(View.VISIBLE);
                cityText.setVisibility(View.GONE);
            } else {
                cityText.setVisibility(View.VISIBLE);
                addCityText.setVisibility(View.GONE);
                cityText.setText(detailInfo.getCity());
            }

            // Uses the server-formatted topic count followed by the topics string, joined by a
            // space.
            topicText.setText(String.format(
                    Locale.ENGLISH, "%s %s",
                    detailInfo.getJoined_topic_alias(),
                    getString(R.string.topics)));

            // Debug info (build flag)
            if (CommonFlags.devMode && !TextUtils.isEmpty(detailInfo.getDebug_info())) {
                String debugText;
                if (bioText.getVisibility() == View.GONE) {
                    debugText = detailInfo.getDebug_info();
                } else {
                    debugText = bioText.getText().toString() + "\n" + detailInfo.getDebug_info();
                }
                bioText.setText(debugText);
                bioText.setVisibility(View.VISIBLE);
                bioText.setOnLongClickListener(v -> copyDebugInfo(detailInfo, v));
            }

            // Ranking
            if (detailInfo.getRank_info() != null) {
                View rankingLayout = getView().findViewById(R.id.llRanking);
                rankingLayout.setVisibility(View.VISIBLE);
                rankingLayout.setOnClickListener(this);
                ((TextView) getView().findViewById(R.id.tvRankingTitle))
                        .setText(detailInfo.getRank_info().getTitle());
                ((TextView) getView().findViewById(R.id.tvRankingNum))
                        .setText("NO." + detailInfo.getRank_info().getPosition());
                getView().findViewById(R.id.dashLine).setVisibility(View.GONE);
            } else {
                getView().findViewById(R.id.llRanking).setVisibility(View.GONE);
                getView().findViewById(R.id.dashLine).setVisibility(View.VISIBLE);
            }

            // Block menu item
            String blockStatus = detailInfo.getBlock_status();
            MenuItem blockItem = toolbar.getMenu().findItem(R.id.block);
            if (blockItem != null) {
                if (!TextUtils.isEmpty(blockStatus)) {
                    blockItem.setVisible(true);
                    if (BlockStatus.isBothBlack(blockStatus) || BlockStatus.isBeBlack(blockStatus)) {
                        blockItem.setTitle(R.string.menu_item_unblock);
                    } else {
                        blockItem.setTitle(R.string.menu_item_block);
                    }
                } else {
                    blockItem.setVisible(false);
                }
            }
        }

        // Welike UID
        welikeIdText.setText("Welike ID: " + user.getUid());
    }

    /**
     * Returning true consumes the long press.
     */
    private boolean copyDebugInfo(UserDetailInfo detailInfo, View v) {
        AppUtils.copyToClipboard(getActivity(), detailInfo.getDebug_info());
        ToastUtils.showShortAsync(R.string.copy_successfully);
        return true;
    }

    // =================================================================
    //  Follow state & actions
    // =================================================================

    private void copyUid(String uid) {
        // The clip label is the decimal hash of the id string; the copy is also logged as a single
        // uid item.
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("" + uid.hashCode(), uid));
        ToastUtils.showShort(getContext(), R.string.copy_successfully);
        EventLogger.event("content_copy")
                .param("item_type", "uid")
                .param("total_num", "1")
                .param("referer", getReferer())
                .send();
    }

    /**
     * The counts come from the `user` field, not the parameter. On the viewer's own profile the
     * button becomes Edit, and the follow controls and the bar follow button are hidden. The
     * verify prompt is shown while the user service reports it is not initialized.
     */
    private void bindFollowState(UserEntity userEntity) {
        // Update stats counts
        followerCountText.setText(FormatUtils.formatCount(user.getFollowers()));
        followingCountText.setText(FormatUtils.formatCount(user.getFollowing()));

        if (isSelf()) {
            // Self: show edit button
            followButton.setText(R.string.edit);
            actionIcon.setVisibility(View.INVISIBLE);
            followButton.setOnClickListener(this::onEditClick);
            titleFollowButton.setVisibility(View.GONE);
            verifyText.setVisibility(ServiceLocator.get(UserService.class).isInitialized()
                    ? View.GONE : View.VISIBLE);
            return;
        }

        // Other user: show follow/message buttons
        if (userEntity == null || !(userEntity instanceof UserDetailInfo)) {
            return;
        }

        UserDetailInfo detailInfo = (UserDetailInfo) userEntity;
        String blockStatus = detailInfo.getBlock_status();
        // This check counts three statuses as blocked, including `isBlockMe`. It hides the message
        // icon in the friend and not-following branches.
        boolean isBlocked = BlockStatus.isBeBlack(blockStatus)
                || BlockStatus.isBothBlack(blockStatus)
                || BlockStatus.isBlockMe(blockStatus);

        actionIcon.setVisibility(View.VISIBLE);

        // Following: the button sends a message and the icon unfollows. Friend: the button asks
        // before unfollowing and the icon sends a message. Otherwise: the button follows and the
        // icon sends a message. Each branch resets the compound drawable, so a friend icon does
        // not linger.
        if (FollowStatus.isFollowing(detailInfo.getFollow_status())) {
            // Currently following: show message + unfollow option
            followButton.setText(R.string.message);
            actionIcon.setImageResource(R.drawable.me_icon_followed);
            actionIcon.setOnClickListener(this::onFollowedIconClick);
            followButton.setOnClickListener(this::onMessageButtonClick);
            followButton.setCompoundDrawables(null, null, null, null);
            titleFollowButton.setVisibility(View.GONE);
        } else if (FollowStatus.isFriend(detailInfo.getFollow_status())) {
            // Mutual follow: show friend + unfollow confirmation
            followButton.setText(R.string.friend);
            // `setCompoundDrawables` uses the drawable's own bounds, so they are set to 14 dp
            // square first.
            Drawable friendIcon = getResources().getDrawable(R.drawable.me_icon_friend);
            int iconSize = ScreenUtil.dpToPx(getContext(), 14);
            friendIcon.setBounds(0, 0, iconSize, iconSize);
            followButton.setCompoundDrawables(friendIcon, null, null, null);
            if (isBlocked) {
                actionIcon.setVisibility(View.INVISIBLE);
            }
            actionIcon.setImageResource(R.drawable.me_icon_message);
            actionIcon.setOnClickListener(this::onFriendMessageClick);
            followButton.setOnClickListener(v -> showUnfollowDialog(detailInfo, v));
            titleFollowButton.setVisibility(View.GONE);
        } else {
            // Not following: show follow button
            followButton.setText("+ " + getString(R.string.follow));
            if (isBlocked) {
                actionIcon.setVisibility(View.INVISIBLE);
            }
            actionIcon.setImageResource(R.drawable.me_icon_message);
            actionIcon.setOnClickListener(this::onFollowMessageClick);
            followButton.setOnClickListener(this::onFollowClick);
            followButton.setCompoundDrawables(null, null, null, null);
            titleFollowButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * On the viewer's own profile, `onFollowToggle` opens the profile editor instead of following.
     */
    private void onEditClick(View v) {
        onFollowToggle(followButton);
    }

    /**
     * In the following state, tapping the followed icon unfollows immediately, unlike the friend
     * state, which asks first.
     */
    private void onFollowedIconClick(View v) {
        onFollowToggle(actionIcon);
    }

    private void onMessageButtonClick(View v) {
        sendMessage();
    }

    private void onFriendMessageClick(View v) {
        sendMessage();
    }

    /**
     * The message joins the unfollow string and the nickname; only Confirm runs the toggle, and
     * Cancel or dismissing the dialog does nothing.
     */
    private void showUnfollowDialog(UserDetailInfo detailInfo, View v) {
        new AlertDialog.Builder(getContext())
                .setMessage(getResources().getString(R.string.you_unfollow)
                        + " " + detailInfo.getNickname())
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        onFollowToggle(followButton);
                    }
                })
                .setNegativeButton(R.string.cancel, UserProfileFragment::dismissDialog)
                .setCancelable(true)
                .show();
    }

    private static void dismissDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    private void onFollowMessageClick(View v) {
        sendMessage();
    }

    private void onFollowClick(View v) {
        onFollowToggle(followButton);
    }

    /**
     * Several handlers return early when `user` or `uid` is null, so taps before the first load do
     * nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivAvatar:
                if (user == null) {
                    return;
                }
                FragmentContainerActivity.start(getActivity(),
                        AvatarFragment.newInstance(user.getHqAvatar(), getReferer(), isSelf()), null);
                new FeedReporter().reportProfilePictureClick(getReferer());
                break;
            // The toolbar only has this listener while the header is fully expanded; both views
            // open the cover picker and log the tap only on the viewer's own profile.
            case R.id.ivCover:
            case R.id.toolbar:
                if (isSelf()) {
                    pickCoverImage();
                    StatisticsReporter.getHost("edit_user_bg_click")
                            .param("item_type", ServiceLocator.get(LoginApi.class).getLoginType().getIdentityType())
                            .param("referer", getReferer())
                            .send();
                }
                break;
            case R.id.titleFollow:
                onFollowToggle(v);
                break;
            // `onFollowToggle` opens the editor on the viewer's own profile. The reported field is
            // "city" for `add_city`, "gender" for `add_gender` and "age" for `add_age`.
            case R.id.add_age:
            case R.id.add_city:
            case R.id.add_gender:
                onFollowToggle(v);
                String editField = v.getId() == R.id.add_city ? "city"
                        : (v.getId() == R.id.add_gender ? "gender" : "age");
                new FeedReporter().reportEditUserClick(getReferer(), editField);
                break;
            case R.id.topic:
                if (uid == null) {
                    return;
                }
                FragmentContainerActivity.start(getActivity(),
                        UserTopicFragment.Factory.newInstance(uid, getReferer()),
                        getString(R.string.topics));
                StatisticsReporter.getHost("user_topic_list_click")
                        .param("item_id", uid)
                        .param("referer", getReferer())
                        .send();
                break;
            // The boolean selects the list: true opens followers and false opens following, both
            // for the shown user's id.
            case R.id.llFollower:
                if (user == null) {
                    return;
                }
                FragmentContainerActivity.start(getActivity(),
                        UserRelationFragment.newInstance(true, user.getUid(), getReferer()), null);
                StatisticsReporter.getHost("followers_list_click")
                        .param("referer", getReferer())
                        .send();
                break;
            case R.id.llFollowing:
                if (user == null) {
                    return;
                }
                FragmentContainerActivity.start(getActivity(),
                        UserRelationFragment.newInstance(false, user.getUid(), getReferer()), null);
                StatisticsReporter.getHost("following_list_click")
                        .param("referer", getReferer())
                        .send();
                break;
            // The dialog needs the liked count from the detail type, so a plain entity ignores the
            // tap.
            case R.id.llLike:
                if (user != null && user instanceof UserDetailInfo) {
                    LikesDialogFragment.newInstance(
                                    user.getNickname(),
                                    ((UserDetailInfo) user).getAll_liked(),
                                    getReferer())
                            .show(getFragmentManager(), "LikesDialog");
                    StatisticsReporter.getHost("me_likes_click")
                            .param("referer", getReferer())
                            .send();
                }
                break;
            case R.id.tvBind:
                StatisticsReporter.getHost("verify_account_click")
                        .param("item_type", ServiceLocator.get(LoginApi.class).getLoginType().getIdentityType())
                        .param("referer", getReferer())
                        .send();
                ServiceLocator.get(LoginApi.class).showLogin(getContext(), getReferer());
                break;
            // The owner tapping an empty bio opens the editor. Otherwise the tap toggles between
            // two and ten lines: a bio laid out in two lines or fewer expands to ten, and one laid
            // out in more than two collapses to two.
            case R.id.tvBio:
                if (isSelf() && user instanceof UserDetailInfo) {
                    if (TextUtils.isEmpty(((UserDetailInfo) user).getProfile())) {
                        EditProfileActivity.start(getActivity(), (UserDetailInfo) user, getReferer());
                        StatisticsReporter.getHost("edit_bio_click")
                                .param("item_name", getReferer())
                                .send();
                        break;
                    }
                }
                if (bioText.getLineCount() <= 2) {
                    bioText.setMaxLines(10);
                } else {
                    bioText.setMaxLines(2);
                }
                break;
            case R.id.w_id:
                if (user == null) {
                    return;
                }
                copyUid(user.getUid());
                break;
            // Opens the in-app rank page only when ranking data with a non-empty page URL is
            // present.
            case R.id.llRanking:
                if (user == null || !(user instanceof UserDetailInfo)) {
                    return;
                }
                RankingInfo rankingInfo = ((UserDetailInfo) user).getRank_info();
                if (rankingInfo == null || FormatUtils.isEmpty(rankingInfo.getRank_page_url())) {
                    return;
                }
                WebUrlHelper.openInAppPage(getActivity(), rankingInfo.getRank_page_url(), getReferer());
                StatisticsReporter.getHost("user_page_rank_click")
                        .param("item_id", user.getUid())
                        .param("referer", getReferer())
                        .send();
                break;
            case R.id.id_icon:
                AppUtils.openGuidePage(getActivity(), getReferer());
                break;
            case R.id.back:
                getActivity().onBackPressed();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored. Only request code 1004 is handled, and its data
        // must carry the chosen media under "extra_result_media".
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == 1004) {
            LocalMedia media = data.getParcelableExtra("extra_result_media");
            if (media == null) {
                return;
            }
            // The upload starts first, then the guide over the default cover is hidden.
            uploadCover(media.getPath());
            photoGuideView.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the media picker as a child page through the navigator, added to the back stack so
     * back returns here. The picker's configuration comes from the builder below.
     */
    public void pickCoverImage() {
        MediaPublishView.MediaLauncher launcher =
                ServiceLocator.<MediaPublishView.MediaLauncher>get(MediaPublishView.MediaLauncher.class);

        SelectConfig config = new SelectConfig.Builder().setCameraFirst(true)
                        .setDirectReturn(true).setQuality(9)
                        .setMaxSize(5).setCropWidth(720)
                        .setCropHeight(400).setShowDuration(false)
                        .build();

        MediaPublishView publishView = launcher.start(getReferer(), config, null);

        FragmentNavigator navigator = ServiceLocator.<FragmentNavigator>get(FragmentNavigator.class);
        FragmentNavigator.Options2 options = new FragmentNavigator.Options2();
        options.tag = getResources().getString(R.string.select_image);
        options.enterAnim = 1004;
        options.addToBackStack = true;

        navigator.open(this, publishView.getFragment(), getReferer(), options);
    }

    /**
     * Shows the host's loading dialog only when the host is a `BaseActivity`; the callbacks below
     * hide it again the same way.
     */
    public void uploadCover(String filePath) {
        if (getActivity() instanceof BaseActivity) {
                ((BaseActivity) getActivity()).showLoadingDialog();
        }

        // onBackgroundUploaded is treated as success: it shows the local file as the cover and logs
        // success. showError and showToast log failure. Every outcome hides the activity's loading
        // indicator.
        ProfilePresenter uploader = new ProfilePresenter(new ProfileContract.ProfileView() {
            @Override
            public void onProfileSaved() {
            }

            @Override
            public void onBackgroundUploaded() {
                // Displays the local file as the cover with no placeholder, so the new image shows
                // without waiting for a reload.
                ImageLoaderHolder.getInstance().getLoader().displayPlaceholder(UserProfileFragment.this,
                        coverImage, filePath, 0);
                StatisticsReporter.getHost("edit_user_bg_succ").param("item_name", getReferer()).send();
                if (getActivity() instanceof BaseActivity) {
                    ((BaseActivity) getActivity()).hideLoadingDialog();
                }
            }

            @Override
            public void showError(String errMsg) {
                StatisticsReporter.getHost("edit_user_bg_fail").param("item_name", getReferer()).param("reason", errMsg).send();
                if (getActivity() instanceof BaseActivity) {
                    ((BaseActivity) getActivity()).hideLoadingDialog();
                }
            }

            @Override
            public void showToast(String message) {
                // A blank message falls back to the generic load-failed string; the raw message is
                // logged as the failure reason either way.
                if (!TextUtils.isEmpty(message)) {
                    ToastUtils.showShortAsync(message);
                } else {
                    ToastUtils.showShortAsync(R.string.load_failed);
                }
                StatisticsReporter.getHost("edit_user_bg_fail").param("item_name", getReferer()).param("reason", message).send();
                if (getActivity() instanceof BaseActivity) {
                    ((BaseActivity) getActivity()).hideLoadingDialog();
                }
            }

            @Override
            public void onAvatarUploaded() {
            }

            // The remaining methods forward context, lifecycle, key and referrer from the
            // fragment, so the uploader sees the fragment's own state.
            @Override
            public Context getContext() {
                return UserProfileFragment.this.getContext();
            }

            @Override
            public boolean isDestroyed2() {
                return UserProfileFragment.this.isDestroyed2();
            }

            @Override
            public String getKey() {
                return UserProfileFragment.this.getKey();
            }

            public String getReferer() {
                return UserProfileFragment.this.getReferer();
            }
        });
        // Only the second argument carries data, the local file path; every other field is passed
        // as null or zero.
        uploader.saveProfile(null, filePath, null, 0, null, 0L, null);
    }

    /**
     * The presenter's success path: the detail replaces any earlier entity and is bound. When the
     * viewer's own profile is visible and has no posts, a `NoPostEvent` is posted.
     */
    @Override
    public void showUserDetail(UserDetailInfo user) {
        this.user = user;
        bindUserInfo();
        if (this.user.getAll_post() == 0) {
            if (isSupportVisible() && isSelf()) {
                EventBus.getDefault().post(new NoPostEvent());
            }
        }
        showFollowedMeToast(user);
    }

    /**
     * The toast appears only the first time a load shows that this user follows the viewer; later
     * reloads skip it.
     */
    private void showFollowedMeToast(UserDetailInfo detailInfo) {
        if (!followedMeToastShown && FollowStatus.isFollowedMe(detailInfo.getFollow_status())) {
            ToastUtils.showShort(getContext(),
                    detailInfo.getNickname() + " "
                            + getString(R.string.has_followed_you));
            followedMeToastShown = true;
        }
    }

    /**
     * On the viewer's own profile, every follow-style tap opens the editor (detail type only). A
     * logged-out viewer is sent to login instead. Otherwise the tapped view stays disabled until
     * the follow request answers, so repeated taps cannot start a second request, and only success
     * rebinds the follow controls from `user`.
     */
    private void onFollowToggle(final View v) {
        if (user == null) {
            return;
        }

        if (isSelf()) {
            if (user instanceof UserDetailInfo) {
                EditProfileActivity.start(getActivity(), (UserDetailInfo) user, getReferer());
            }
            return;
        }

        if (!UserManager.getInstance().isLoggedIn()) {
            new LoginHelper(getReferer(), true).login(getActivity());
            return;
        }

        v.setEnabled(false);
        FollowHelper helper = new FollowHelper();
        helper.toggleFollow(user, getReferer(), new FollowHelper.FollowCallback() {
            @Override
            public void onSuccess(boolean isFollow) {
                bindFollowState(user);
                v.setEnabled(true);
            }

            @Override
            public void onFailure() {
                v.setEnabled(true);
            }
        });
    }

    /**
     * Logged-out viewers are sent to login. Otherwise the message screen opens for the shown
     * entity, and the tap is logged as "not_follow" or "followed" according to `getIs_following`.
     */
    private void sendMessage() {
        if (UserManager.getInstance().isLoggedIn()) {
            ServiceLocator.<ISPMessage>get(ISPMessage.class).openUserEntity(getContext(), user, getReferer());
            EventLogger.event("send_msg_click")
                    .param("referer", getReferer())
                    .param("item_type", user.getIs_following() == 0 ? "not_follow" : "followed")
                    .send();
        } else {
            new LoginHelper(getReferer(), true).login(getContext());
        }
    }

    /**
     * Share returns true only when an entity exists. For the detail type, the share text is built
     * on a background executor and shared once it completes; a plain entity is shared at once with
     * a simpler text. Block is handled but returns false.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.menu_share) {
            if (user != null) {
                if (user instanceof UserDetailInfo) {
                    ExecutorHolder.BackgroundExecutor.executeThen(this::prepareShareText, () -> {
                        shareProfile();
                    });
                } else {
                    ShareHelper.shareTextToWhatsApp(getActivity(), ShareHelper.buildUserShareText(getActivity(), user));
                }
                StatisticsReporter.getHost("opf_share_click")
                        .param("referer", getReferer())
                        .param("item_id", user.getUid())
                        .param("item_name", user.getNickname())
                        .send();
                return true;
            }
        }
        if (item.getItemId() == R.id.block) {
            onBlockClicked();
        }
        return false;
    }

    /**
     * Runs on the background executor, so it only builds the text into `shareText` and does not
     * touch views.
     */
    private void prepareShareText() {
        shareText = new ShareUserTopHandler(getContext())
                .buildUserShare((UserDetailInfo) user);
    }

    /**
     * Runs after background work, so the fragment may no longer be attached; in that case nothing
     * is shared.
     */
    private void shareProfile() {
        if (getActivity() != null && isAdded()) {
            ShareHelper.shareUserToWhatsApp(getActivity(), shareText, (UserDetailInfo) user);
        }
    }

    /**
     * Here only `isBeBlack` and `isBothBlack` count as blocked, matching the menu title. A blocked
     * user is unblocked at once, and anyone else is blocked only after confirmation.
     */
    private void onBlockClicked() {
        if (!(user instanceof UserDetailInfo)) {
            return;
        }

        String blockStatus = ((UserDetailInfo) user).getBlock_status();
        boolean isBlocked = BlockStatus.isBeBlack(blockStatus) || BlockStatus.isBothBlack(blockStatus);

        if (!isBlocked) {
            // Confirm before blocking
            new AlertDialog.Builder(getContext())
                    .setMessage(getString(R.string.block_tips))
                    .setPositiveButton(R.string.menu_item_block, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            blockUser();
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .create()
                    .show();
        } else {
            // Unblock without confirmation
            blockUser();
        }
    }

    /**
     * One toggle serves both directions; on success the profile is reloaded, so block status, menu
     * title and follow controls are rebound. Failure changes nothing.
     */
    private void blockUser() {
        new BlockListPresenter(null)
                .toggleBlock(user, getReferer(), new BlockListPresenter.BlockActionCallback() {
                    @Override
                    public void onSuccess() {
                        loadUserInfo();
                    }

                    @Override
                    public void onFailure() {
                    }
                });
    }

    /**
     * Lets a host swap in a new user. With a live view, the entity is bound and the header is
     * expanded without animation. Before the view exists, the entity is written into the arguments
     * so `readArguments` picks it up. The child lists are pointed at the new id in both cases.
     */
    public void updateUser(UserEntity userEntity) {
        if (userEntity == null) {
            return;
        }
        user = userEntity;
        uid = userEntity.getUid();
        bindUserInfo();
        if (appBarLayout != null) {
            appBarLayout.setExpanded(true, false);
        } else {
            Bundle args = getArguments();
            if (args == null) {
                args = new Bundle();
                setArguments(args);
            }
            args.putParcelable("userEntity", userEntity);
        }
        if (pagerAdapter != null) {
            pagerAdapter.refreshChildren(uid);
        }
    }

    /**
     * Falls back from the stored id to the entity's id and then to an empty string, so callers
     * never receive null.
     */
    public String getUid() {
        if (!TextUtils.isEmpty(uid)) {
            return uid;
        }
        if (user != null) {
            return user.getUid();
        }
        return "";
    }

    /**
     * The count is stored even while detached, so a later title refresh uses it.
     */
    public void setDownloadCount(int count) {
        downloadCount = count;
        if (isDetached()) {
            return;
        }
        refreshTabTitles();
    }

    /**
     * Tab text is rebuilt from `getPageTitle`, which reads `user` and `downloadCount`, so title
     * changes only need this call.
     */
    private void refreshTabTitles() {
        if (isDetached() || !isAdded()) {
            return;
        }
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setText(pagerAdapter.getPageTitle(i));
            }
        }
    }

    /**
     * Follows the current `uid` and login state, so it flips after login, logout or `updateUser`.
     */
    public boolean isSelf() {
        return ServiceLocator.get(UserService.class).isLoggedIn()
                && FormatUtils.isEqual(uid, ServiceLocator.get(UserService.class).getUserId());
    }

    public boolean isLoggedIn() {
        return ServiceLocator.get(UserService.class).isLoggedIn();
    }

    /**
     * Out-of-range positions and a missing adapter are ignored. The page fragment's tracking
     * suffix is reported under the type "user" with this page's referrer.
     */
    private void reportTabSelected(int position) {
        if (pagerAdapter == null || position < 0 || position >= pagerAdapter.getCount()) {
            return;
        }
        PageTrackFragment pageFragment =
                (PageTrackFragment) pagerAdapter.getItem(position);
        String referrerSuffix = pageFragment.getReferrerSuffix();
        new FeedReporter().reportTabSwitch(referrerSuffix, "user", getReferer());
    }

    /**
     * Failed detail loads leave the current header as it is.
     */
    @Override
    public void showError() {
    }

    // =================================================================
    //  ViewPager Adapter
    // =================================================================

    public class UserPagerAdapter extends FragmentPagerAdapter {

        /**
         * Posts and likes are created with the adapter, and downloads only on first need.
         * `instantiateItem` replaces the first two with whatever instances the fragment manager
         * actually attaches.
         */
        private UserPostFragment postsFragment;
        private LikedPostFragment likesFragment;
        private DownloadListFragment downloadFragment;

        /**
         * Posts and likes capture `uid` as it is when the adapter is built; later changes reach
         * them through `refreshChildren`.
         */
        public UserPagerAdapter(FragmentManager fm) {
            super(fm);
            postsFragment = UserPostFragment.newInstance(uid, getReferer());
            likesFragment = LikedPostFragment.newInstance(uid, getReferer());
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass can return a fragment restored by the fragment manager instead of
            // calling `getItem`, so the fields are updated to the attached instances that
            // `refreshChildren` must reach.
            Object item = super.instantiateItem(container, position);
            if (item instanceof UserPostFragment) {
                postsFragment = (UserPostFragment) item;
            } else if (item instanceof LikedPostFragment) {
                likesFragment = (LikedPostFragment) item;
            }
            return item;
        }

        @Override
        public Fragment getItem(int position) {
            // A logged-out home-tab instance has only the download page.
            if (isSelf && !isLoggedIn()) {
                return getDownloadFragment();
            }
            if (position == 0) {
                return postsFragment;
            }
            if (position == 1) {
                return likesFragment;
            }
            return getDownloadFragment();
        }

        @Override
        public long getItemId(int position) {
            if (isSelf && !isLoggedIn()) {
                return 1000;
            }
            if (position == 0) {
                return 1001;
            }
            if (position == 1) {
                return 1002;
            }
            return 1000;
        }

        /**
         * Created once and then reused, whichever position shows it.
         */
        public Fragment getDownloadFragment() {
            if (downloadFragment == null) {
                downloadFragment = DownloadListFragment.newInstance(getReferer());
            }
            return downloadFragment;
        }

        @Override
        public int getCount() {
            if (isSelf && !isLoggedIn()) {
                return 1;
            }
            if (isSelf) {
                return 3;
            } else {
                return 2;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (isSelf && !isLoggedIn()) {
                return getResources().getString(R.string.video_item_download)
                        + (downloadCount > 0 ? " " + FormatUtils.formatCount(downloadCount) : "");
            }
            if (position == 0) {
                return getResources().getString(R.string.post)
                        + (user != null
                        ? " " + FormatUtils.formatCount(user.getAll_post())
                        : "");
            }
            if (position == 1) {
                return getResources().getString(R.string.video_item_like)
                        + (user != null && user instanceof UserDetailInfo
                        ? " " + FormatUtils.formatCount(((UserDetailInfo) user).getAll_liking())
                        : "");
            }
            return getResources().getString(R.string.video_item_download)
                    + (downloadCount > 0
                    ? " " + FormatUtils.formatCount(downloadCount) : "");
        }

        @Override
        public int getItemPosition(Object object) {
            // Every page is reported as changed, so `notifyDataSetChanged` after login or logout
            // re-instantiates all pages under the new count and ids.
            return POSITION_NONE;
        }

        /**
         * Passes the new author id to the posts and likes lists already created; the download page
         * has no author id.
         */
        public void refreshChildren(String newUid) {
            if (postsFragment != null) {
                postsFragment.setAuthorId(newUid);
            }
            if (likesFragment != null) {
                likesFragment.setAuthorId(newUid);
            }
        }
    }

    /**
     * The tracking suffix for this page; `reportTabSelected` reads the same method from the
     * pager's child pages.
     */
    @Override
    public String getReferrerSuffix() {
        return "opf";
    }
}
