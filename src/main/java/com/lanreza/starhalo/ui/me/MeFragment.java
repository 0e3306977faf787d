/*
 * Runs the "me" page: a profile header whose content follows the login state,
 * like/following/follower counts, a three-cell grid of shortcuts and a vertical menu list.
 * onCreateView pads the root, binds views, creates the presenter and registers loginListener, and
 * onInitView then fills both lists from MenuItem entries. Each time the page becomes visible with
 * a logged-in user, the presenter loads fresh details, which return through onUserDetailLoaded to
 * update the counts and the session cache. The shared field loginState is written only by
 * resolveUserEntity. refreshUserViews and the uploads shortcut read it, so it reflects the last
 * resolve, not necessarily the current session.
 */
package com.lanreza.starhalo.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnobex.feature.base.host.LoginService;
import com.ixnobex.feature.base.host.entity.UserBasicInfo;
import com.ixnobex.feature.base.host.entity.UserEntity;
import com.ixnobex.feature.base.publish.FeatureRegistry;
import com.ixnobex.feature.base.publish.ui.BaseFragment;
import com.ixnobex.feature.contactshare.api.ContactListView;
import com.ixnobex.library.base.utils.ToastUtils;
import com.ixnobex.library.base.widget.AvatarView;
import com.ixnobex.login.manager.LoginManager;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.data.LoginPrompt;
import com.lanreza.starhalo.entity.UserDetailInfo;
import com.lanreza.starhalo.net.UserSession;
import com.lanreza.starhalo.stats.EventBuilder;
import com.lanreza.starhalo.sticker.StickerPackListActivity;
import com.lanreza.starhalo.ui.base.FragmentContainerActivity;
import com.lanreza.starhalo.ui.collect.CollectFragment;
import com.lanreza.starhalo.ui.dialog.FeedBackDialog;
import com.lanreza.starhalo.ui.home.AnalyticsTracker;
import com.lanreza.starhalo.ui.home.GpRatingHelper;
import com.lanreza.starhalo.ui.home.fragment.MainFragment;
import com.lanreza.starhalo.ui.saved.StatusAndDownloadFragment;
import com.lanreza.starhalo.ui.set.SettingFragment;
import com.lanreza.starhalo.ui.upload.MyUploadFragment;
import com.lanreza.starhalo.ui.user.UserFragment;
import com.lanreza.starhalo.ui.user.UserRelationFragment;
import com.lanreza.starhalo.ui.widget.ItemClickListener;
import com.lanreza.starhalo.utils.DisplayUtils;
import com.lanreza.starhalo.utils.FacebookHelper;
import com.lanreza.starhalo.utils.device.StatusBarHelper;

import java.util.ArrayList;
import java.util.List;

public class MeFragment extends BaseFragment implements View.OnClickListener, MeContract.View {


    /**
     * Created in onCreateView with this fragment as its view; onPageVisible uses it, so it must
     * not run before the view exists.
     */
    private MeContract.Presenter presenter;
    /**
     * Every login, profile update and logout event re-renders the header. It is added in
     * onCreateView and removed in onDestroyView, so each created view registers it once.
     */
    LoginManager.LoginListener loginListener;
    RecyclerView gridRecyclerView;
    RecyclerView listRecyclerView;
    /**
     * Assigned in createGridItems and handed to the grid adapter as the same list. The adapter's
     * positions therefore index straight into it when a click is delegated.
     */
    private List<MenuItem> gridItems;
    /**
     * Same arrangement as gridItems, for the vertical list built by createListItems.
     */
    private List<MenuItem> listItems;
    private AvatarView avatar;
    private TextView nameText;
    private TextView userIdText;
    private TextView verifyText;
    private ImageView editButton;
    private NestedScrollView scrollView;
    private TextView likeNumText;
    private TextView followingNumText;
    private TextView followerNumText;
    private LinearLayout followingLayout;
    private LinearLayout followerLayout;
    private LinearLayout likeLayout;
    private LinearLayout relationLayout;
    private RelativeLayout userLayout;
    MeSetListAdapter listAdapter;
    // 0: not logged in, 1: logged in and verified, 2: logged in but not verified
    private int loginState;

    public MeFragment() {
        loginListener = new LoginManager.LoginListener() {
            @Override
            public void onLogin(UserBasicInfo userInfo) {
                refreshUserViews();
            }

            @Override
            public void onUserInfoUpdated(UserBasicInfo userInfo) {
                refreshUserViews();
            }

            @Override
            public void onLogout() {
                refreshUserViews();
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_me, container, false);
        // The top padding equals the status bar height only when the status bar is translucent, so
        // content is not drawn under it. The bottom padding always reserves the home bottom tab
        // height.
        if (StatusBarHelper.isTranslucent()) {
            rootView.setPadding(0, DisplayUtils.getStatusBarHeight(getActivity()), 0,
                    getResources().getDimensionPixelOffset(R.dimen.home_bottom_tab_height));
        } else {
            rootView.setPadding(0, 0, 0, getResources().getDimensionPixelOffset(R.dimen.home_bottom_tab_height));
        }
        initViews(rootView);
        presenter = new MePresenter(this);
        // Must come after initViews, because the rendering there has already resolved loginState.
        // It reports the identity type and referer once for each created view.
        trackLoginStatus();

        FeatureRegistry.get(LoginManager.class).addLoginListener(loginListener);
        return rootView;
    }

    @Override
    public void onPageVisible() {
        super.onPageVisible();
        if (UserSession.getInstance().isLoggedIn()) {
            // Only a logged-in user has an id to load. The reply arrives later through
            // onUserDetailLoaded.
            presenter.loadUserDetail(UserSession.getInstance().getUserId());
        }
    }

    @Override
    public String getPageTag() {
        return "me";
    }

    @Override
    public void onLazyLoad() {

    }

    private void trackLoginStatus() {
        // Called only for its side effect of refreshing loginState; the returned entity is not
        // needed here.
        resolveUserEntity();
        EventBuilder.create("login_status").put("item_type", FeatureRegistry.get(LoginManager.class).getLoginInfo()
                .getIdentityType()).put("referer", getReferer()).send();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        FeatureRegistry.get(LoginManager.class).removeLoginListener(loginListener);
    }

    private void initViews(View view) {
        gridRecyclerView = view.findViewById(R.id.recyclerView);
        listRecyclerView = view.findViewById(R.id.list_recyclerView);
        avatar = view.findViewById(R.id.header);
        nameText = view.findViewById(R.id.name);
        userIdText = view.findViewById(R.id.user_id);
        verifyText = view.findViewById(R.id.verify_account);
        verifyText.setOnClickListener(this);
        editButton = view.findViewById(R.id.edit_user);
        userLayout = view.findViewById(R.id.user_layout);
        userLayout.setOnClickListener(this);
        editButton.setOnClickListener(this);
        scrollView = view.findViewById(R.id.scrollView);
        likeNumText = view.findViewById(R.id.like_num);
        likeLayout = view.findViewById(R.id.like_layout);
        likeLayout.setOnClickListener(this);
        followingNumText = view.findViewById(R.id.following_num);
        followingLayout = view.findViewById(R.id.following_layout);
        followingLayout.setOnClickListener(this);
        followerNumText = view.findViewById(R.id.follower_num);
        followerLayout = view.findViewById(R.id.follower_layout);
        followerLayout.setOnClickListener(this);
        relationLayout = view.findViewById(R.id.relation_layout);
        // Renders the header from the cached session entity, so something shows before the
        // presenter's network load completes.
        refreshUserViews();
        // Fills the counts from the last detail saved by onUserDetailLoaded. It does nothing when
        // no entity is cached or the user is logged out.
        bindUserStats(UserSession.getInstance().getUserEntity());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                goBack();
                break;
            case R.id.edit_user:
            case R.id.user_layout:
                // Logged-in users open their own profile page. Everyone else gets the login
                // prompt, tagged with this page's referer.
                if (UserSession.getInstance().isLoggedIn()) {
                    FragmentContainerActivity.start(getActivity(), UserFragment.newSelfInstance(getReferer()), null);
                } else {
                    LoginPrompt prompt = new LoginPrompt(getReferer());
                    prompt.show(getActivity());
                }
                break;
            case R.id.follower_layout:
                // The true flag selects the followers list and the following case below passes
                // false. Both use the session user id.
                FragmentContainerActivity.start(getActivity(), UserRelationFragment.newInstance(true,
                        UserSession.getInstance().getUserId(), getReferer()), null);

                EventBuilder.create("followers_list_click").put("referer", getReferer()).send();
                break;
            case R.id.following_layout:
                FragmentContainerActivity.start(getActivity(), UserRelationFragment.newInstance(false,
                        UserSession.getInstance().getUserId(), getReferer()), null);

                EventBuilder.create("following_list_click").put("referer", getReferer()).send();
                break;
            case R.id.verify_account:
                // The click is logged with the current identity type before startVerify opens the
                // login flow.
                EventBuilder.create("verify_account_click").put("item_type", FeatureRegistry.get(LoginManager.class)
                        .getLoginInfo().getIdentityType()).put("referer", getReferer()).send();
                startVerify();
                break;
        }
    }

    /**
     * Renders the header for the state computed by resolveUserEntity. In state 0 it clears the id,
     * shows the sign-up label and gray avatar, and hides relations, edit and verify. States 1 and
     * 2 differ only in whether the verify prompt is visible.
     */
    private void refreshUserViews() {
        UserEntity entity = resolveUserEntity();
        switch (loginState) {
            case 0:
                relationLayout.setVisibility(View.GONE);
                userIdText.setText("");
                nameText.setText(getString(R.string.login_signup));
                verifyText.setVisibility(View.GONE);
                avatar.bindData(R.drawable.img_head_gray);
                editButton.setVisibility(View.GONE);
                break;
            case 1:
                // resolveUserEntity sets states 1 and 2 only when the entity is non-null, so this
                // check holds in both branches.
                if (entity != null) {
                    nameText.setText(entity.getNickname());
                    userIdText.setText("ID:" + entity.getUid());
                    verifyText.setVisibility(View.GONE);
                    bindUserAvatar(entity);
                    relationLayout.setVisibility(View.VISIBLE);
                    editButton.setVisibility(View.VISIBLE);
                }
                break;
            case 2:
                if (entity != null) {
                    nameText.setText(entity.getNickname());
                    userIdText.setText("ID:" + entity.getUid());
                    verifyText.setVisibility(View.VISIBLE);
                    bindUserAvatar(entity);
                    relationLayout.setVisibility(View.VISIBLE);
                    editButton.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Recomputes loginState and returns the cached session entity, even in state 0. Example:
     * logged in but with no cached entity gives 0. Logged in with an entity gives 1 when the
     * account is verified and 2 when it is not.
     */
    private UserEntity resolveUserEntity() {
        boolean logined = FeatureRegistry.get(LoginService.class).isLoggedIn();
        UserEntity entity = UserSession.getInstance().getUserEntity();
        loginState = 0;
        if (entity != null && logined) {
            if (FeatureRegistry.get(LoginService.class).isAccountVerified()) {
                loginState = 1;
            } else {
                loginState = 2;
            }
        }
        return entity;
    }

    private void bindUserAvatar(UserEntity user) {
        avatar.bindData(user.getMidAvatar(), user.getVerified());
    }

    /**
     * Verification is carried out by starting the login manager's login flow with this page's
     * referer.
     */
    public void startVerify() {
        FeatureRegistry.get(LoginManager.class).startLogin(getContext(), getReferer());
    }

    /**
     * Binds first and then stores the detail in the session. initViews of a later view creation
     * then shows these counts straight away.
     */
    @Override
    public void onUserDetailLoaded(UserDetailInfo detailInfo) {
        bindUserStats(detailInfo);
        UserSession.getInstance().saveUserDetail(detailInfo);
    }

    /**
     * The shown like count is the sum of the three per-kind like counts. Example: 3, 5 and 2
     * display as "10". It also refreshes the name and avatar and leaves the views untouched when
     * logged out or given null.
     */
    private void bindUserStats(UserEntity entity) {
        if (entity != null && FeatureRegistry.get(LoginService.class).isLoggedIn()) {
            int allLikes = entity.getM_like() + entity.getP_like() + entity.getV_like();
            likeNumText.setText(String.valueOf(allLikes));
            int followings = entity.getFollowing();
            followingNumText.setText(String.valueOf(followings));
            int followers = entity.getFollowers();
            followerNumText.setText(String.valueOf(followers));
            nameText.setText(entity.getNickname());
            bindUserAvatar(entity);
        }
    }

    @Override
    public void onInitView(Bundle savedInstanceState) {
        super.onInitView(savedInstanceState);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        gridRecyclerView.setLayoutManager(gridLayoutManager);
        MeSetAdapter adapter = new MeSetAdapter(getActivity(), createGridItems());
        adapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int position, View view, RecyclerView.ViewHolder holder) {
                // The adapter supplies only the position. The MenuItem at that index in gridItems
                // decides what the click does.
                gridItems.get(position).listener.onItemClick(position, view, holder);
            }
        });
        gridRecyclerView.setAdapter(adapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        listRecyclerView.setLayoutManager(layoutManager);
        listRecyclerView.setHasFixedSize(true);
        // Nested scrolling is turned off because the list sits inside the page's NestedScrollView,
        // which does the scrolling.
        listRecyclerView.setNestedScrollingEnabled(false);
        listAdapter = new MeSetListAdapter(getActivity(), createListItems());
        listAdapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int position, View view, RecyclerView.ViewHolder holder) {
                listItems.get(position).listener.onItemClick(position, view, holder);
            }
        });
        listRecyclerView.setAdapter(listAdapter);
    }

    /**
     * Builds three shortcuts: downloads, favorites and uploads. Each passes -1 as its color, which
     * the grid adapter applies as the cell background.
     */
    public List<MenuItem> createGridItems() {
        gridItems = new ArrayList<>(2);
        gridItems.add(new MenuItem(getString(R.string.downloads), R.drawable.me_btn_download, -1, new ItemClickListener() {
            @Override
            public void onItemClick(int position, View view, RecyclerView.ViewHolder holder) {
                FragmentContainerActivity.start(getActivity(), StatusAndDownloadFragment.newInstance(getReferer(), 1), getContext().getString(R.string.my_files), false);
                EventBuilder.create("download_click").send();
            }
        }));
        gridItems.add(new MenuItem(getString(R.string.favorites), R.drawable.me_btn_favorites, -1, new ItemClickListener() {
            @Override
            public void onItemClick(int position, View view, RecyclerView.ViewHolder holder) {
                ((MainFragment) getParentFragment()).showFragment(CollectFragment.newInstance(getReferer()));
                EventBuilder.create("favorite_click").send();

            }
        }));

        gridItems.add(new MenuItem(getString(R.string.uploads), R.drawable.me_btn_uploads, -1, new ItemClickListener() {
            @Override
            public void onItemClick(int position, View view, RecyclerView.ViewHolder holder) {
                // Reads loginState from the last resolve. A logged-out user gets a toast instead
                // of the uploads page.
                if (loginState == 0) {
                    ToastUtils.show(getContext(), R.string.login_first);
                } else {
                    FragmentContainerActivity.start(getActivity(), MyUploadFragment.newInstance(getReferer()),
                            getResources().getString(R.string.my_uploads));
                }
            }
        }));

        return gridItems;
    }

    /**
     * Builds six entries in this order: stickers, like us, invite friends, help and feedback, rate
     * us, settings. The list adapter animates the entry at index 2, which is invite friends.
     */
    public List<MenuItem> createListItems() {
        listItems = new ArrayList<>(7);
        listItems.add(new MenuItem(getString(R.string.my_stickers), R.drawable.me_icon_stickers, -12817944, new ItemClickListener() {
            @Override
            public void onItemClick(int position, View view, RecyclerView.ViewHolder holder) {
                Intent intent = new Intent(getActivity(), StickerPackListActivity.class);
                startActivity(intent);
                EventBuilder.create("me_click").put("item_name", "stickers").send();
            }
        }));
        listItems.add(new MenuItem(getString(R.string.like_us), R.drawable.icon_list_facebook, -12817944, new ItemClickListener() {
            @Override
            public void onItemClick(int position, View view, RecyclerView.ViewHolder holder) {
                FacebookHelper.openPage(getActivity(), getReferer());
                EventBuilder.create("me_click").put("item_name", "contact").send();
            }
        }));
        listItems.add(new MenuItem(getString(R.string.invite_friends), R.drawable.me_icon_invite, -13714059, new ItemClickListener() {
            @Override
            public void onItemClick(int position, View view, RecyclerView.ViewHolder holder) {
                ContactListView.Factory contactFactory = FeatureRegistry.get(ContactListView.Factory.class);
                // The contact feature is looked up from the registry. The fragment it creates is
                // cast to BaseFragment so the container activity can host it.
                FragmentContainerActivity.start(getActivity(), (BaseFragment) contactFactory.create(getReferer()).getFragment(), null);
                new AnalyticsTracker().reportInviteClick("me", getReferer());
            }
        }));
        listItems.add(new MenuItem(getString(R.string.help_and_feedback), R.drawable.icon_list_help, -1027268, new ItemClickListener() {
            @Override
            public void onItemClick(int position, View view, RecyclerView.ViewHolder holder) {
                FeedBackDialog.newInstance(getReferer()).showDialog(getFragmentManager(), "me");
            }
        }));
        listItems.add(new MenuItem(getString(R.string.rate_us), R.drawable.icon_list_score, -15104, new ItemClickListener() {
            @Override
            public void onItemClick(int position, View view, RecyclerView.ViewHolder holder) {
                GpRatingHelper.showRateDialog(getFragmentManager(), getReferer());
                EventBuilder.create("me_click").put("item_name", "rate").send();
            }
        }));
        listItems.add(new MenuItem(getString(R.string.settings), R.drawable.me_icon_setting, -1277655, new ItemClickListener() {
            @Override
            public void onItemClick(int position, View view, RecyclerView.ViewHolder holder) {
                EventBuilder.create("me_click").put("item_name", "set").send();
                ((MainFragment) getParentFragment()).showFragment(SettingFragment.newInstance(getReferer()));
            }
        }));

        return listItems;
    }

    /**
     * One menu entry: label, icon resource, color and the action run when its row or cell is
     * clicked.
     */
    public class MenuItem {
        public String title;
        public int iconRes;
        public int color;
        public ItemClickListener listener;
        public String subtitle;

        /**
         * Convenience form that passes an empty subtitle.
         */
        public MenuItem(String str, int id, int color, ItemClickListener listener) {
            this(str, id, color, listener, "");
        }

        public MenuItem(String str, int id, int color, ItemClickListener listener,
                        String subtitle) {
            title = str;
            iconRes = id;
            this.listener = listener;
            this.color = color;
            this.subtitle = subtitle;
        }
    }
}
