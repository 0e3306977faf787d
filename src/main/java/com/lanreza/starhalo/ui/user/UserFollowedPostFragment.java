/*
 * Shows the posts of users the current user follows, and falls back to a user list when there are
 * no such posts or nobody is logged in. The presenter made in createDataLoader feeds onPostsLoaded
 * and onUsersLoaded. An empty first page of posts makes it request the first page of users, and
 * showEmptyState swaps which list is visible. The login listener and EventBus registration are
 * added in onViewCreated and removed in onDestroyView, so login changes and upload events only
 * reach a live view. A CloseActivityEvent inserts a local uploading post at the top, which
 * onUploadCompleted later swaps for the finished post.
 */
package com.lanreza.starhalo.ui.user;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixnobex.feature.base.host.LoginService;
import com.ixnobex.feature.base.host.entity.UserBasicInfo;
import com.ixnobex.feature.base.publish.FeatureRegistry;
import com.ixnobex.library.base.presenter.BasePresenter;
import com.ixnobex.library.base.widget.CommonEmptyView;
import com.ixnobex.login.manager.LoginManager;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.db.ContentUpload;
import com.lanreza.starhalo.entity.PostEntity;
import com.lanreza.starhalo.entity.UserDetailInfo;
import com.lanreza.starhalo.entity.VideoEntity;
import com.lanreza.starhalo.events.CloseActivityEvent;
import com.lanreza.starhalo.ui.home.DataCallback;
import com.lanreza.starhalo.ui.home.TabPage;
import com.lanreza.starhalo.ui.home.nearby.PostListType;
import com.lanreza.starhalo.ui.widget.LoadMoreFooter;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserFollowedPostFragment extends BasePostFragment implements TabPage, DataCallback, FollowedPostView {

    protected RecyclerView userRecyclerView;
    private FollowedPostPresenter presenter;
    protected BaseQuickAdapter<UserDetailInfo, BaseViewHolder> userAdapter;
    private TextView recommendView;
    /**
     * Optional. When set, it is told after every refresh result, whether or not that result was
     * empty.
     */
    private RefreshListener refreshListener;

    public static UserFollowedPostFragment newInstance(String referer) {
        final Bundle args = new Bundle();
        setPrePageReferer(args, referer);
        final UserFollowedPostFragment fragment = new UserFollowedPostFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initRecommendUserList(view);

        FeatureRegistry.get(LoginManager.class).addListener(userListener);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        FeatureRegistry.get(LoginManager.class).removeListener(userListener);
        EventBus.getDefault().unregister(this);
    }


    @Override
    public void showLoading() {
        // A logged-out user has no followed posts, so the post load is skipped and the user list
        // is loaded and shown instead.
        if (FeatureRegistry.get(LoginService.class).isLoggedIn()) {
            super.showLoading();
        } else {
            presenter.loadPage(true);
            showEmptyState(false);
        }
    }

    @Override
    public void onPostsLoaded(List<PostEntity> posts, boolean isRefresh, boolean isLoadAll) {
        // Only an empty refresh switches to the user list. An empty load-more page keeps the posts
        // already shown.
        if (isRefresh && (posts == null || posts.size() == 0)) {
            presenter.loadPage(true);
            showEmptyState(false);
        } else {
            showEmptyState(true);
            super.onPostsLoaded(posts, isRefresh, isLoadAll);
        }
        if (isRefresh && refreshListener != null) {
            refreshListener.onRefreshed();
        }
    }

    // Shows the post list, or the recommended users when there are no followed posts.
    private void showEmptyState(boolean hasData) {
        if (hasData) {
            userRecyclerView.setVisibility(View.GONE);
            recommendView.setVisibility(View.GONE);

            recyclerView.setVisibility(View.VISIBLE);
        } else {
            userRecyclerView.setVisibility(View.VISIBLE);
            recommendView.setVisibility(View.VISIBLE);

            recyclerView.setVisibility(View.GONE);
        }
    }

    private void initRecommendUserList(View v) {
        userRecyclerView = v.findViewById(R.id.user_recyclerView);
        recommendView = v.findViewById(R.id.recommend);
        userAdapter = new FollowerAdapter(getReferer());
        userRecyclerView.setAdapter(userAdapter);
        userAdapter.openLoadAnimation(1);
        userAdapter.setNotDoAnimationCount(5);

        // Load-more fires when the list is scrolled to within two items of its end.
        userAdapter.setPreLoadNumber(2);
        userAdapter.setLoadMoreView(new LoadMoreFooter());
        // Stays off until onUsersLoaded enables it, so no second page is requested before the
        // first one has arrived.
        userAdapter.setEnableLoadMore(false);
        userAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                presenter.loadPage(false);
            }
        }, userRecyclerView);
        userRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }


    @Override
    protected BasePresenter createDataLoader() {
        // The fragment is passed twice, once as the view that receives results and once as the
        // data callback.
        presenter = new FollowedPostPresenter(this, this);
        return presenter;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_followed_post, container, false);
    }

    @Override
    protected View getEmptyView() {
        return new CommonEmptyView(getActivity(), R.drawable.img_empty, "");
    }

    @Override
    public void onUsersLoaded(List<UserDetailInfo> posts, boolean isRefresh, boolean isLoadAll) {
        if (isRefresh) {
            if (posts != null && !posts.isEmpty()) {
                // An empty refresh leaves the previous users in place rather than clearing the
                // list.
                userAdapter.setNewData(posts);
            }
        } else if (posts != null && !posts.isEmpty()) {
            userAdapter.addData(posts);
        }
        userAdapter.setEnableLoadMore(true);
        if (isLoadAll) {
            // On a refresh that already holds everything, the true argument hides the end-of-list
            // footer. After a load-more, that footer stays visible.
            userAdapter.loadMoreEnd(isRefresh);
        } else {
            userAdapter.loadMoreComplete();
        }
        swipeRefreshLayout.setRefreshing(false);
        // The empty view is created only once. Later empty results reuse it.
        if (userAdapter.getData().isEmpty() && userAdapter.getEmptyView() == null) {
            userAdapter.setEmptyView(new CommonEmptyView(getActivity(), R.drawable.follow_empty, ""));
        }
    }

    @Override
    public void onUploadCompleted(ContentUpload uploadData, PostEntity newPost) {
        List<PostEntity> posts = adapter.getData();
        if (posts == null || uploadData == null || newPost == null) {
            return;
        }

        // The placeholder is matched by equal ContentUpload. Only the first match is replaced, in
        // place, so list positions do not shift.
        for(int i = 0; i < posts.size(); i++) {
            PostEntity post = posts.get(i);
            if (post != null && post.getUploadData() != null
                    && uploadData.equals(post.getUploadData().getContentUpload())) {
                adapter.setData(i, newPost);
                break;
            }
        }
    }

    @Override
    protected int initRefresh() {
        return PostListType.FOLLOWED_POSTS;
    }

    @Override
    public String getPageTag() {
        return "fpost";
    }

    /**
     * Login and logout both reload through showLoading, which picks posts or users from the new
     * login state.
     */
    LoginManager.LoginListener userListener = new LoginManager.LoginListener() {
        @Override
        public void onLogin(UserBasicInfo userInfo) {
            showLoading();
        }

        @Override
        public void onLogout() {
            showLoading();
        }

        @Override
        public void onUserInfoUpdated(UserBasicInfo userInfo) {

        }
    };

    /**
     * Delivered on the main thread because it changes the adapter and scrolls the list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CloseActivityEvent event) {
        if (event != null && event.uploadData != null) {
            PostEntity post = PostEntity.createLocalUploadingPost(
                    new VideoEntity(event.uploadData)
            );
            // The placeholder is added before the presenter starts tracking the upload, so
            // onUploadCompleted can find it when the upload finishes.
            adapter.addData(0, post);

            presenter.onUploadStarted(event.uploadData);

            recyclerView.scrollToPosition(0);
        }
    }

    public void setRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public interface RefreshListener {
        void onRefreshed();
    }
}
