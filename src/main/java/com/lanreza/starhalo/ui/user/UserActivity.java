/*
 * Shows a user's profile page: a collapsing header with avatar, name, counts and a follow button,
 * above a three-page pager of that user's images, videos and moments. The starting user comes from
 * intent extras and is bound right away, then the presenter reloads full details on every resume
 * and onUserDetailLoaded replaces the shared userEntity field and rebinds. bindUser is the single
 * path that fills the header, and it creates the pager adapter only on its first call, so the
 * adapter always sees a non-null userEntity. The follow button switches between edit-profile,
 * follow and unfollow states depending on login and follow status.
 */
package com.lanreza.starhalo.ui.user;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.ixnobex.feature.base.host.entity.UserEntity;
import com.ixnobex.feature.base.publish.ui.widget.HeadView;
import com.ixnobex.library.base.util.StringUtils;
import com.ixnobex.library.base.widget.GradientStrokeDrawable;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.entity.UserDetailInfo;
import com.lanreza.starhalo.ui.base.BaseActivity;
import com.lanreza.starhalo.ui.base.FragmentContainerActivity;
import com.lanreza.starhalo.ui.home.VideoListFragment;
import com.lanreza.starhalo.ui.home.ImageListFragment;
import com.lanreza.starhalo.ui.home.HomeTracker;
import com.lanreza.starhalo.ui.moment.MomentListFragment;
import com.lanreza.starhalo.ui.me.contract.UserDetailPresenter;
import com.lanreza.starhalo.ui.me.UserDetailPresenterImpl;
import com.lanreza.starhalo.ui.me.contract.UserDetailView;
import com.lanreza.starhalo.account.AccountManager;
import com.lanreza.starhalo.login.LoginPrompt;
import com.lanreza.starhalo.event.LoginStateEvent;
import com.lanreza.starhalo.analytics.EventTracker;
import com.lanreza.starhalo.share.ShareUtils;
import com.lanreza.starhalo.utils.DisplayUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Deprecated
public class UserActivity extends BaseActivity implements View.OnClickListener, UserDetailView {

    private ViewPager viewPager;
    private Toolbar toolbar;
    private AppBarLayout appBarLayout;
    private CollapsingToolbarLayout collapsingToolbar;
    private HeadView avatarView;
    private TextView usernameView;
    private TextView titleView;
    private TextView imageTab;
    private TextView videoTab;
    private TextView momentTab;

    private UserDetailPresenter presenter;

    /**
     * Starts as the entity passed in the extras (may be a plain UserEntity), and is replaced by a
     * UserDetailInfo once the presenter returns; every click handler checks it for null first.
     */
    private UserEntity userEntity;
    /**
     * Initial pager page; without the extra it defaults to 1, the video page.
     */
    private int position;
    private String uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);
        loadIntentExtras();
        initViews();

        // Binding the passed entity here fills the header before the network load in onResume
        // finishes; with only a uid extra the header stays empty until then.
        if (userEntity != null) {
            bindUser(userEntity);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not just the first, so counts and follow state are fetched again
        // each time the page comes back to the front.
        presenter.loadUserDetail(uid);
    }

    @Override
    public String getPageName() {
        return "opf";
    }

    private void loadIntentExtras() {
        userEntity = getIntent().getParcelableExtra("userEntity");
        position = getIntent().getIntExtra("position", 1);
        uid = getIntent().getStringExtra("uid");

        // The entity's uid takes priority over a separate "uid" extra when both are present.
        if(userEntity != null) {
            uid = userEntity.getUid();
        }

        // finish() does not return from this method, so the presenter below is still created even
        // when the uid is empty.
        if(TextUtils.isEmpty(uid)) {
            finish();
        }
        presenter = new UserDetailPresenterImpl(this);
    }

    private void initViews() {
        viewPager = findViewById(R.id.viewPager);
        toolbar = findViewById(R.id.toolbar);
        appBarLayout = findViewById(R.id.appbar);
        collapsingToolbar = findViewById(R.id.collapsingToolbar);
        avatarView = findViewById(R.id.ivAvatar);
        usernameView = findViewById(R.id.tvUsername);
        titleView = findViewById(R.id.tv_title);
        imageTab = findViewById(R.id.tvImage);
        videoTab = findViewById(R.id.tvVideo);
        momentTab = findViewById(R.id.tvMoment);

        androidx.core.g.w.a(avatarView, "image:avatarView");

        a(toolbar);
        c().b(false);

        findViewById(R.id.flImage).setOnClickListener(this);
        findViewById(R.id.flVideo).setOnClickListener(this);
        findViewById(R.id.flMoment).setOnClickListener(this);
        avatarView.setOnClickListener(this);
        // The title starts fully transparent; the offset listener below raises its alpha as the
        // header collapses.
        titleView.setAlpha(0);

        // Fade the toolbar title in as the header collapses.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.b() {
            int max;

            @Override
            public void a(AppBarLayout appBarLayout, int verticalOffset) {
                // The range is measured once, on the first callback, and cached in max. Example:
                // collapsing layout 600px tall, toolbar 150px, so max is 450; an offset of -225
                // gives alpha 0.5 and the fully collapsed -450 gives 1.0.
                if (max == 0) {
                    max = collapsingToolbar.getHeight() - toolbar.getHeight();
                }
                float percent = Math.abs((float) verticalOffset) / (float) max;
                titleView.setAlpha(percent);
            }
        });

        // These header views are fields declared further down the class; they must be found here,
        // before bindUser runs in onCreate.
        followingCount = findViewById(R.id.tvFollowingCount);
        followersCount = findViewById(R.id.tvFollowerCount);
        likeCount = findViewById(R.id.tvLikeCount);
        followButton = findViewById(R.id.tvFollow);
        verifyInfo = findViewById(R.id.tvVerifyInfo);
        followButton.setOnClickListener(this);

        findViewById(R.id.llFollower).setOnClickListener(this);
        findViewById(R.id.llFollowing).setOnClickListener(this);

        viewPager.addOnPageChangeListener(new ViewPager.e() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Keeps the tab labels' selected state and bold text matching the page after a
                // swipe, not only after a tap.
                selectTab(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    private void setupViewPager() {
        // bindUser runs on every load, so this guard makes the adapter and the initial page apply
        // once; later loads only refresh the header.
        if (viewPager.getAdapter() != null) {
            return;
        }
        // The adapter's fields read userEntity.getUid() when it is built, which is why this runs
        // only from bindUser after the null check.
        viewPager.setAdapter(new UserPagerAdapter(m()));
        viewPager.setCurrentItem(position);
        // With exactly three pages, a limit of 3 keeps all three fragments alive instead of
        // recreating them on swipe.
        viewPager.setOffscreenPageLimit(3);
        selectTab(position);
    }

    /**
     * Marks one tab as selected and bold; a position outside 0 to 2 leaves all three unselected
     * and normal weight.
     */
    private void selectTab(int position) {
        imageTab.setSelected(position == 0);
        videoTab.setSelected(position == 1);
        momentTab.setSelected(position == 2);

        Typeface bold = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
        Typeface normal = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);

        imageTab.setTypeface(position == 0 ? bold : normal);
        videoTab.setTypeface(position == 1 ? bold : normal);
        momentTab.setTypeface(position == 2 ? bold : normal);
    }

    private void bindUser(UserEntity userEntity) {
        if (userEntity == null) {
            return;
        }

        usernameView.setText(userEntity.getNickname());
        titleView.setText(userEntity.getNickname());

        Drawable drawable = null;
        // Sex code 1 shows the male icon, 2 the female icon; any other value leaves drawable null,
        // which clears an icon from an earlier bind.
        if(userEntity.getSexual() == 1) {
            drawable = getResources().getDrawable(R.drawable.icon_me_male);
            // setCompoundDrawables uses the drawable's bounds as given, so the bounds must be set
            // to the intrinsic size or the icon would not show.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        } else if(userEntity.getSexual() == 2){
            drawable = getResources().getDrawable(R.drawable.icon_me_femal);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }

        usernameView.setCompoundDrawables(null, null, drawable, null);
        titleView.setCompoundDrawables(null, null, drawable, null);

        avatarView.bindData(userEntity.getMidAvatar(), userEntity.getVerified());

        bindFollowState(userEntity);
        // The verification line is hidden entirely when the text is null or empty, so it takes no
        // space in the header.
        if (TextUtils.isEmpty(userEntity.getVerify_info())) {
            verifyInfo.setVisibility(View.GONE);
        } else {
            verifyInfo.setVisibility(View.VISIBLE);
            verifyInfo.setText(userEntity.getVerify_info());
        }

        // The tab labels show the post count per type rather than a tab name; the adapter's page
        // titles are not used by these views.
        imageTab.setText(String.valueOf(userEntity.getP_post()));
        videoTab.setText(String.valueOf(userEntity.getV_post()));
        momentTab.setText(String.valueOf(userEntity.getM_post()));
        likeCount.setText(StringUtils.formatCount(userEntity.getAllLikeCount()));

        setupViewPager();
    }

    /**
     * Chooses one of three button states: the logged-in user's own profile shows edit profile,
     * is_following equal to 0 shows the gradient follow button, and any other value shows
     * unfollow. Follower and following counts are read from the userEntity field, not from the
     * argument.
     */
    private void bindFollowState(UserEntity userEntity) {
        followersCount.setText(StringUtils.formatCount(this.userEntity.getFollowers()));
        followingCount.setText(StringUtils.formatCount(this.userEntity.getFollowing()));

        if (AccountManager.getInstance().isLoggedIn() && StringUtils.isEqual(userEntity.getUid(), AccountManager.getInstance().getUid())) {
            followButton.setText(R.string.edit_profile);
            followButton.setTextColor(getResources().getColor(R.color.base_color_accent));
            // setBackground exists only from API 16; on older devices the button keeps its
            // previous background.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                followButton.setBackground(createFollowBackground());
            }
        } else if (userEntity.getIs_following() == 0) {
            followButton.setText(R.string.follow);
            followButton.setTextColor(getResources().getColor(R.color.white));
            followButton.setBackgroundResource(R.drawable.yellow_gradient_corner_btn);
        } else {
            followButton.setText(R.string.unfollow);
            followButton.setTextColor(getResources().getColor(R.color.base_color_accent));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                followButton.setBackground(createFollowBackground());
            }
        }
    }

    private Drawable createFollowBackground() {
        // Builds the stroked background shared by the edit-profile and unfollow states, with a
        // 1.5dp stroke converted to pixels and a translucent fill parsed from an ARGB hex string.
        return new GradientStrokeDrawable(getResources().getColor(R.color.base_gradient_start_color),
                getResources().getColor(R.color.base_gradient_end_color),
                DisplayUtils.dp2px(this, 1.5f), Color.parseColor("#20FF9B00"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.flImage:
                viewPager.setCurrentItem(0);
                break;
            case R.id.flVideo:
                viewPager.setCurrentItem(1);
                break;
            case R.id.flMoment:
                viewPager.setCurrentItem(2);
                break;
            case R.id.ivAvatar:
                if (userEntity == null) {
                    return;
                }

                // Opens the high-quality avatar in a preview fragment hosted by the container
                // activity, then reports the avatar click with the referer.
                AvatarPreviewFragment f = AvatarPreviewFragment.newInstance(userEntity.getHqAvatar(),getReferer(),false);
                FragmentContainerActivity.start(this, f, null);
                new HomeTracker().reportAvatarClick(getReferer());
                break;
            case R.id.llFollower:
                if (userEntity == null) return;
                // The boolean selects the list: true opens followers, false opens following, both
                // for the profile's uid.
                FragmentContainerActivity.start(this, UserFollowListFragment.newInstance(true, userEntity.getUid(), getReferer()), null);
                EventTracker.create("followers_list_click").put("referer", getReferer()).send();
                break;
            case R.id.llFollowing:
                if (userEntity == null) return;
                FragmentContainerActivity.start(this, UserFollowListFragment.newInstance(false, userEntity.getUid(), getReferer()), null);
                EventTracker.create("following_list_click").put("referer", getReferer()).send();
                break;
            case R.id.share:
                if (userEntity == null) return;
                ShareUtils.share(this, ShareUtils.buildUserShareInfo(this, userEntity));
                EventTracker.create("opf_share_click").put("referer", getReferer()).put("item_id", userEntity.getUid()).put("item_name", userEntity.getNickname()).send();
                break;
            case R.id.tvFollow:
                if (userEntity == null) return;
                // On one's own profile the button opens profile editing, but only once the full
                // UserDetailInfo has loaded; with the plain entity from the extras a tap does
                // nothing.
                if (AccountManager.getInstance().isLoggedIn() && StringUtils.isEqual(userEntity.getUid(), AccountManager.getInstance().getUid())) {
                    if(userEntity instanceof UserDetailInfo) {
                        EditProfileActivity.start(this, (UserDetailInfo) userEntity,getReferer());
                    }
                    return;
                }
                // Logged-out users get a login prompt instead of a follow request.
                if(!AccountManager.getInstance().isLoggedIn()) {
                    new LoginPrompt(getReferer(), true).show(this);
                    return;
                }
                // The button stays disabled until either callback fires, which blocks repeat taps
                // while a toggle is in flight.
                followButton.setEnabled(false);
                new FollowHelper().toggleFollow(userEntity, getReferer(), new FollowHelper.FollowCallback() {
                    @Override
                    public void onResult(boolean isSuccess) {
                        // Rebinds whatever isSuccess is, so the button reflects the follow state
                        // held on userEntity after the toggle.
                        bindFollowState(userEntity);
                        followButton.setEnabled(true);
                    }

                    @Override
                    public void onError() {
                        followButton.setEnabled(true);
                    }
                });
                break;
        }
    }

    private TextView followingCount;
    private TextView followersCount;
    private TextView likeCount;
    private TextView followButton;
    private TextView verifyInfo;

    @Override
    public void onUserDetailLoaded(UserDetailInfo userDetailInfo) {
        // On one's own profile the avatar is taken from the account's stored user rather than from
        // the server response.
        if(AccountManager.getInstance().isLoggedIn() && StringUtils.isEqual(AccountManager.getInstance().getUid(),userDetailInfo.getUid())) {
            userDetailInfo.setAvatar(AccountManager.getInstance().getUser().getAvatar());
        }

        // From here on the clicks and the share action use the fully loaded detail object.
        userEntity = userDetailInfo;
        bindUser(userEntity);
    }

    @Override
    public void onEmpty() {

    }

    @Override
    public void onRefresh() {
        super.onRefresh();

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoginStateEvent event) {
        // A login-state change that leaves no one logged in closes this page; a login keeps it
        // open.
        if (!AccountManager.getInstance().isLoggedIn()) {
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.user_share, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.share) {
            // The share item is consumed even when no user has loaded yet, so nothing else handles
            // it.
            if (userEntity == null) {
                return true;
            }
            ShareUtils.share(this, ShareUtils.buildUserShareInfo(this, userEntity));
            EventTracker.create("opf_share_click").put("referer", getReferer()).put("item_id", userEntity.getUid()).put("item_name", userEntity.getNickname()).send();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Inner class, so it reads the activity's userEntity; each page fragment is created once when
     * the adapter is built and the same instance is returned every time.
     */
    public class UserPagerAdapter extends androidx.fragment.app.k {

        private ImageListFragment imageFragment = ImageListFragment.newInstance(userEntity.getUid(),getReferer());
        /**
         * Builds the video list for this user's uid with the activity's referer.
         */
        private VideoListFragment videoFragment = VideoListFragment.newInstance(7, null, "", "", getReferer(), "", userEntity.getUid(), null);
        private MomentListFragment momentFragment = MomentListFragment.newInstance(userEntity.getUid(), getReferer());

        public UserPagerAdapter(androidx.fragment.app.g fm) {
            super(fm);
        }

        @Override
        public Fragment a(int position) {
            // Position 0 gives images, 1 videos, and any other value moments.
            if (position == 0) {
                return imageFragment;
            } else if (position == 1) {
                return videoFragment;
            }
            return momentFragment;
        }

        @Override
        public int b() {
            // Three pages, matching the three tabs handled in selectTab and onClick.
            return 3;
        }

        @Override
        public CharSequence c(int position) {
            // Titles come from string resources in the same order as the pages.
            if (position == 0) {
                return getResources().getString(R.string.image);
            } else if (position == 1) {
                return getResources().getString(R.string.video);
            }

            return getResources().getString(R.string.moment);
        }
    }
}
