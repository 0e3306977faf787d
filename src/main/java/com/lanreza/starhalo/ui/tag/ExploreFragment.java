/*
 * Shows explore tag rows in a pull-to-refresh list with load-more paging, driven by an
 * ExplorePresenter through the ExploreContract.View callbacks. On the first lazy init it turns on
 * the spinner, asks for cached rows and then for fresh ones. showCache fills the list with paging
 * off. showData replaces or appends rows and turns paging on, and showError marks the page load as
 * failed. A scroll listener reports the range of visible positions, and those rows are collected
 * in a set. The set is sent to the exposure logger and emptied after every showData and when the
 * view is destroyed.
 */
package com.lanreza.starhalo.ui.tag;

import android.os.Bundle;
import androidx.annotation.Nullable;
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
import com.lanreza.starhalo.entity.ExploreTagEntity;
import com.lanreza.starhalo.ui.home.ExposureLogger;
import com.lanreza.starhalo.ui.image.GridScrollShowRecordHelperV2;
import com.lanreza.starhalo.ui.widget.CustomLoadMoreView;

import java.util.HashSet;
import java.util.List;

public class ExploreFragment extends PageTrackFragment implements ExploreContract.View {

    private ExploreAdapter adapter;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;

    private ExploreContract.Presenter presenter;

    private GridScrollShowRecordHelperV2 scrollRecorder;
    private ExposureLogger exposureLogger;

    /**
     * Filled by recordExposure while the user scrolls, and emptied after each showData and in
     * onDestroyView once its contents have been logged.
     */
    private HashSet<ExploreTagEntity> shownTags = new HashSet<>();

    protected boolean isSpecialMode() {
        return false;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_explore, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = view.findViewById(R.id.recyclerView);
        refreshLayout = view.findViewById(R.id.swipeLayout);
        // The order matters: initAdapter needs recyclerView, and it sets the layout manager that
        // the scroll recorder reads. The presenter is used only from later callbacks and from
        // onLazyInitView, which runs after this.
        initAdapter();
        initRefreshLayout();
        initPresenter();
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // The spinner is on before either request. The cached rows can show first, and the fresh
        // result from loadData(true) then replaces them and hides the spinner.
        refreshLayout.setRefreshing(true);
        presenter.loadCache();
        presenter.loadData(true);
    }

    private void initPresenter() {
        presenter = new ExplorePresenter(this);
        exposureLogger = new ExposureLogger();
    }

    private void initAdapter() {
        adapter = new ExploreAdapter(getReferer());
        adapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        // The first 5 items skip the fade-in. Paging is asked for when 2 items remain before the
        // end of the list.
        adapter.setNotDoAnimationCount(5);
        adapter.setPreLoadNumber(2);
        adapter.setLoadMoreView(new CustomLoadMoreView());

        // Paging stays off until the first showData, so an empty list or cached rows cannot
        // trigger a next-page request.
        adapter.setEnableLoadMore(false);
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // false asks for the next page. true is kept for refreshes, which replace the
                // list.
                presenter.loadData(false);
            }
        }, recyclerView);
        // The layout manager must be set before the recorder below is built, because the recorder
        // is given recyclerView.getLayoutManager().
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        // collects the tags scrolled into view for exposure logging
        scrollRecorder = new GridScrollShowRecordHelperV2(new GridScrollShowRecordHelperV2.RecordListener() {
            @Override
            public void onRecord(int min, int max) {
                recordExposure(min, max);
            }
        }, recyclerView.getLayoutManager());

        recyclerView.addOnScrollListener(scrollRecorder);
    }

    private void recordExposure(int min, int max) {

        // The recorder can report the range in either order. A range that runs past the data,
        // such as onto the load-more footer, is clamped to the last item. The set collapses
        // repeats by the entity's equals and hashCode.
        if (min > max) {
            // Example: a report of min 7 and max 3 is swapped to 3 to 7. With 5 rows loaded, max
            // is then clamped to 4, so rows 3 and 4 are recorded.
            int rec = max;
            max = min;
            min = rec;
        }
        if (max >= adapter.getData().size()) {
            // With no rows loaded, max becomes -1. The min > max check below then returns without
            // recording anything.
            max = adapter.getData().size() - 1;
        }
        if (min < 0 || min > max) {
            return;
        }
        for (int i = min; i <= max; i++) {
            ExploreTagEntity item = adapter.getItem(i);
            if (item != null) {
                shownTags.add(item);
            }
        }

    }

    private void initRefreshLayout() {
        refreshLayout.setColorSchemeResources(R.color.base_color_accent);
        // A pull asks for page one again; showData replaces the rows and hides the spinner.
        refreshLayout.setOnRefreshListener(() -> reloadData());
    }

    private void reloadData() {
        presenter.loadData(true);
    }

    private void hideRefreshing() {
        // The spinner is hidden 400ms later, not at once.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
            }
        }, 400);
    }

    @Override
    public void showCache(List<ExploreTagEntity> tags) {
        // A null cache leaves the list as it is. Paging stays off after the cache is shown and is
        // only turned on by showData.
        if (tags != null) {
            adapter.setNewData(tags);
            adapter.setEnableLoadMore(false);
        }
    }

    @Override
    public void showData(List<ExploreTagEntity> tags, boolean refresh, boolean isEnd) {
        if (refresh) {
            // A refresh that returns null or no rows keeps the rows already shown, such as the
            // cached ones.
            if (tags != null && !tags.isEmpty()) {
                adapter.setNewData(tags);
            }
        } else {
            if (tags != null && !tags.isEmpty()) {
                adapter.addData(tags);
            }
        }

        // Paging is turned on after any result. isEnd then either closes paging with the end
        // footer or marks this page done so the next one can be requested.
        adapter.setEnableLoadMore(true);
        if (isEnd) {
            adapter.loadMoreEnd(refresh);
        } else {
            adapter.loadMoreComplete();
        }

        hideRefreshing();
        if (refresh) {
            // A refresh has replaced the whole list, so the recorder's state from the previous
            // list is reset.
            scrollRecorder.reset();
        }

        // shownTags is cleared after each call, so each call passes only the tags seen since the
        // previous one.
        exposureLogger.logTagExposure(new HashSet<>(shownTags), getReferer(), presenter.getSource());
        shownTags.clear();
    }

    @Override
    public void showError(String error) {
        // A failure also turns the spinner off. An empty or null message falls back to the generic
        // load-failed text.
        adapter.loadMoreFail();
        hideRefreshing();
        if (TextUtils.isEmpty(error)) {
            ToastUtils.showShortAsync(R.string.load_failed);
        } else {
            ToastUtils.showShortAsync(error);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Rows seen since the last showData are logged here so they are not lost. A copy is
        // passed, so the clear below cannot empty what the logger received.
        exposureLogger.logTagExposure(new HashSet<>(shownTags), getReferer(), presenter.getSource());
        shownTags.clear();
    }
}
