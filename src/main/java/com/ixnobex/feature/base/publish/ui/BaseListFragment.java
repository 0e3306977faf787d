/*
 * Base screen for a paged list. It inflates a layout holding a SwipeRefreshLayout around a
 * RecyclerView, wires in an adapter made by the subclass, and turns refresh and load-more gestures
 * into calls on the LoadingView that createPresenter returns. Results come back through showList,
 * showListPage and showError, which update the adapter, stop the spinner and, when
 * isTrackingRefresh is on, report how long the request took. Subclasses supply the adapter,
 * presenter and data setup, and tune behaviour through the protected hooks.
 */
package com.ixnobex.feature.base.publish.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.loadmore.LoadMoreView;
import com.chad.library.adapter.base.loadmore.SimpleLoadMoreView;
import com.ixnobex.feature.base.publish.EventLogger;
import com.ixnobex.library.base.R;
import com.ixnobex.library.base.util.ToastUtils;
import com.ixnobex.library.base.view.ListDataView;
import com.ixnobex.library.base.view.LoadingView;

import java.util.List;

public abstract class BaseListFragment<T> extends PageTrackFragment implements ListDataView<T> {
  protected RecyclerView recyclerView;
  protected SwipeRefreshLayout refreshLayout;
  protected RecyclerView.LayoutManager layoutManager;
  protected BaseQuickAdapter<T, BaseViewHolder> adapter;
  private LoadingView presenter;

  /**
   * Start of the pending tracked request in ms, or 0 when none is pending; reportListRefresh sets
   * it back to 0 so each request is reported at most once.
   */
  private long refreshStartTime;
  /**
   * up_refresh for a full reload or down_refresh for a next-page load; sent as action_type.
   */
  private String refreshAction = "up_refresh";

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.base_fragment_base_list, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // initViews sets refreshLayout and adapter before createPresenter runs; until this line
    // presenter is null, and the null checks in startRefresh and loadMore skip it.
    initData(savedInstanceState);
    initViews(view);
    presenter = createPresenter();
  }

  @Override
  public void onLazyInitView(Bundle savedInstanceState) {
    super.onLazyInitView(savedInstanceState);
    // Loading starts here rather than in onViewCreated, once the views and presenter exist.
    if (isAutoRefresh()) {
      startRefresh();
    }
  }

  protected void startRefresh() {
    // The placeholder is only installed while the list is empty, so a reload keeps the current
    // rows on screen.
    if (adapter != null && adapter.getData().isEmpty()) {
      View placeholderView = getPlaceholderView();
      if (placeholderView != null) {
        adapter.setEmptyView(placeholderView);
      }
    }
    if (refreshLayout != null) {
      refreshLayout.setRefreshing(true);
    }
    if (presenter != null) {
      // startRefresh passes true here and loadMore passes false; that flag is the only difference
      // between the two presenter calls.
      presenter.setLoading(true);
    }

    // The timer is only armed when tracking is on; otherwise refreshStartTime stays 0 and
    // reportListRefresh sends nothing.
    if (isTrackingRefresh()) {
      refreshAction = "up_refresh";
      refreshStartTime = System.currentTimeMillis();
    }
  }

  /**
   * Called from the adapter's load-more listener; the action and start time are set before the
   * presenter call, so the report covers the whole wait.
   */
  protected void loadMore() {
    if (isTrackingRefresh()) {
      refreshStartTime = System.currentTimeMillis();
      refreshAction = "down_refresh";
    }
    if (presenter != null) {
      presenter.setLoading(false);
    }
  }

  protected void initViews(View rootView) {
    refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeLayout);
    recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
    // The layout from onCreateView must contain swipeLayout and recyclerView, since both are used
    // right away here and in setupAdapter and setupRefreshLayout.
    refreshLayout.setProgressBackgroundColorSchemeResource(R.color.base_bg_swipe_progress);
    setupAdapter();
    setupRefreshLayout();
  }

  protected void setupAdapter() {
    adapter = createAdapter();
    adapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
    // The first 5 items skip the fade-in, and with a preload count of 2 the next page is requested
    // while two rows are still left.
    adapter.setNotDoAnimationCount(5);
    adapter.setPreLoadNumber(2);
    if (isLoadMoreEnabled()) {
      adapter.setLoadMoreView(createLoadMoreView());
      // Load-more starts disabled even when it is supported; showListPage turns it on only after a
      // page arrives, so loadMore cannot fire before the first result.
      adapter.setEnableLoadMore(false);
      adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
        @Override
        public void onLoadMoreRequested() {
          loadMore();
        }
      }, recyclerView);

    } else {
      adapter.setEnableLoadMore(false);
    }
    layoutManager = createLayoutManager();
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setAdapter(adapter);
    // Scrolling back up shows the page's bottom bar, scrolling down hides it.
    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrolled(RecyclerView view, int dx, int dy) {
        if (dy < 0) {
          showBottomBar();
        } else if (dy > 0) {
          hideBottomBar();
        }
      }
    });
  }

  /** Called when a page or an error has been shown. */
  public void onLoadEnd() {
  }

  /** Called by the pull-to-refresh gesture before the refresh starts. */
  public void onPullToRefresh() {
  }

  /**
   * Empty hooks for subclasses that have a bottom bar; the scroll listener calls them on every
   * scroll step, so overrides should be cheap and safe to repeat.
   */
  public void showBottomBar() {
  }

  public void hideBottomBar() {
  }

  private void setupRefreshLayout() {
    refreshLayout.setColorSchemeResources(R.color.base_color_accent);
    // When refresh is off, the layout is disabled and the swipe gesture does nothing.
    if (isRefreshEnabled()) {
      refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
          onPullToRefresh();
          startRefresh();
        }
      });
    } else {
      refreshLayout.setEnabled(false);
    }
  }

  /**
   * The spinner is hidden 400 ms later rather than at once, so it stays briefly on screen even
   * after a very fast response.
   */
  private void hideRefreshDelayed() {
    refreshLayout.postDelayed(new Runnable() {
      @Override
      public void run() {
        refreshLayout.setRefreshing(false);
      }
    }, 400);
  }

  @Override
  public void showList(List<T> data) {
    if (data != null) {
      adapter.setNewData(data);
      adapter.setEnableLoadMore(false);
    }
  }

  @Override
  public void showListPage(List<T> data, boolean fresh, boolean isLastPage) {
    // The result can arrive after onDestroyView; in that case the adapter and refresh layout are
    // left alone.
    if (isDestroyed2()) {
      return;
    }

    // A fresh page replaces the data, even when it is null or empty; a later page is appended only
    // if it has items.
    if (fresh) {
      adapter.setNewData(data);
    } else if (data != null && !data.isEmpty()) {
      adapter.addData(data);
    }
    View emptyView = getEmptyView();
    if (emptyView != null) {
      adapter.setEmptyView(emptyView);
    }

    if (isLoadMoreEnabled()) {
      adapter.setEnableLoadMore(true);
      if (isLastPage) {
        // The argument is the gone flag, so a true isLoadMoreEndVisible shows the end-of-list
        // footer and false hides it.
        adapter.loadMoreEnd(!isLoadMoreEndVisible());
      } else {
        adapter.loadMoreComplete();
      }
    }
    hideRefreshDelayed();

    // for analytics
    reportListRefresh("succ", data == null ? 0 : data.size());
    onLoadEnd();
  }

  @Override
  public void showError(String error) {
    if (isDestroyed2()) {
      return;
    }

    // The load-more footer is put into its failed state even when the error came from a full
    // refresh.
    adapter.loadMoreFail();
    hideRefreshDelayed();

    StateView errorView = getErrorView();
    // The error view only replaces the list while nothing is shown; with rows present, the message
    // goes to a toast, using load_failed when the text is empty.
    if (errorView != null && adapter.getData().isEmpty()) {
      errorView.bindClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // Tapping retry hides the error view and reruns startRefresh, which may install the
          // placeholder as the empty view.
          errorView.getView().setVisibility(View.GONE);
          startRefresh();
        }
      });
      errorView.getView().setVisibility(View.VISIBLE);
      if (error != null) {
        errorView.setText(error);
      }
      adapter.setEmptyView(errorView.getView());
    } else if (TextUtils.isEmpty(error)) {
      ToastUtils.showLongAsync(R.string.load_failed);
    } else {
      ToastUtils.showLongAsync(error);
    }

    // showLoading is only requested while the list is empty and canRetry() returns true, which
    // needs an override.
    if (presenter != null && adapter.getData().isEmpty() && canRetry()) {
      presenter.showLoading();
    }

    reportListRefresh("fail", 0);
    onLoadEnd();
  }

  /**
   * Sends one list_refresh event per armed request; e.g. armed at 10000 ms and answered at 10350
   * ms gives wait_time 350, and the reset to 0 keeps a later callback from reporting it again.
   */
  private void reportListRefresh(String result, int num) {
    if (isTrackingRefresh() && refreshStartTime > 0) {
      long duration = System.currentTimeMillis() - refreshStartTime;
      EventLogger.event("list_refresh")
          .put("action_type", refreshAction)
          .put("referer", getReferer())
          .put("item_type", result)
          .put("wait_time", String.valueOf(duration))
          .put("total_num", String.valueOf(num))
          .send();
      refreshStartTime = 0;
    }
  }

  /**
   * These hooks return null by default, so no empty, error or placeholder view is installed.
   */
  protected View getEmptyView() {
    return null;
  }

  protected StateView getErrorView() {
    return null;
  }

  protected View getPlaceholderView() {
    return null;
  }

  protected LoadMoreView createLoadMoreView() {
    return new SimpleLoadMoreView();
  }

  protected RecyclerView.LayoutManager createLayoutManager() {
    return new LinearLayoutManager(getActivity());
  }

  protected boolean canRetry() {
    return false;
  }

  protected boolean isAutoRefresh() {
    return true;
  }

  protected boolean isRefreshEnabled() {
    return true;
  }

  protected boolean isLoadMoreEnabled() {
    return true;
  }

  protected boolean isLoadMoreEndVisible() {
    return true;
  }

  protected boolean isTrackingRefresh() {
    return false;
  }

  protected abstract LoadingView createPresenter();

  protected abstract BaseQuickAdapter<T, BaseViewHolder> createAdapter();

  protected abstract void initData(Bundle savedInstanceState);

}
