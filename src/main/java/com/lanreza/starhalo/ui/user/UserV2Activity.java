/*
 * Shows a user profile screen. The user comes from intent extras: a full user object, or only a
 * uid. `onCreate` draws whatever user object was passed in. Every `onResume` asks the presenter
 * for fresh details, and `onUserDetailLoaded` swaps in the result and redraws the header. The
 * shared `userEntity` field drives the follow, message, edit-profile, follow-list, avatar and
 * share actions. A posts fragment fills the container. A collapsing app bar fades in the title
 * row, a delete-post bus event lowers the post count, and a logout event closes the screen.
 */
package com.lanreza.starhalo.ui.user;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.ixnobex.feature.base.host.entity.UserEntity;
import com.ixnobex.feature.base.publish.PublishStats;
import com.ixnobex.feature.base.publish.ServiceRegistry;
import com.ixnobex.feature.base.publish.ui.widget.HeadView;
import com.ixnobex.feature.ui.message.MessageEntry;
import com.ixnobex.library.base.eventbus.LiveEventBus;
import com.ixnobex.library.base.util.StringUtils;
import com.ixnobex.library.base.widget.GradientBorderDrawable;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.account.AccountManager;
import com.lanreza.starhalo.entity.BaseContentEntity;
import com.lanreza.starhalo.entity.UserDetailInfo;
import com.lanreza.starhalo.event.LoginStateEvent;
import com.lanreza.starhalo.login.LoginPrompt;
import com.lanreza.starhalo.share.ShareUtils;
import com.lanreza.starhalo.stats.EventTracker;
import com.lanreza.starhalo.ui.base.BaseActivity;
import com.lanreza.starhalo.ui.base.FragmentContainerActivity;
import com.lanreza.starhalo.ui.home.HomeTracker;
import com.lanreza.starhalo.ui.me.UserDetailPresenterImpl;
import com.lanreza.starhalo.ui.me.contract.UserDetailPresenter;
import com.lanreza.starhalo.ui.me.contract.UserDetailView;
import com.lanreza.starhalo.utils.DisplayUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Deprecated
public class UserV2Activity extends BaseActivity implements View.OnClickListener, UserDetailView {
	private Toolbar toolbar;

	private FrameLayout container;

	private TextView verifyInfoView;

	private TextView usernameView;
	private TextView titleText;
	private TextView allPostView;
	private HeadView avatarView;

	private AppBarLayout appBar;
	private CollapsingToolbarLayout collapsingToolbar;

	private TextView followButton;
	private ImageView messageIcon;
	private TextView titleFollowView;

	private TextView followingCountView;
	private TextView followerCountView;
	private TextView likeCountView;

	private UserDetailPresenter presenter;
	/**
	 * Holds the user from the intent extra until a detail load replaces it; it stays null until
	 * one of them supplies a user, and every click handler checks or reads it.
	 */
	private UserEntity userEntity;
	private int position;
	/**
	 * Identifies whose profile is loaded; the posts fragment and each presenter load use it.
	 */
	private String uid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_user_v2);

		// The intent must be read before the views are built, because `initViews` hands `uid` to
		// the posts fragment.
		readIntent();
		initViews();

		if (userEntity != null) {
			bindUser(userEntity);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Reloads on every resume, so counts and follow state changed on screens opened from here
		// show up on return; the result arrives in `onUserDetailLoaded`.
		presenter.loadUserDetail(uid);
	}

	private void readIntent() {
		userEntity = getIntent().getParcelableExtra("userEntity");
		position = getIntent().getIntExtra("position", 1);
		uid = getIntent().getStringExtra("uid");

		// A passed user object wins over a separate uid extra.
		if (userEntity != null) {
			uid = userEntity.getUid();
		}

		// `finish()` only schedules closing, so `onCreate` still runs `initViews` after this.
		if (TextUtils.isEmpty(uid)) {
			finish();
		}

		presenter = new UserDetailPresenterImpl(this);
	}

	private void initViews() {
		container = findViewById(R.id.flContainer);
		toolbar = findViewById(R.id.toolbar);
		appBar = findViewById(R.id.appbar);
		collapsingToolbar = findViewById(R.id.collapsing_toolbar);

		avatarView = findViewById(R.id.ivAvatar);
		usernameView = findViewById(R.id.tvUsername);
		titleText = findViewById(R.id.tv_title);
		titleFollowView = findViewById(R.id.titleFollow);
		titleFollowView.setOnClickListener(this);
		String text = "+ " + getString(R.string.follow);
		titleFollowView.setText(text);
		allPostView = findViewById(R.id.tvAllPost);
		ViewCompat.setTransitionName(avatarView, "image:avatarView");

		setSupportActionBar(toolbar);
		// A bare scroll range of zero would break the alpha division below, so it waits for
		// layout.
		getSupportActionBar().b(false);

		avatarView.setOnClickListener(this);

		titleText.setAlpha(0);

		appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
			// Computed on the first offset callback, when the layouts already have real heights,
			// and then kept.
			int scrollRange = 0;

			@Override
			public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
				if (scrollRange == 0) {
					scrollRange = collapsingToolbar.getHeight() - toolbar.getHeight();
				}
				// Alpha is the collapsed fraction. With a collapsing height of 600 and a toolbar
				// of 150, the range is 450, so an offset of -225 gives alpha 0.5.
				float alpha = (Math.abs(verticalOffset) / (float) scrollRange);
				titleText.setAlpha(alpha);

				// When the bar is fully expanded, the small title follow button is hidden and the
				// big follow button is in view.
				if (verticalOffset == 0) {
					titleFollowView.setVisibility(View.GONE);
				} else {
					// The button reappears only for another user who is not yet followed;
					// otherwise its visibility stays as `bindFollowState` set it.
					if (userEntity != null && !isCurrentUser(userEntity)) {
						if (userEntity.getIs_following() == 0) {
							titleFollowView.setVisibility(View.VISIBLE);
						}
					}
					titleFollowView.setAlpha(alpha);
				}
			}
		});

		followingCountView = (TextView) findViewById(R.id.tvFollowingCount);
		followerCountView = (TextView) findViewById(R.id.tvFollowerCount);
		likeCountView = (TextView) findViewById(R.id.tvLikeCount);
		followButton = (TextView) findViewById(R.id.tvFollow);
		messageIcon = findViewById(R.id.small);
		verifyInfoView = (TextView) findViewById(R.id.tvVerifyInfo);
		followButton.setOnClickListener(this);
		findViewById(R.id.llFollower).setOnClickListener(this);
		findViewById(R.id.llFollowing).setOnClickListener(this);

		// The posts list for `uid` is hosted in `flContainer`.
		UserPostsFragment fragment = UserPostsFragment.newInstance(uid, getReferer());
		getSupportFragmentManager().beginTransaction()
				.b(R.id.flContainer, fragment)
				.c();
		
		// The observer is bound to this activity's lifecycle, so delete events stop reaching it
		// once the screen is destroyed.
		LiveEventBus.get()
				.with("DeletePostEvent", BaseContentEntity.class)
				.observe(this, (BaseContentEntity post) -> {
					onPostDeleted(post);
				});
	}

	private void onPostDeleted(BaseContentEntity post) {
		if (userEntity == null) {
			return;
		}

		// Clamped so a count already at 0 stays 0 instead of going to -1.
		int count = userEntity.getAll_post() - 1;
		if (count < 0) {
			count = 0;
		}
		userEntity.setAll_post(count);

		updatePostCount(count);
	}

	/**
	 * Redraws the whole header from one user. It runs once with the intent's user and again after
	 * each detail load.
	 */
	private void bindUser(UserEntity user) {
		if (user == null) {
			return;
		}

		usernameView.setText(user.getNickname());
		titleText.setText(user.getNickname());

		Drawable sexualDrawable = null;
		// 1 and 2 pick the gender icon. Any other value leaves the icon null, which clears any
		// icon drawn before.
		if (user.getSexual() == 1) {//male
			sexualDrawable = getResources().getDrawable(R.drawable.icon_me_male);
			// `setCompoundDrawables` draws using the drawable's bounds, so the bounds must be set
			// first or the icon has no size.
			sexualDrawable.setBounds(0, 0, sexualDrawable.getIntrinsicWidth(), sexualDrawable.getIntrinsicHeight());
		} else if (user.getSexual() == 2) {//female
			sexualDrawable = getResources().getDrawable(R.drawable.icon_me_femal);
			sexualDrawable.setBounds(0, 0, sexualDrawable.getIntrinsicWidth(), sexualDrawable.getIntrinsicHeight());
		}

		usernameView.setCompoundDrawables(null, null, sexualDrawable, null);
		titleText.setCompoundDrawables(null, null, sexualDrawable, null);

		avatarView.bindData(user.getMidAvatar(), user.getVerified());

		bindFollowState(user);

		if (TextUtils.isEmpty(user.getVerify_info())) {
			verifyInfoView.setVisibility(View.GONE);
		} else {
			verifyInfoView.setVisibility(View.VISIBLE);
			verifyInfoView.setText(user.getVerify_info());
		}

		likeCountView.setText(StringUtils.formatCount(user.getAllLikeCount()));

		updatePostCount(user.getAll_post());
	}

	private void updatePostCount(int count) {
		// Appends the count in parentheses to the label, e.g. a count of 12 gives the label
		// followed by "(12)".
		String text = String.format("%s(%d)", getString(R.string.all_post), count);
		allPostView.setText(text);
	}

	/**
	 * Sets one of three header states: own profile, not following, or following. Click listeners
	 * are reassigned on each call, so after a follow toggle the same buttons switch actions.
	 */
	private void bindFollowState(UserEntity user) {
		followerCountView.setText(StringUtils.formatCount(userEntity.getFollowers()));
		followingCountView.setText(StringUtils.formatCount(userEntity.getFollowing()));

		if (isCurrentUser(user)) {
			followButton.setText(R.string.edit_profile);
			followButton.setTextColor(getResources().getColor(R.color.yellow));
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				followButton.setBackground(createGradientBackground());
			}
			messageIcon.setVisibility(View.INVISIBLE);

			// The edit action goes through `toggleFollow`, whose current-user branch opens profile
			// editing.
			followButton.setOnClickListener(this::onEditButtonClick);

			titleFollowView.setVisibility(View.GONE);

		} else {
			messageIcon.setVisibility(View.VISIBLE);

			if (user.getIs_following() == 0) { //0=未关注
				String text = "+ " + getString(R.string.follow);
				followButton.setText(text);
				followButton.setTextColor(getResources().getColor(R.color.white));
				followButton.setBackgroundResource(R.drawable.yellow_gradient_corner_btn);
				messageIcon.setImageResource(R.drawable.me_icon_message);

				// For a user who is not followed, the icon opens chat and the main button follows.
				messageIcon.setOnClickListener(this::onMessageIconClick);
				followButton.setOnClickListener(this::onFollowButtonClick);

				titleFollowView.setVisibility(View.VISIBLE);

			} else {
				//message
				followButton.setText(R.string.message);
				followButton.setTextColor(getResources().getColor(R.color.yellow));
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					followButton.setBackground(createGradientBackground());
				}
				messageIcon.setImageResource(R.drawable.me_icon_followed);

				// For a followed user, the roles swap: the icon toggles follow and the main button
				// opens chat.
				messageIcon.setOnClickListener(this::onFollowIconClick);
				followButton.setOnClickListener(this::onMessageButtonClick);

				titleFollowView.setVisibility(View.GONE);
			}

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				messageIcon.setBackground(createGradientBackground());
			}
		}
	}

	private void onEditButtonClick(View v) {
		toggleFollow(followButton);
	}

	private void onMessageIconClick(View v) {
		openMessage();
	}

	private void onFollowButtonClick(View v) {
		toggleFollow(followButton);
	}

	private void onFollowIconClick(View v) {
		toggleFollow(messageIcon);
	}

	private void onMessageButtonClick(View v) {
		openMessage();
	}

	/**
	 * True only when someone is logged in and their uid equals the shown user's uid.
	 */
	private boolean isCurrentUser(UserEntity user) {
		return AccountManager.getInstance().isLoggedIn()
				&& StringUtils.isEqual(user.getUid(), AccountManager.getInstance().getUid());
	}

	private Drawable createGradientBackground() {
		return new GradientBorderDrawable(getResources().getColor(R.color.base_gradient_start_color),
				getResources().getColor(R.color.base_gradient_end_color),
				DisplayUtils.dpToPx(this, 1.5f), Color.parseColor("#20FF9B00"));
	}

	/**
	 * Handles the views registered with `this`. The follow button's own listener is replaced once
	 * `bindFollowState` runs.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back: {
				onBackPressed();
				break;
			}
			case R.id.ivAvatar: {
				// Before any user is known, the avatar and follow-list taps do nothing.
				if (userEntity == null) {
					return;
				}

				FragmentContainerActivity.start(this, AvatarPreviewFragment.newInstance(userEntity.getHqAvatar(),
						getReferer(), isCurrentUser(userEntity)), null);

				new HomeTracker().trackAvatarClick(getReferer());
				break;
			}
			case R.id.llFollower: {
				if (userEntity == null) {
					return;
				}

				FragmentContainerActivity.start(this, UserFollowListFragment.newInstance(true, userEntity.getUid(), getReferer()), null);
				EventTracker.event("followers_list_click")
						.put("referer", getReferer())
						.send();

				break;
			}
			case R.id.llFollowing: {
				if (userEntity == null) {
					return;
				}

				FragmentContainerActivity.start(this, UserFollowListFragment.newInstance(false, userEntity.getUid(), getReferer()), null);
				EventTracker.event("following_list_click")
						.put("referer", getReferer())
						.send();

				break;
			}
			case R.id.share: {
				ShareUtils.share(this,
						ShareUtils.createUserShare(this, userEntity));

				EventTracker.event("opf_share_click")
						.put("referer", getReferer())
						.put("item_id", userEntity.getUid())
						.put("item_name", userEntity.getNickname())
						.send();

				break;
			}
			case R.id.titleFollow:
				toggleFollow(v);
				break;
		}
	}

	/**
	 * Branches in order. Own profile opens editing, but only when the user is a loaded
	 * `UserDetailInfo`. A logged-out viewer gets the login prompt. Otherwise the tapped view is
	 * disabled until the request ends, which blocks repeat requests.
	 */
	private void toggleFollow(View v) {
		if (userEntity == null) {
			return;
		}

		if (isCurrentUser(userEntity)) {
			if (userEntity instanceof UserDetailInfo) {
				EditProfileActivity.start(this, (UserDetailInfo) userEntity, getReferer());
			}
			return;
		}

		if (!AccountManager.getInstance().isLoggedIn()) {
			new LoginPrompt(getReferer(), true)
					.show(this);
			return;
		}

		v.setEnabled(false);

		FollowHelper helper = new FollowHelper();
		helper.toggleFollow(userEntity, getReferer(), new FollowHelper.FollowCallback() {
			@Override
			public void onSuccess(boolean checkFollowProblem) {
				// Redraws the follow state from `userEntity` and then re-enables the view.
				bindFollowState(userEntity);
				v.setEnabled(true);
			}

			@Override
			public void onFailure() {
				// Only the view is re-enabled; the shown state is left as it was.
				v.setEnabled(true);
			}
		});
	}

	/**
	 * A logged-in viewer starts a chat through the registered message service and logs whether the
	 * target is followed. A logged-out viewer gets the login prompt.
	 */
	private void openMessage() {
		if (AccountManager.getInstance().isLoggedIn()) {
			MessageEntry messageCreator = ServiceRegistry.get(MessageEntry.class);
			messageCreator.startChat(getContext(), userEntity, getReferer());

			PublishStats.event("send_msg_click")
					.put("referer", getReferer())
					.put("item_type", userEntity.getIs_following() == 0 ? "not_follow" : "followed")
					.send();

		} else {
			new LoginPrompt(getReferer(), true)
					.show(getContext());
		}
	}

	@Override
	public void onDataEmpty() {

	}

	@Override
	public void onUserDetailLoaded(UserDetailInfo user) {
		// For the viewer's own profile, the avatar from the account replaces the loaded one.
		if (AccountManager.getInstance().isLoggedIn()
				&& StringUtils.isEqual(AccountManager.getInstance().getUid(), user.getUid())) {
			user.setAvatar(AccountManager.getInstance().getUser().getAvatar());
		}

		// The loaded detail becomes the shared user that later clicks and toggles read.
		userEntity = user;
		bindUser(user);
	}

	@Override
	public void onSetupBase() {
		super.onSetupBase();
	}

	@Override
	public String getPageSource() {
		return "opf";
	}

	/**
	 * Runs on the main thread; a change to logged-out closes the profile.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(LoginStateEvent event) {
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
		// Sharing is handled only once a user is known; other items fall through to the base
		// class.
		if (item.getItemId() == R.id.share && userEntity != null) {
			ShareUtils.share(this,
					ShareUtils.createUserShare(this, userEntity));

			EventTracker.event("opf_share_click")
					.put("referer", getReferer())
					.put("item_id", userEntity.getUid())
					.put("item_name", userEntity.getNickname())
					.send();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
