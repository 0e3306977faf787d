/*
 * Base list fragment for PostEntity items, shown through PostAdapter with video autoplay and
 * exposure statistics. Three scroll listeners share one LinearLayoutManager: ScrollVideoController
 * picks the video to play, and two record helpers pass visible position ranges to recordRange,
 * which adds the items to one of two sets. Both sets go to AnalyticsTracker after every data load
 * and whenever the page is hidden. Playback follows the page state: it resumes on show, pauses on
 * hide, stops on a refresh request and is released when the view is destroyed. Subclasses can
 * choose the row style by overriding initRefresh.
 */
package com.lanreza.starhalo.ui.user;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixnobex.feature.base.publish.ui.BaseListFragment;
import com.ixnobex.library.base.eventbus.LiveEventBus;
import com.ixnobex.library.base.utils.NumberUtil;
import com.ixnobex.library.base.widget.CommonEmptyView;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.entity.BaseContentEntity;
import com.lanreza.starhalo.entity.PostEntity;
import com.lanreza.starhalo.ui.home.AnalyticsTracker;
import com.lanreza.starhalo.ui.home.DataCallback;
import com.lanreza.starhalo.ui.home.ScrollVideoController;
import com.lanreza.starhalo.ui.home.nearby.PostAdapter;
import com.lanreza.starhalo.ui.home.nearby.PostStyle;
import com.lanreza.starhalo.ui.image.GridScrollShowRecordHelper;
import com.lanreza.starhalo.ui.image.GridScrollShowRecordHelperV2;

import java.util.HashSet;
import java.util.List;

public abstract class BasePostFragment extends BaseListFragment<PostEntity> implements DataCallback, PostActionHelper.Callback {

    private GridScrollShowRecordHelper scrollRecordHelper;
    /**
     * Items seen by the first and the second record helper; as sets, an item that scrolls into
     * view twice is stored once.
     */
    HashSet<BaseContentEntity> recordedItems = new HashSet<>();
    HashSet<BaseContentEntity> recordedItemsV2 = new HashSet<>();
    private GridScrollShowRecordHelperV2 scrollRecordHelperV2;

    private PostAdapter adapter;
    private AnalyticsTracker statsReporter;
    private ScrollVideoController scrollVideoController;

    @Override
    protected void initData(Bundle savedInstanceState) {
        statsReporter = new AnalyticsTracker();
        // Removes the first post whose item id matches the deleted one. The observer is bound to
        // the view's lifecycle, and before createAdapter runs there is nothing to remove.
        LiveEventBus.get().with("DeletePostEvent", BaseContentEntity.class).observe(getViewLifecycleOwner(), (videoEntity) -> {
            if (adapter == null) {
                return;
            }
            for (int i = 0; i < adapter.getData().size(); i++) {
                if (NumberUtil.isEqual(adapter.getData().get(i).getItem_id(), videoEntity.getItem_id())) {
                    adapter.remove(i);
                    break;
                }
            }
        });

    }

    @Override
    protected BaseQuickAdapter<PostEntity, BaseViewHolder> createAdapter() {
        // The adapter is built only once and then reused; initRefresh supplies its style,
        // PostStyle.USER_POST by default.
        if (adapter == null) {
            adapter = new PostAdapter(getReferer(), getActivity(), this, initRefresh());
        }

        return adapter;
    }

    protected int initRefresh() {
        return PostStyle.USER_POST;
    }

    @Override
    protected View getEmptyView() {
        return new CommonEmptyView(getActivity(), R.drawable.img_empty, getString(R.string.empty));
    }

    @Override
    public void onPageShow() {
        super.onPageShow();
        // adapter is used without a null check, so createAdapter must have run before the page is
        // shown.
        adapter.resumeVideo();
    }

    @Override
    public void onLazyLoad(Bundle savedInstanceState) {
        super.onLazyLoad(savedInstanceState);
    }

    @Override
    protected void initAdapter() {
        super.initAdapter();
        // The cast needs the base class's layoutManager to be a LinearLayoutManager; any other
        // kind throws ClassCastException.
        LinearLayoutManager layoutManager = (LinearLayoutManager) this.layoutManager;
        // The listeners are kept in fields so that onDataLoaded can reset the record helpers and
        // recheck playback after a refresh.
        recyclerView.addOnScrollListener(scrollVideoController = new ScrollVideoController(adapter, layoutManager, false));
        recyclerView.addOnScrollListener(scrollRecordHelper = new GridScrollShowRecordHelper(this::recordVisibleRange, layoutManager));
        recyclerView.addOnScrollListener(scrollRecordHelperV2 = new GridScrollShowRecordHelperV2(this::recordVisibleRangeV2, layoutManager));
    }

    private void recordVisibleRange(int startPosition, int endPosition) {
        recordRange(startPosition, endPosition, false);
    }

    private void recordVisibleRangeV2(int startPosition, int endPosition) {
        recordRange(startPosition, endPosition, true);
    }

    @Override

    public void onDataLoaded(List<PostEntity> list, boolean refresh, boolean isLast) {
        super.onDataLoaded(list, refresh, isLast);
        if (refresh) {
            // Only while the page is visible, the helpers are reset so that visible rows are
            // recorded again, and the playing video is chosen again.
            if (isPageShowing()) {
                scrollRecordHelper.reset();
                scrollRecordHelperV2.reset();
                scrollVideoController.checkPlay(recyclerView);
            }
        }
        // Both sets are reported after every load, paged or refreshed, as well as on page hide.
        statsReporter.reportShown(recordedItems, this);
        statsReporter.reportShownV2(recordedItemsV2, this);
    }

    @Override
    public void onPageHide() {
        super.onPageHide();
        statsReporter.reportShown(recordedItems, this);
        statsReporter.reportShownV2(recordedItemsV2, this);
        adapter.pauseVideo();
    }

    /**
     * Orders and clamps the range before recording: with five items, a call with (7, -1) is
     * swapped to (-1, 7), the start is raised to 0 and the end lowered to 4, so items 0 to 4 are
     * recorded. An empty list returns before the end is clamped.
     */
    private void recordRange(int startPosition, int endPosition, boolean isNew) {
        if (startPosition > endPosition) {
            int temp = endPosition;
            endPosition = startPosition;
            startPosition = temp;
        }

        if (startPosition < 0) {
            startPosition = 0;
        }

        if (adapter.getData().isEmpty()) {
            return;
        }

        if (endPosition >= adapter.getData().size()) {
            endPosition = adapter.getData().size() - 1;
        }

        for (int i = startPosition; i <= endPosition; i++) {
            PostEntity item = adapter.getItem(i);
            // getItem can return null, and those positions are skipped.
            if (item != null) {
                if (isNew) {
                    recordedItemsV2.add(item);
                } else {
                    recordedItems.add(item);
                }
            }
        }
    }

    @Override
    protected void onRefreshRequested() {
        super.onRefreshRequested();
        // The current video stops before the refresh replaces the rows.
        adapter.stopVideo();
    }

    @Override
    public void onDestroyView() {
        // The check covers a view destroyed before createAdapter ever ran.
        if (adapter != null) {
            adapter.releaseVideo();
        }
        super.onDestroyView();
    }

    @Override
    public String getStatsReferer() {
        return getReferer();
    }

    @Override
    public String getStatsPage() {
        // The page, source and page tag all report the same "upost" value.
        return "upost";
    }

    @Override
    public String getStatsSource() {
        return "upost";
    }

    @Override
    public String getPageTag() {
        return "upost";
    }
}
