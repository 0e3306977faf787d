/*
 * Shows a user profile page: a collapsing header with avatar, name, follow and like counts, bio,
 * cover, age, city and gender, above a tabbed pager of the user's posts, liked posts and saved
 * items. Static factories put a uid, an entity or a mode flag into the arguments. onViewCreated
 * reads them, builds the views and binds whatever data is already known. Later data comes from the
 * profile presenter, event bus events, LiveEventBus posts and a login listener. All of it lands in
 * the shared userEntity and uid fields and is redrawn through bindUserInfo and refreshTabTitles.
 * The app bar's scroll offset drives the toolbar's colour, icons and title fade.
 */
package com.lanreza.starhalo.ui.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnobex.feature.base.host.LoginService;
import com.ixnobex.feature.base.host.MediaSelectService;
import com.ixnobex.feature.base.host.entity.UserBasicInfo;
import com.ixnobex.feature.base.host.entity.UserEntity;
import com.ixnobex.feature.base.publish.Analytics;
import com.ixnobex.feature.base.publish.FeatureRegistry;
import com.ixnobex.feature.base.publish.ui.BaseFragment;
import com.ixnobex.feature.picture.event.UserUpdateEvent;
import com.ixnobex.feature.picture.loader.LocalMedia;
import com.ixnobex.feature.picture.publish.SelectConfig;
import com.ixnobex.feature.picture.publish.SelectRequest;
import com.ixnobex.feature.ui.chat.ChatService;
import com.ixnobex.library.base.eventbus.LiveEventBus;
import com.ixnobex.library.base.image.ImageLoaderManager;
import com.ixnobex.library.base.util.NumberUtil;
import com.ixnobex.library.base.util.ToastUtils;
import com.ixnobex.library.base.widget.AvatarView;
import com.ixnobex.login.api.LoginManager;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.config.DebugConfig;
import com.lanreza.starhalo.data.AgeCalculator;
import com.lanreza.starhalo.data.LoginPrompt;
import com.lanreza.starhalo.entity.BaseContentEntity;
import com.lanreza.starhalo.entity.UserDetailInfo;
import com.lanreza.starhalo.events.DownloadCompletedEvent;
import com.lanreza.starhalo.events.LikePostEvent;
import com.lanreza.starhalo.events.PopupEvent;
import com.lanreza.starhalo.events.UserInfoChangedEvent;
import com.lanreza.starhalo.net.UserSession;
import com.lanreza.starhalo.share.ShareHelper;
import com.lanreza.starhalo.stats.EventBuilder;
import com.lanreza.starhalo.ui.base.BaseActivity;
import com.lanreza.starhalo.ui.base.FragmentContainerActivity;
import com.lanreza.starhalo.ui.home.AnalyticsTracker;
import com.lanreza.starhalo.ui.me.ProfileContract;
import com.lanreza.starhalo.ui.me.ProfilePresenterImpl;
import com.lanreza.starhalo.ui.saved.VideoSavedFragment;
import com.lanreza.starhalo.ui.widget.CustomTabLayout;
import com.lanreza.starhalo.utils.DisplayUtils;
import com.lanreza.starhalo.utils.TagViewFactory;
import com.lanreza.starhalo.utils.statusbar.StatusBarHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as its own menu, click and view callback, so both presenters report their results
 * straight back into this fragment.
 */
public class UserFragment extends BaseFragment implements Toolbar.OnMenuItemClickListener, View.OnClickListener,
        ProfileContract.ProfileView, UserInfoView {
    /**
     * Tab index to show first, read from the "position" argument; none of the factories in this
     * class set it, so it is 0 unless a caller adds it.
     */
    private int initialPosition;
    /**
     * True when shown as the signed-in user's own home tab. It hides the back arrow, creates the
     * float menu, adds the saved tab and keeps the page following login changes.
     */
    private boolean isHomeSelf;
    /**
     * Set only by newDetailInstance.
     */
    private boolean showDetailUser;

    @Override
    public String getPageTag() {
        // Fixed tag for this page; the child tabs report their own tags in reportTabSelected.
        return "opf";
    }
    /**
     * The entity travels in the arguments, so the header binds in onViewCreated before any network
     * load; the analytics source is always "click".
     */
    public static void openUserFromEntity(Activity activity, UserEntity entity, String referer) {
        FragmentContainerActivity.start(activity, newInstanceWithEntity(entity, referer),null,false,false,0,true,true);
        new AnalyticsTracker().logUserPageOpen(referer, entity.getUid(), "click");
    }

    public static void openUser(Activity activity, String uid, String referer) {
        openUserWithSource(activity, uid, referer, "click");
    }

    /**
     * Same path as openUser, but logged with a "deeplink" source.
     */
    public static void openUserFromDeeplink(Context context, String uid, String referer) {
        openUserWithSource(context, uid, referer, "deeplink");
    }

    /**
     * Every uid-only entry point ends here; bindUserInfo does nothing until onUserInfoLoaded
     * supplies data for this uid.
     */
    public static void openUserWithSource(Context context, String uid, String referer, String clickSource) {
        FragmentContainerActivity.start(context, newInstanceWithUid(uid, referer),null,false,false,0,true,true);
        new AnalyticsTracker().logUserPageOpen(referer, uid, clickSource);
    }

    /**
     * Stores no uid; readArguments takes it from the session when someone is logged in.
     */
    public static UserFragment newHomeInstance(String referer) {
        Bundle arguments = new Bundle();
        setPrePageReferer(arguments, referer);
        arguments.putBoolean("isHomeSelf", true);
        UserFragment fragment = new UserFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    private static UserFragment newInstanceWithEntity(UserEntity entity, String referer) {
        Bundle arguments = new Bundle();
        setPrePageReferer(arguments, referer);
        arguments.putParcelable("userEntity", entity);
        UserFragment fragment = new UserFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    private static UserFragment newInstanceWithUid(String uid, String referer) {
        Bundle arguments = new Bundle();
        setPrePageReferer(arguments, referer);
        arguments.putString("uid", uid);
        UserFragment fragment = new UserFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Like newHomeInstance, this stores only the referer and a flag, so the uid stays null unless
     * updateUser supplies an entity later.
     */
    public static UserFragment newDetailInstance(String referer) {
        Bundle arguments = new Bundle();
        setPrePageReferer(arguments, referer);
        arguments.putBoolean("isShowDetailUser", true);
        UserFragment fragment = new UserFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    private Toolbar toolbar;
    private ViewPager viewPager;
    private CustomTabLayout tabLayout;
    private AppBarLayout appBarLayout;
    private CollapsingToolbarLayout collapsingToolbar;
    private AvatarView avatarView;
    private TextView usernameView;
    private TextView titleView;
    private TextView titleFollowView;
    private TextView followingCountView;
    private TextView followerCountView;
    private TextView likeCountView;
    private TextView followButton;
    private ImageView followIconView;
    private TextView bindView;
    private TextView bioView;//签名
    private ImageView coverView;
    private ImageView genderView;//性别
    private TextView ageView;//年龄
    private TextView cityView;//城市
    private TextView addAgeView;//添加年龄
    private TextView addCityView;//添加城市
    private UserTopPhotoGuideView topPhotoGuideView;
    private View maskView;
    private TextView addGenderView;
    private View addAgeAndCityView;//添加年龄和城市
    private View ageAndCityView;//年龄和城市

    /**
     * Current profile data. onUserInfoLoaded, updateUser and the login listener replace or clear
     * it, and most handlers return early while it is null.
     */
    private UserEntity userEntity;
    /**
     * Id whose profile is loaded; isSelfProfile compares it with the logged-in id, so it decides
     * which buttons and prompts appear.
     */
    private String uid;
    private FragmentPageAdapter pageAdapter;
    /**
     * Saved-item count shown in the saved tab title; it is only appended when greater than 0.
     */
    private int savedCount;
    private FloatMenuPresenter floatMenuPresenter;
    private ProfileContract.ProfilePresenter profilePresenter;
    private UserInfoPresenter userPresenter;
    /**
     * Registered in readArguments only for own or home profiles and removed in onDestroyView.
     */
    private LoginManager.LoginListener loginListener;
    /**
     * Keeps the two LiveEventBus observers from being added a second time if initViews runs again
     * for a new view.
     */
    private boolean postObserversAdded;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // readArguments must run before initViews, because the pager, toolbar icons and observers
        // depend on isHomeSelf and uid. bindUserInfo needs the views that initViews looks up.
        super.onViewCreated(view, savedInstanceState);
        readArguments();
        initViews(view);
        bindUserInfo();
        EventBus.getDefault().register(this);

        // Under a translucent status bar the toolbar grows by the status bar height and gets the
        // same extra top padding, so its icons sit below the bar.
        if (StatusBarHelper.isTranslucent()) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) toolbar.getLayoutParams();
            params.height += DisplayUtils.getStatusBarHeight(getActivity());
            toolbar.setPadding(toolbar.getPaddingLeft(), toolbar.getPaddingTop() + DisplayUtils.getStatusBarHeight(getActivity()), toolbar.getPaddingRight(), toolbar.getPaddingBottom());
            view.setPadding(0, 0, 0, 0);
        } else {
            view.setPadding(0, 0, 0, 0);
        }
    }

    @Override
    public void onLazyCreate(Bundle savedInstanceState) {
        super.onLazyCreate(savedInstanceState);
        // floatMenuPresenter exists only for the home instance.
        if (floatMenuPresenter != null) {
            floatMenuPresenter.attach(getActivity());
        }
    }

    @Override
    public void onDestroyView() {
        // Undoes the registration made in onViewCreated; the login listener is dropped too, so
        // LoginManager stops calling into a fragment without views.
        EventBus.getDefault().unregister(this);
        if (loginListener != null) {
            FeatureRegistry.get(LoginManager.class).removeLoginListener(loginListener);
            loginListener = null;
        }
        super.onDestroyView();
    }

    private void loadUserInfo() {
        // Skipped when no uid is known, for example on the home tab while logged out.
        if (!TextUtils.isEmpty(uid)) {
            profilePresenter.loadUserInfo(uid);
        }
    }

    @Override
    public void onPageResume() {
        super.onPageResume();
        if (floatMenuPresenter != null) {
            floatMenuPresenter.onResume();
        }
        loadUserInfo();
        refreshSelfInfo();
    }

    /**
     * Checks the uid against LoginService directly rather than through isSelfProfile.
     */
    private void refreshSelfInfo() {
        //自己才需要
        if (uid != null && uid.equals(FeatureRegistry.get(LoginService.class).getUid())) {
            userPresenter.refreshSelfInfo(getActivity());
        }
    }

    /**
     * A finished download and a profile change both trigger the same self refresh; for anyone
     * else's profile it does nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DownloadCompletedEvent event) {
        refreshSelfInfo();

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UserInfoChangedEvent event) {
        refreshSelfInfo();
    }

    /**
     * Pushes the event's user through updateUser, which ignores a null user.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UserUpdateEvent event) {
        updateUser(event.user);
    }

    @Override
    public void onPagePause() {
        super.onPagePause();
        if (floatMenuPresenter != null) {
            floatMenuPresenter.onPause();
        }
    }

    /**
     * Precedence: the entity's uid replaces the "uid" argument, and the home flag replaces both
     * with the session user when logged in. A logged-out home instance keeps a null entity and
     * uid, so loadUserInfo skips and the pager shows only the saved tab.
     */
    private void readArguments() {
        Bundle arguments = getArguments();
        if (arguments == null) {
            // Without arguments, nothing below runs.
            return;
        }
        userEntity = arguments.getParcelable("userEntity");
        initialPosition = arguments.getInt("position", 0);
        uid = arguments.getString("uid");
        showDetailUser = arguments.getBoolean("isShowDetailUser");//显示个人主页
        isHomeSelf = arguments.getBoolean("isHomeSelf");

        if (userEntity != null) {
            uid = userEntity.getUid();
        }

        if (isHomeSelf) {
            if (UserSession.getInstance().isLogin()) {
                userEntity = UserSession.getInstance().getUser();
                uid = FeatureRegistry.get(LoginService.class).getUid();
            }

            floatMenuPresenter = new FloatMenuPresenter(getReferer());
        }

        // Must come after uid is settled, because isSelfProfile reads it.
        if (isHomeSelf || isSelfProfile()) {
            loginListener = handlerLogin();
            FeatureRegistry.get(LoginManager.class).addLoginListener(loginListener);
        }
        // Created last; presenter results arrive through onUserInfoLoaded on this fragment.
        profilePresenter = new ProfilePresenterImpl(this);
        userPresenter = new UserInfoPresenter(this);
    }

    //处理登录后 将用户个人信息刷新
    private LoginManager.LoginListener handlerLogin() {
        LoginManager.LoginListener loginListener = new LoginManager.LoginListener() {
            @Override
            public void onLogin(UserBasicInfo basicInfo) {
                // Switches the page to the new account before reloading counts.
                uid = basicInfo.getUid();
                loadUserInfo();//登录刷新用户粉丝关注点赞等数量
                if (pageAdapter != null && !isDetached() && getActivity() != null) {
                    // getItemPosition returns POSITION_NONE, so this rebuilds every tab. On the
                    // home instance getCount goes from 1 to 3, and setUid then points the post and
                    // like tabs at the new id.
                    pageAdapter.notifyDataSetChanged();//更新跟新个人动态数据信息
                    pageAdapter.setUid(uid);
                }
            }

            @Override
            public void onProfileUpdated(UserBasicInfo basicInfo) {//更新用户个人信息
                // Only avatar, nickname and gender are patched in place; other fields wait for the
                // next loadUserInfo.
                if (userEntity != null) {
                    userEntity.setAvatar(basicInfo.getAvatarUrl());
                    userEntity.setNickname(basicInfo.getNickName());
                    userEntity.setSexual(basicInfo.getSexual());
                    if (!isDetached() && getActivity() != null) {
                        bindUserInfo();//更新用户信息
                    }
                }
            }

            @Override
            public void onLogout() {
                // With both fields cleared, isSelfProfile is false and the home pager falls back
                // to a single saved tab.
                userEntity = null;
                uid = null;
                if (!isDetached() && getActivity() != null) {
                    pageAdapter.notifyDataSetChanged();//刷新个人动态
                }
            }
        };
        return loginListener;
    }

    private void initViews(View view) {
        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        tabLayout = (CustomTabLayout) view.findViewById(R.id.tabLayout);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        appBarLayout = (AppBarLayout) view.findViewById(R.id.appBarLayout);
        collapsingToolbar = (CollapsingToolbarLayout) view.findViewById(R.id.ctl_layout);
        avatarView = (AvatarView) view.findViewById(R.id.ivAvatar);
        usernameView = (TextView) view.findViewById(R.id.tvUsername);
        titleView = (TextView) view.findViewById(R.id.tv_title);
        titleFollowView = (TextView) view.findViewById(R.id.titleFollow);
        titleFollowView.setOnClickListener(this);
        titleFollowView.setText("+ " + getString(R.string.follow));
        coverView = (ImageView) view.findViewById(R.id.ivCover);
        maskView = view.findViewById(R.id.vMask);
        genderView = (ImageView) view.findViewById(R.id.gender);//性别
        coverView.setOnClickListener(this);
        addAgeAndCityView = view.findViewById(R.id.add_age_and_city);//添加年龄和城市
        ageAndCityView = view.findViewById(R.id.age_and_city);//年龄和城市

        topPhotoGuideView = view.findViewById(R.id.topGuideView);

        // Names the avatar for a shared-element transition.
        ViewCompat.setTransitionName(avatarView, "image:avatarView");
        avatarView.setOnClickListener(this);
        // The title starts fully transparent; the offset listener fades it in as the header
        // collapses.
        titleView.setAlpha(0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Removing the app bar's state list animator drops its animated elevation, so the
            // fixed 4dp elevation below holds.
            appBarLayout.setStateListAnimator(null);
        }
        // 设置阴影
        ViewCompat.setElevation(appBarLayout, DisplayUtils.dp2px(getActivity(), 4));
        // 计算折叠距离
        final int collapseDistance = DisplayUtils.dp2px(getActivity(), 175);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {

            // Remembers which icon set is shown, so drawables change only when alpha crosses 0.5.
            boolean darkIcons = false;
            // White with zero alpha; argb fills in the top byte.
            int color = 0x00FFFFFF;

            // Scales alpha to 0..255 and places it in the top byte over white. Alpha 1 gives
            // 0xFF000000 | 0x00FFFFFF = opaque white, and 0.67 gives (int)170.85 = 170 = 0xAA, so
            // 0xAAFFFFFF.
            private int argb(float alpha) {
                return ((((int) (alpha * 0xFF)) << 24) | color);
            }

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Clamped to 0..1, since the offset can run past the fade distance.
                float alpha = Math.abs(verticalOffset) / (float) collapseDistance;
                if (alpha > 1) {
                    alpha = 1;
                }
                if (alpha < 0) {
                    alpha = 0;
                }
                titleView.setAlpha(alpha);

                // Past halfway the toolbar is light enough that the share and back icons switch to
                // their dark versions. The home instance has no back arrow, so it keeps the
                // navigation icon unset.
                if (darkIcons != alpha > 0.5) {
                    darkIcons = alpha > 0.5;
                    toolbar.getMenu().getItem(0).setIcon(darkIcons ? R.drawable.actionbar_icon_share : R.drawable.actionbar_icon_share_white);
                    if (!isHomeSelf) {
                        toolbar.setNavigationIcon(darkIcons ? R.drawable.icon_nav_back_gray : R.drawable.icon_nav_back_white);
                    }
                }

                toolbar.setBackgroundColor(argb(alpha));
                // Fully expanded: the title follow shortcut hides, and toolbar taps reach onClick,
                // where an own profile opens the cover picker.
                if (verticalOffset == 0) {
                    titleFollowView.setVisibility(View.GONE);
                    toolbar.setOnClickListener(UserFragment.this);
                } else {
                    if (userEntity != null) {
                        // The follow shortcut appears only for someone the viewer does not follow,
                        // and fades with the title.
                        if (userEntity.getIs_following() == 0 && !isSelfProfile()) {//不是自己，并且没有关注此人
                            titleFollowView.setVisibility(View.VISIBLE);
                        }
                    }
                    titleFollowView.setAlpha(alpha);
                    toolbar.setOnClickListener(null);
                }
            }
        });
        if (showDetailUser && StatusBarHelper.isTranslucent()) {
            getView().setPadding(0, DisplayUtils.getStatusBarHeight(getActivity()), 0, 0);
        }
        //关注关注量等信息
        followingCountView = (TextView) view.findViewById(R.id.tvFollowingCount);
        followerCountView = (TextView) view.findViewById(R.id.tvFollowerCount);
        likeCountView = (TextView) view.findViewById(R.id.tvLikeCount);
        followButton = (TextView) view.findViewById(R.id.tvFollow);
        followIconView = (ImageView) view.findViewById(R.id.small);
        bindView = (TextView) view.findViewById(R.id.tvBind);
        bioView = (TextView) view.findViewById(R.id.tvBio);//签名或者说明
        //年龄城市性别信息
        ageView = (TextView) view.findViewById(R.id.age);//年龄
        cityView = (TextView) view.findViewById(R.id.city);//城市
        addCityView = (TextView) view.findViewById(R.id.add_city);//添加城市
        addAgeView = (TextView) view.findViewById(R.id.add_age);//添加年龄
        addGenderView = (TextView) view.findViewById(R.id.add_gender);//添加性别
        addCityView.setOnClickListener(this);//跳转到编辑个人信息
        addAgeView.setOnClickListener(this);
        addGenderView.setOnClickListener(this);
        bioView.setOnClickListener(this);
        followButton.setOnClickListener(this);
        bindView.setOnClickListener(this);
        view.findViewById(R.id.llFollower).setOnClickListener(this);
        view.findViewById(R.id.llFollowing).setOnClickListener(this);
        view.findViewById(R.id.llLike).setOnClickListener(this);
        //初始化toolbar
        toolbar.setNavigationOnClickListener(view1 -> onBackClicked(view1));
        toolbar.setOnMenuItemClickListener(this);
        //设置toolbar
        toolbar.inflateMenu(R.menu.user_share);
        // The first menu item is share; it starts white because the header starts expanded.
        toolbar.getMenu().getItem(0).setIcon(R.drawable.actionbar_icon_share_white);
        //首页的个人主页时 不显示返回键并设置标题左边距
        if (isHomeSelf) {
            toolbar.setNavigationIcon(null);
            titleView.setPadding(DisplayUtils.dp2px(getActivity(), 12), 0, 0, 0);
        }
        setupViewPager();

        // Only an own profile watches post deletes and like changes, so the tab counts change
        // without a reload.
        if (isSelfProfile() && !postObserversAdded) {
            postObserversAdded = true;
            LiveEventBus.get().with("DeletePostEvent", BaseContentEntity.class).observe(this, entity -> onPostDeleted(entity));
            LiveEventBus.get().with("LikePostEvent", LikePostEvent.class).observe(this, event -> onLikeChanged(event));
        }
    }

    private void onBackClicked(View view) {
        getActivity().onBackPressed();
    }

    /**
     * Decrements the post count, clamped at 0, so a count already at 0 stays 0; the new value
     * appears in the posts tab title.
     */
    private void onPostDeleted(BaseContentEntity entity) {
        if (userEntity == null) {
            return;
        }

        int count = userEntity.getAll_post() - 1;
        if (count < 0) {
            count = 0;
        }
        userEntity.setAll_post(count);

        refreshTabTitles();
    }

    /**
     * Only UserDetailInfo carries a liking count. A like turns 3 into 4, and an unlike at 0 stays
     * 0.
     */
    private void onLikeChanged(LikePostEvent event) {
        if (userEntity == null) {
            return;
        }

        if (userEntity instanceof UserDetailInfo) {
            int count = ((UserDetailInfo) userEntity).getAll_liking();
            if (event.isLike) {
                count++;
            } else {
                count--;
            }
            if (count < 0) {
                count = 0;
            }
            ((UserDetailInfo) userEntity).setAll_liking(count);

            refreshTabTitles();
        }

    }

    private void setupViewPager() {
        // An adapter already set means the pager was built before, so this runs only once per
        // ViewPager.
        if (viewPager.getAdapter() != null) {
            return;
        }
        //出始化viewpager 使用适配器
        pageAdapter = new FragmentPageAdapter(getChildFragmentManager());
        viewPager.setAdapter(pageAdapter);
        // Set before the tabs are linked, so the tab strip starts on the same page.
        viewPager.setCurrentItem(initialPosition);
        // Three keeps every tab alive; the pager never has more than three pages.
        viewPager.setOffscreenPageLimit(3);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
                // Each page the user moves to is reported by its child fragment's page tag.
                reportTabSelected(arg0);
            }
        });
        // The listener was added after setCurrentItem, so the first page is never reported by it;
        // this reports position 0 once after 500 ms.
        viewPager.postDelayed(() -> reportInitialTab(), 500);
    }

    private void reportInitialTab() {
        reportTabSelected(0);
    }

    //用户界面主页 数据内容
    private void bindUserInfo() {
        if (collapsingToolbar == null || userEntity == null) {
            return;
        }
        collapsingToolbar.setVisibility(View.VISIBLE);
        UserEntity user = userEntity;

        usernameView.setText(user.getNickname());
        titleView.setText(user.getNickname());

        // The add-age and add-city prompts belong only on one's own profile.
        if (isSelfProfile()) {
            addAgeAndCityView.setVisibility(View.VISIBLE);
        } else {
            addAgeAndCityView.setVisibility(View.GONE);
        }

        // Defaults to the add-gender prompt. Only values 1 and 2 swap it for an icon, so any other
        // value leaves the prompt shown and the icon hidden.
        addGenderView.setVisibility(View.VISIBLE);
        genderView.setVisibility(View.GONE);
        if (userEntity.getSexual() == 1) {//男
            genderView.setVisibility(View.VISIBLE);
            genderView.setImageResource(R.drawable.icon_me_male);
            addGenderView.setVisibility(View.GONE);

        } else if (userEntity.getSexual() == 2) {//女
            genderView.setVisibility(View.VISIBLE);
            genderView.setImageResource(R.drawable.icon_me_femal);
            addGenderView.setVisibility(View.GONE);
        }

        avatarView.bindData(user.getMidAvatar(), user.getVerified());
        updateFollowButtons(user);
        likeCountView.setText(NumberUtil.formatCount(userEntity.getAllLikeCount()));

        // Tab titles carry the post and like counts, so they are rebuilt together with the header.
        refreshTabTitles();

        // The remaining fields exist only on UserDetailInfo. A plain UserEntity from
        // openUserFromEntity binds just the name, avatar, counts and follow state.
        if (user instanceof UserDetailInfo) {
            UserDetailInfo user2 = (UserDetailInfo) user;
            //签名
            if (TextUtils.isEmpty(user2.getProfile())) {
                if (isSelfProfile()) {
                    bioView.setText(R.string.fill_bio_tips);
                    bioView.setVisibility(View.VISIBLE);
                } else {
                    bioView.setVisibility(View.GONE);
                }
            } else {
                bioView.setText(user2.getProfile());
                bioView.setVisibility(View.VISIBLE);
            }
            //头部背景图
            if (TextUtils.isEmpty(user2.getBgpic())) {
                coverView.setImageResource(R.drawable.bg_user_top);
                maskView.setVisibility(View.GONE);
                if (isSelfProfile()) {
                    topPhotoGuideView.setVisibility(View.VISIBLE);
                }
            } else {
                ImageLoaderManager.getInstance().getLoader().load(UserFragment.this, coverView, user2.getBgpic(), R.drawable.bg_user_top);
                topPhotoGuideView.setVisibility(View.GONE);
                maskView.setVisibility(View.VISIBLE);
            }
            //年龄城市
            if (user2.getBirthdate() > 0 || !TextUtils.isEmpty(user2.getCity()) || user2.getSexual() > 0) {
                ageAndCityView.setVisibility(View.VISIBLE);
            } else {
                if (isSelfProfile()) {
                    ageAndCityView.setVisibility(View.INVISIBLE);
                } else {
                    ageAndCityView.setVisibility(View.GONE);
                }
            }

            if (user2.getBirthdate() <= 0) {//年龄
                addAgeView.setVisibility(View.VISIBLE);
                ageView.setVisibility(View.GONE);
            } else {
                ageView.setVisibility(View.VISIBLE);
                addAgeView.setVisibility(View.GONE);
                // Birthdate is in seconds. Multiplying by the long 1000L gives milliseconds
                // without int overflow: 2,000,000,000 s becomes 2,000,000,000,000 ms.
                ageView.setText(String.valueOf(AgeCalculator.getAge(user2.getBirthdate() * 1000L)));
            }

            if (TextUtils.isEmpty(user2.getCity())) {//城市
                addCityView.setVisibility(View.VISIBLE);
                cityView.setVisibility(View.GONE);
            } else {
                cityView.setVisibility(View.VISIBLE);
                addCityView.setVisibility(View.GONE);
                cityView.setText(user2.getCity());
            }

            // Debug builds append the server's debug text under the bio, or show it alone if the
            // bio is hidden, and a long press copies it.
            if (DebugConfig.DEBUG && !TextUtils.isEmpty(user2.getDebug_info())) {
                String text;
                if (bioView.getVisibility() == View.GONE) {
                    text = user2.getDebug_info();
                } else {
                    text = bioView.getText().toString() + "\n" + user2.getDebug_info();
                }
                bioView.setText(text);
                bioView.setVisibility(View.VISIBLE);
                bioView.setOnLongClickListener(view -> onBioLongClick(user2, view));
            }
        }
    }

    private boolean onBioLongClick(UserDetailInfo user, View view) {
        TagViewFactory.copyText(getActivity(), user.getDebug_info());
        ToastUtils.show(R.string.copy_successfully);
        // Returning true consumes the long press, so no click follows it.
        return true;
    }

    //修改关注情况
    private void updateFollowButtons(UserEntity user) {

        followerCountView.setText(NumberUtil.formatCount(userEntity.getFollowers()));
        followingCountView.setText(NumberUtil.formatCount(userEntity.getFollowing()));

        if (isSelfProfile()) {//判断否是自己主页
            followButton.setText(R.string.edit);
            followIconView.setVisibility(View.INVISIBLE);
            // Replaces the fragment-wide listener set in initViews, so followButton clicks go to
            // these lambdas and never reach onClick.
            followButton.setOnClickListener(view -> onEditClick(view));//跳转到编辑个人信息
            titleFollowView.setVisibility(View.GONE);

            // The verification entry shows only while LoginService reports the account as
            // unverified.
            bindView.setVisibility(FeatureRegistry.get(LoginService.class).isVerified() ? View.GONE : View.VISIBLE);//账号未验证时显示验证入口
        } else {
            followIconView.setVisibility(View.VISIBLE);
            //没有关注
            if (user == null || user.getIs_following() == 0) {
                followButton.setText("+ " + getString(R.string.follow));
                followIconView.setImageResource(R.drawable.me_icon_message);
                followIconView.setOnClickListener(view -> onMessageIconClick(view));
                followButton.setOnClickListener(view -> onFollowClick(view));

                titleFollowView.setVisibility(View.VISIBLE);
            } else {
                followButton.setText(R.string.message);
                followIconView.setImageResource(R.drawable.me_icon_followed);
                followIconView.setOnClickListener(view -> onFollowedIconClick(view));
                followButton.setOnClickListener(view -> onChatClick(view));

                titleFollowView.setVisibility(View.GONE);
            }
        }
    }
    //设置按钮的点击事件监听
    private void onEditClick(View view) {
        // Passes followButton so that button is the one disabled while the follow request runs.
        onFollowButtonClick(followButton);
    }

    private void onMessageIconClick(View view) {
        sendMessage();
    }

    private void onFollowClick(View view) {
        onFollowButtonClick(followButton);
    }

    /**
     * Passes the icon itself, so the icon is disabled during the request instead of the button.
     */
    private void onFollowedIconClick(View view) {
        onFollowButtonClick(followIconView);
    }

    private void onChatClick(View view) {
        sendMessage();
    }

    /**
     * Handlers that need profile data return early while userEntity is null.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivAvatar:
                if (userEntity == null) {
                    return;
                }
                // Opens the high-quality avatar; the last argument tells that screen whether this
                // is the viewer's own profile.
                AvatarFragment fragment = AvatarFragment.newInstance(userEntity.getHqAvatar(), getReferer(), isSelfProfile());
                FragmentContainerActivity.start(getActivity(), fragment, null);
                new AnalyticsTracker().logAvatarClick(getReferer());
                break;
            case R.id.back:
                getActivity().onBackPressed();
                break;
            case R.id.share:
                if (userEntity == null) {
                    return;
                }
                ShareHelper.share(getActivity(), ShareHelper.buildUserShare(getActivity(), userEntity));
                EventBuilder.create("opf_share_click").put("referer", getReferer()).put("item_id", userEntity.getUid()).put("item_name", userEntity.getNickname()).send();
                break;
            // The cover and the expanded toolbar both open the picker, but only on one's own
            // profile.
            case R.id.ivCover:
            case R.id.toolbar:
                if (isSelfProfile()) {
                    openCoverPicker();
                    EventBuilder.create("edit_user_bg_click").put("item_type", FeatureRegistry.get(LoginManager.class).getUserInfo().getIdentityType())
                            .put("referer", getReferer())
                            .send();
                }
                break;
            case R.id.llFollower:
                if (userEntity == null) {
                    return;
                }
                FragmentContainerActivity.start(getActivity(), UserRelationFragment.newInstance(true, userEntity.getUid(), getReferer()), null);
                EventBuilder.create("followers_list_click").put("referer", getReferer()).send();
                break;
            case R.id.llFollowing:
                if (userEntity == null) {
                    return;
                }
                FragmentContainerActivity.start(getActivity(), UserRelationFragment.newInstance(false, userEntity.getUid(), getReferer()), null);
                EventBuilder.create("following_list_click").put("referer", getReferer()).send();
                break;
            case R.id.llLike:
                if (userEntity == null) {
                    return;
                }
                //点赞
                LikesDialog.newInstance(userEntity.getNickname(), userEntity.getAllLikeCount(), getReferer()).show(getFragmentManager(), "LikesDialog");
                EventBuilder.create("me_likes_click").put("referer", getReferer()).send();
                break;
            // On an own profile onFollowButtonClick opens the profile editor, which is where age,
            // city and gender are filled in.
            case R.id.add_age:
                onFollowButtonClick(v);
                new AnalyticsTracker().logAddInfoClick(getReferer(), "age");
                break;
            case R.id.add_city:
                onFollowButtonClick(v);
                new AnalyticsTracker().logAddInfoClick(getReferer(), "city");
                break;
            case R.id.add_gender:
                onFollowButtonClick(v);
                new AnalyticsTracker().logAddInfoClick(getReferer(), "gender");
                break;
            // The collapsed-header follow shortcut uses the same follow toggle as the main button.
            case R.id.titleFollow:
                onFollowButtonClick(v);
                break;
            case R.id.tvBind://验证账号
                EventBuilder.create("verify_account_click").put("item_type", FeatureRegistry.get(LoginManager.class).getUserInfo().getIdentityType()).put("referer", getReferer()).send();
                FeatureRegistry.get(LoginManager.class).verifyAccount(getContext(), getReferer());
                break;
            case R.id.tvBio:
                // An owner's empty bio opens the editor. Otherwise a tap toggles the bio: with 2
                // or fewer lines it expands to 10, and with more it collapses to 2.
                if (isSelfProfile() && userEntity instanceof UserDetailInfo && TextUtils.isEmpty(((UserDetailInfo) userEntity)
                        .getProfile())) {
                    EditProfileActivity.start(getActivity(), (UserDetailInfo) userEntity, getReferer());
                    EventBuilder.create("edit_bio_click").put("item_name", getReferer()).send();
                    return;
                }
                if (bioView.getLineCount() <= 2) {
                    bioView.setMaxLines(10);
                } else {
                    bioView.setMaxLines(2);
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed picks are ignored.
        if (resultCode != Activity.RESULT_OK) {// canceled
            return;
        }
        // 1004 is the request code set in openCoverPicker.
        if (requestCode == 1004) {//修改背景图
            LocalMedia media = data.getParcelableExtra("extra_result_media");
            if (media == null) {
                return;
            }
            uploadCover(media.getPath());
            // Once a cover has been picked, the upload guide is no longer needed.
            topPhotoGuideView.setVisibility(View.GONE);
        }
    }

    /**
     * Single image only, cropped to a 9:5 ratio at 720x400 with GIFs excluded; the result returns
     * through onActivityResult with code 1004.
     */
    public void openCoverPicker() {
        SelectRequest.Factory selectFactory = FeatureRegistry.get(SelectRequest.Factory.class);
        SelectRequest request = selectFactory.create(getReferer(),
                new SelectConfig.Builder().singleMode(true).enableCrop(true).aspectX(9).aspectY(5).outputWidth(720).outputHeight(400).showGif(false).build(), null);

        MediaSelectService uiService = FeatureRegistry.get(MediaSelectService.class);
        MediaSelectService.Options param = new MediaSelectService.Options();
        param.title = getResources().getString(R.string.select_image);
        param.requestCode = 1004;
        param.enabled = true;
        uiService.startSelect(this, request.getPayload(), getReferer(), param);
    }

    public void uploadCover(String path) {
        // The loading dialog appears only when the host is a BaseActivity, and the success, error
        // and failure callbacks all hide it the same way.
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showLoadingDialog();
        }

        UserBgUploader bgUploader = new UserBgUploader(new UploadContract.UploadView() {
            @Override
            public void onUploadError(String reason) {
                // Both onUploadError and onUploadFailed log the same failure event; only
                // onUploadFailed shows a toast.
                EventBuilder.create("edit_user_bg_fail").put("item_name", referer()).put("reason", reason).send();

                if (UserFragment.this.getActivity() instanceof BaseActivity) {
                    ((BaseActivity) UserFragment.this.getActivity()).hideLoadingDialog();
                }
            }

            @Override
            public void onUploadSuccess() {
                // Shows the local file immediately instead of reloading the profile.
                ImageLoaderManager.getInstance().getLoader().load(UserFragment.this, coverView, path, 0);
                EventBuilder.create("edit_user_bg_succ").put("item_name", referer()).send();

                if (UserFragment.this.getActivity() instanceof BaseActivity) {
                    ((BaseActivity) UserFragment.this.getActivity()).hideLoadingDialog();
                }
            }

            @Override
            public void onUploadFailed(String failMsg) {
                // Falls back to a generic message when the server gives no text.
                if (!TextUtils.isEmpty(failMsg)) {
                    ToastUtils.show(failMsg);
                } else {
                    ToastUtils.show(R.string.load_failed);
                }

                EventBuilder.create("edit_user_bg_fail").put("item_name", referer()).put("reason", failMsg).send();

                if (UserFragment.this.getActivity() instanceof BaseActivity) {
                    ((BaseActivity) UserFragment.this.getActivity()).hideLoadingDialog();
                }
            }

            @Override
            public void showLoading() {
            }

            @Override
            public void hideLoading() {
            }

            @Override
            public Context getContext() {
                return UserFragment.this.getContext();
            }

            @Override
            public boolean isViewDestroyed() {
                return UserFragment.this.isViewDestroyed();
            }

            @Override
            public String getPageKey() {
                return UserFragment.this.getPageKey();
            }

            public String referer() {
                return UserFragment.this.getReferer();
            }
        });
        // Only the local path is supplied; every other parameter is left null or 0.
        bgUploader.upload(null, path, null, 0, null, 0L, null);//修改背景图
    }

    /**
     * Replaces whatever entity was shown with the loaded detail and redraws.
     */
    @Override
    public void onUserInfoLoaded(UserDetailInfo user) {
        userEntity = user;
        bindUserInfo();

        // An owner viewing their own page with zero posts triggers a PopupEvent for whoever
        // listens.
        if (userEntity.getAll_post() == 0 && isPageVisible() && isSelfProfile()) {
            EventBus.getDefault().post(new PopupEvent());
        }
    }

    //关注或取消关注，自己的主页则跳转编辑资料
    private void onFollowButtonClick(final View view) {
        if (userEntity == null) {
            return;
        }

        if (isSelfProfile()) {
            if (userEntity instanceof UserDetailInfo) {
                EditProfileActivity.start(getActivity(), (UserDetailInfo) userEntity, getReferer());
            }
            return;
        }

        if (!UserSession.getInstance().isLogin()) {
            new LoginPrompt(getReferer(), true).show(getActivity());
            return;
        }

        // Disabled until the request answers, so repeated taps cannot send overlapping toggles.
        view.setEnabled(false);

        new FollowRequester().toggleFollow(userEntity, getReferer(), new FollowRequester.FollowCallback() {
            @Override
            public void onFollowResult(boolean result) {
                // Buttons are redrawn from userEntity once the toggle reports a result.
                updateFollowButtons(userEntity);
                view.setEnabled(true);
            }

            @Override
            public void onFollowFailed() {
                view.setEnabled(true);
            }
        });
    }

    private void sendMessage() {
        // Logged-out viewers get a login prompt instead of the chat screen; the event records
        // whether the viewer follows this user.
        if (UserSession.getInstance().isLogin()) {
            FeatureRegistry.get(ChatService.class).openChat(getContext(), userEntity, getReferer());
            Analytics.event("send_msg_click").put("referer", getReferer()).put("item_type", userEntity.getIs_following() == 0 ? "not_follow" : "followed").send();
        } else {
            new LoginPrompt(getReferer(), true).show(getContext());
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Same share and event as onClick's share case, reached through the toolbar menu.
        if (item.getItemId() == R.id.share && userEntity != null) {
            ShareHelper.share(getActivity(), ShareHelper.buildUserShare(getActivity(), userEntity));
            EventBuilder.create("opf_share_click").put("referer", getReferer()).put("item_id", userEntity.getUid()).put("item_name", userEntity.getNickname()).send();
            return true;
        }
        return false;
    }

    /**
     * Shows a different user in place. A null entity is ignored.
     */
    public void updateUser(UserEntity entity) {
        if (entity == null) {
            return;
        }

        this.userEntity = entity;
        uid = userEntity.getUid();
        bindUserInfo();

        // With views present, the header snaps open without animation. Before the view exists, the
        // entity goes into the arguments so readArguments picks it up in onViewCreated.
        if (appBarLayout != null) {
            appBarLayout.setExpanded(true, false);
        } else {
            // re-set arguments
            Bundle arguments = getArguments();
            if (arguments == null) {
                arguments = new Bundle();
                setArguments(arguments);
            }
            arguments.putParcelable("userEntity", entity);
        }

        // Points the post and like tabs at the new uid.
        if (pageAdapter != null) {
            pageAdapter.setUid(uid);
        }
    }

    /**
     * Returns the uid, falling back to the entity's uid; it gives "" rather than null when neither
     * is known.
     */
    public String getUid() {
        if (!TextUtils.isEmpty(uid)) {
            return uid;
        }

        if (userEntity != null) {
            return userEntity.getUid();
        }

        return "";
    }

    /**
     * Home and logged out: 1 tab, saved. Home and logged in: 3 tabs, posts, likes and saved. Any
     * other profile: 2 tabs, posts and likes.
     */
    public class FragmentPageAdapter extends FragmentPagerAdapter {

        private UserPostFragment postFragment;
        private UserLikePostFragment likeFragment;
        private VideoSavedFragment savedFragment;

        /**
         * Post and like fragments are built eagerly with the uid known at creation; setUid updates
         * them later.
         */
        public FragmentPageAdapter(FragmentManager fm) {
            super(fm);
            postFragment = UserPostFragment.newInstance(uid, getReferer());
            likeFragment = UserLikePostFragment.newInstance(uid, getReferer());
        }

        /**
         * After a restore, FragmentPagerAdapter can return fragments already held by the
         * FragmentManager without calling getItem. Capturing them here lets setUid reach the
         * fragments actually on screen.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            if (item instanceof UserPostFragment) {
                postFragment = (UserPostFragment) item;
            } else if (item instanceof UserLikePostFragment) {
                likeFragment = (UserLikePostFragment) item;
            }
            return item;
        }

        /**
         * POSITION_NONE makes notifyDataSetChanged drop and re-add every page, so login and logout
         * can swap the tab set.
         */
        @Override
        public int getItemPosition(Object object) {
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            // Logged out on the home tab, every position maps to the single saved fragment.
            if (isHomeSelf && !isLoggedIn()) {
                fragment = getSavedFragment();
            } else {
                if (position == 0) {
                    fragment = postFragment;
                } else if (position == 1) {
                    fragment = likeFragment;
                } else {
                    fragment = getSavedFragment();
                }
            }

            return fragment;
        }

        /**
         * Stable ids: saved 1000, posts 1001, likes 1002. The saved fragment keeps id 1000 whether
         * it sits at position 0 when logged out or position 2 when logged in.
         */
        @Override
        public long getItemId(int position) {
            if (isHomeSelf && !isLoggedIn()) {
                return 1000L;
            }

            if (position == 0) {
                return 1001L;
            } else if (position == 1) {
                return 1002L;
            } else {
                return 1000L;
            }
        }

        /**
         * Created lazily on first request and reused afterwards.
         */
        public Fragment getSavedFragment() {
            if (savedFragment == null) {
                savedFragment = VideoSavedFragment.newInstance(getReferer());
            }

            return savedFragment;
        }

        @Override
        public int getCount() {
            if (isHomeSelf && !isLoggedIn()) {
                return 1;
            }

            if (isHomeSelf) {
                return 3;
            }

            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Logged out on the home tab, the only tab is saved, with its count appended when
            // above 0.
            if (isHomeSelf && !isLoggedIn()) {
                return getResources().getString(R.string.video_item_download) + (savedCount > 0 ? " " + NumberUtil.formatCount(savedCount) : "");
            }

            if (position == 0) {
                // Counts are appended only when data is loaded; a liked count needs a
                // UserDetailInfo, otherwise only the label shows.
                return getResources().getString(R.string.post) + (userEntity == null ? "" : " " + NumberUtil.formatCount(userEntity.getAll_post()));
            } else if (position == 1) {
                return getResources().getString(R.string.video_item_like) + ((userEntity == null || !(userEntity instanceof UserDetailInfo)) ? "" : " " + NumberUtil.formatCount(((UserDetailInfo) userEntity).getAll_liking()));
            } else {
                return getResources().getString(R.string.video_item_download) + (savedCount > 0 ? " " + NumberUtil.formatCount(savedCount) : "");
            }
        }

        public void setUid(String uid) {
            if (postFragment != null) {
                postFragment.setAuthorId(uid);
            }

            if (likeFragment != null) {
                likeFragment.setAuthorId(uid);
            }
        }
    }

    /**
     * Stores the count and redraws the tab titles if the fragment is still attached.
     */
    public void setSavedCount(int savedCount) {
        this.savedCount = savedCount;
        if (!isDetached()) {
            refreshTabTitles();
        }
    }

    private void refreshTabTitles() {
        // Skipped while not attached, since getResources in getPageTitle needs a host.
        if (isDetached() || !isAdded()) {
            return;
        }

        // Assumes tab order matches adapter positions, which setupWithViewPager establishes.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setText(pageAdapter.getPageTitle(i));
            }
        }
    }

    /**
     * The id comparison only counts while someone is logged in, so a stale uid after logout cannot
     * make the page look like one's own.
     */
    public boolean isSelfProfile() {
        return isLoggedIn() && NumberUtil.isEquals(uid, FeatureRegistry.get(LoginService.class).getUid());
    }


    public boolean isLoggedIn() {
        return FeatureRegistry.get(LoginService.class).isLogin();
    }

    /**
     * Positions outside the adapter's current count are ignored, since the count shrinks to 1 when
     * the home tab logs out.
     */
    private void reportTabSelected(int position) {
        if (pageAdapter == null || position < 0 || position >= pageAdapter.getCount()) {
            return;
        }

        // Every child the adapter returns is a BaseFragment subclass here, so the cast holds and
        // its page tag is logged under "user".
        BaseFragment fragment = (BaseFragment) pageAdapter.getItem(position);
        String pose = fragment.getPageTag();
        new AnalyticsTracker().logTabShow(pose, "user", getReferer());
    }

    @Override
    public void showLoading() {
    }
}
