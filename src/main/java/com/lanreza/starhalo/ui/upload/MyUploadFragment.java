/*
 * Shows a paged list of VideoEntity items in a RecyclerView with pull-to-refresh and load-more,
 * driven by MyUploadPresenter, which answers through showList, showListPage and showError.
 * onViewCreated creates the presenter, which asks for the first page at once, then builds the
 * adapter and turns on the refresh spinner. The emptyShown flag is shared by showListPage,
 * showError and an adapter observer, so the empty state is reported at most once for each view.
 * When a load fails while the list is empty, the presenter is asked for cached data, which comes
 * back through showList. A CloseActivityEvent on the EventBus finishes the host activity.
 */
package com.lanreza.starhalo.ui.upload;

import android.os.Bundle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ixnobex.feature.base.publish.ui.PageTrackFragment;
import com.ixnobex.library.base.util.ToastUtils;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.events.CloseActivityEvent;
import com.lanreza.starhalo.entity.VideoEntity;
import com.lanreza.starhalo.ui.home.AnalyticsTracker;
import com.lanreza.starhalo.ui.widget.LoadMoreFooter;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyUploadFragment extends PageTrackFragment implements VideoContract.VideoCallback {

    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private MyUploadPresenter presenter;

    private MyUploadAdapter adapter;
    /**
     * Set once the empty view or a page-state report has happened and never cleared, so a later
     * empty result in the same view reports nothing more.
     */
    private boolean emptyShown;

    /**
     * The referer is stored in the arguments bundle so that getReferer can read it later for the
     * adapter and the analytics calls.
     */
    public static MyUploadFragment newInstance(String referer) {

        Bundle args = new Bundle();
        setPrePageReferer(args, referer);

        MyUploadFragment fragment = new MyUploadFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_myupload, container, false);
        // Registered here and unregistered in onDestroyView, so the subscription lasts only as
        // long as the view.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.recyclerView);
        swipeRefreshLayout = view.findViewById(R.id.swipeLayout);

        // initPresenter starts the first load, and initRefresh then shows the spinner so the user
        // sees that load in progress.
        initPresenter();
        initAdapter();
        initRefresh();

        new AnalyticsTracker().reportPageShow(getReferer());
    }

    private void initRefresh() {
        swipeRefreshLayout.setColorSchemeResources(R.color.base_color_accent);
        swipeRefreshLayout.setOnRefreshListener(this::refreshData);
        // setRefreshing does not call the refresh listener, so this only shows the spinner;
        // finishRefreshDelayed hides it again after a result or an error.
        swipeRefreshLayout.setRefreshing(true);
    }

    private void refreshData() {
        presenter.loadData(true);
    }

    private void initAdapter() {
        adapter = new MyUploadAdapter(getReferer(), this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        adapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        // The first five items appear without the fade-in animation.
        adapter.setNotDoAnimationCount(5);
        // Load-more fires when the list is scrolled to within two items of its end.
        adapter.setPreLoadNumber(2);
        adapter.setLoadMoreView(new LoadMoreFooter());
        // Paging stays off until showListPage first runs, so an empty list cannot request a page
        // before the first result arrives.
        adapter.setEnableLoadMore(false);
        adapter.setOnLoadMoreListener(this::loadMore, recyclerView);

        // Handles removals made through the adapter: once the last item is gone, the empty view is
        // shown, just as it would be after an empty page.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                if (adapter.getData().isEmpty() && !emptyShown) {
                    adapter.setEmptyView(R.layout.comment_view_empty_1, recyclerView);
                    new AnalyticsTracker().reportPageState("empty", getReferer());
                    emptyShown = true;
                }
            }
        });
    }

    private void loadMore() {
        presenter.loadData(false);
    }

    private void initPresenter() {
        presenter = new MyUploadPresenter(this);
        presenter.loadData(true);
    }

    /**
     * Hides the spinner 400 ms after the result arrives instead of at once.
     */
    private void finishRefreshDelayed() {
        swipeRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(false);
            }
        }, 400);
    }

    @Override
    public String getReferrerSuffix() {
        return "myu";
    }

    @Override
    public void showList(List<VideoEntity> videoEntities) {
        // Receives the cached result; only a non-empty list replaces the rows, and paging is then
        // ended with its footer hidden, so cached content never requests more pages.
        if (videoEntities != null && !videoEntities.isEmpty()) {
            adapter.setNewData(videoEntities);
            adapter.loadMoreEnd(true);
        }
    }

    @Override
    public void showListPage(List<VideoEntity> videoEntities, boolean refresh, boolean last) {
        // A refresh replaces every row, so a null or empty first page clears the list; a later
        // page only appends a non-empty list.
        if (refresh) {
            adapter.setNewData(videoEntities);
        } else if (videoEntities != null && !videoEntities.isEmpty()) {
            adapter.addData(videoEntities);
        }

        adapter.setEnableLoadMore(true);
        // loadMoreEnd(true) ends paging with the footer hidden, while loadMoreComplete allows
        // another page request.
        if (last) {
            adapter.loadMoreEnd(true);
        } else {
            adapter.loadMoreComplete();
        }
        finishRefreshDelayed();
        if (adapter.getData().isEmpty() && !emptyShown) {
            adapter.setEmptyView(R.layout.comment_view_empty_1, recyclerView);
            new AnalyticsTracker().reportPageState("empty", getReferer());
            emptyShown = true;
        }
    }

    @Override
    public void showError(String msg) {
        adapter.loadMoreFail();
        finishRefreshDelayed();
        if (TextUtils.isEmpty(msg)) {
            ToastUtils.showShortAsync(R.string.load_failed);
        } else {
            ToastUtils.showShortAsync(msg);
        }
        // This shares the emptyShown flag with showListPage, so only the first of "blank" or
        // "empty" is ever reported.
        if (adapter.getData().isEmpty() && !emptyShown) {
            new AnalyticsTracker().reportPageState("blank", getReferer());
            emptyShown = true;
        }
        // Unlike the report above, this runs on every failure that leaves the list empty, whether
        // or not emptyShown is set.
        if (adapter.getData().isEmpty()) {
            presenter.loadCache();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CloseActivityEvent event) {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }
}
