/*
 * Shows a paged list of UserDetailInfo rows with pull-to-refresh and load-more, driven by a
 * FollowerPresenter through ListContract.View. newInstance stores a follower flag and an author
 * id, and initPresenter reads them to configure the presenter. The first load waits for
 * onLazyLoad; later loads come from the swipe gesture or the load-more footer, and both paths end
 * in onDataLoaded or onLoadFailed. A FollowChangedEvent from the EventBus updates matching rows in
 * place without reloading.
 */
package com.lanreza.starhalo.ui.user;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ixnobex.feature.base.publish.ui.BaseFragment;
import com.ixnobex.library.base.contract.ListContract;
import com.ixnobex.library.base.utils.NumberUtil;
import com.ixnobex.library.base.utils.ToastUtils;
import com.ixnobex.library.base.widget.CommonEmptyView;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.entity.UserDetailInfo;
import com.lanreza.starhalo.events.FollowChangedEvent;
import com.lanreza.starhalo.ui.widget.LoadMoreFooter;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FollowerFragment extends BaseFragment implements ListContract.View<UserDetailInfo> {

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private FollowerAdapter adapter;
    private ListContract.Presenter presenter;

    /**
     * Passed to the presenter, and also chooses the page tag: "fan" when true, "flw" otherwise.
     */
    private boolean isFollower;
    private String authorId;


    public static FollowerFragment newInstance(boolean isFollower, String authorId, String referer) {

        Bundle args = new Bundle();
        args.putBoolean("isFollower", isFollower);
        args.putString("authorId", authorId);
        setPrePageReferer(args, referer);
        FollowerFragment fragment = new FollowerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_follower, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EventBus.getDefault().register(this);

        // initViews must run first because initAdapter attaches the adapter and the load-more
        // listener to recyclerView, and initRefresh configures swipeRefreshLayout.
        initViews(view);
        initPresenter();
        initAdapter();
        initRefresh();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onLazyLoad(Bundle savedInstanceState) {
        super.onLazyLoad(savedInstanceState);
        // setRefreshing does not call the refresh listener, so the first page is requested
        // directly here.
        swipeRefreshLayout.setRefreshing(true);
        presenter.loadData(true);
    }

    private void initPresenter() {
        // getArguments is dereferenced without a check, so the fragment must be created through
        // newInstance.
        isFollower = getArguments().getBoolean("isFollower");
        authorId = getArguments().getString("authorId");
        presenter = new FollowerPresenter(this, isFollower, authorId);
    }

    private void initViews(View view) {
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
    }

    private void initAdapter() {
        adapter = new FollowerAdapter(getReferer());
        adapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        adapter.setNotDoAnimationCount(5);
        adapter.setPreLoadNumber(2);
        adapter.setLoadMoreView(new LoadMoreFooter());
        // Paging stays off until the first onDataLoaded, so an empty list cannot request a page
        // first.
        adapter.setEnableLoadMore(false);
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                presenter.loadData(false);
            }
        }, recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
    }

    private void initRefresh() {
        swipeRefreshLayout.setColorSchemeResources(R.color.base_color_accent);
        swipeRefreshLayout.setOnRefreshListener(this::refreshData);
    }

    private void refreshData() {
        presenter.loadData(true);
    }

    @Override
    public void onDataLoaded(List<UserDetailInfo> datas, boolean refresh, boolean isLast) {
        if (refresh) {
            // A refresh with a null or empty list keeps the old rows instead of clearing them.
            if (datas != null && !datas.isEmpty()) {
                adapter.setNewData(datas);
            }
        } else {
            if (datas != null && !datas.isEmpty()) {
                adapter.addData(datas);
            }
        }
        adapter.setEnableLoadMore(true);
        if (isLast) {
            // Passing refresh hides the end footer when the last page came from a refresh; after a
            // paged load it stays visible.
            adapter.loadMoreEnd(refresh);
        } else {
            adapter.loadMoreComplete();
        }

        stopRefreshing();
        // The getEmptyView check means the empty view is built only once for this adapter.
        if (adapter.getData().isEmpty() && adapter.getEmptyView() == null) {
            adapter.setEmptyView(new CommonEmptyView(getActivity(), R.drawable.follow_empty, ""));
        }
    }

    private void stopRefreshing() {
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onLoadFailed(String errorMsg) {
        // The load-more footer is marked failed so that paging can be retried, and the spinner is
        // stopped in either case.
        adapter.loadMoreFail();
        stopRefreshing();
        if (TextUtils.isEmpty(errorMsg)) {
            ToastUtils.showShort(R.string.load_failed);
        } else {
            ToastUtils.showShort(errorMsg);
        }
    }

    @Override
    public String getPageTag() {
        return isFollower ? "fan" : "flw";
    }

    @Override
    public void onCacheLoaded(List<UserDetailInfo> data) {

    }

    @Override
    public String getReferer() {
        return super.getReferer();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FollowChangedEvent event) {
        if (adapter != null && !isDetached()) {
            List<UserDetailInfo> data = adapter.getData();
            for (int i = 0; i < data.size(); i++) {
                UserDetailInfo videoEntity = data.get(i);
                // The loop does not break, so every row with that uid is updated.
                if (NumberUtil.isEqual(videoEntity.getUid(), event.uid)) {
                    videoEntity.setIs_following(event.isFollowing);
                    videoEntity.setFollowers(event.followers);
                    // The data index is shifted by the header count to get the adapter position;
                    // with one header, index 2 becomes position 3.
                    adapter.notifyItemChanged(adapter.getHeaderLayoutCount() + i);
                }
            }
        }
    }
}
