/*
 * Base list screen for a user's posts, built on BaseListFragment with a PostAdapter that is
 * created once and then reused. Two event sources keep the list current: deleted posts arrive
 * through LiveEventBus, tied to the view lifecycle, and follow changes arrive through EventBus.
 * EventBus is registered in initData and unregistered in onDestroyView. setupAdapter adds an
 * infinite scroll listener and an ExposureTracker, and every page shown is reported to the
 * tracker. Visibility changes drive the adapter's resume, pause and exposure reporting, while
 * subclasses may change the layout mode.
 */
package com.lanreza.starhalo.ui.user;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixnobex.feature.base.publish.ui.BaseListFragment;
import com.ixnobex.feature.base.publish.ui.StateView;
import com.ixnobex.library.base.eventbus.LiveEventBus;
import com.ixnobex.library.base.util.FormatUtils;
import com.ixnobex.library.base.widget.CommonEmptyView;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.entity.BaseContentEntity;
import com.lanreza.starhalo.entity.PostEntity;
import com.lanreza.starhalo.event.FollowEvent;
import com.lanreza.starhalo.helper.ExposureTracker;
import com.lanreza.starhalo.ui.home.InfiniteScrollListener;
import com.lanreza.starhalo.ui.home.StatKeyProvider;
import com.lanreza.starhalo.ui.home.nearby.NearbyConfig;
import com.lanreza.starhalo.ui.home.nearby.PostAdapter;
import com.lanreza.starhalo.ui.widget.PageErrorView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class UserPostListFragment extends BaseListFragment<PostEntity> implements StatKeyProvider, PostListContract.PostListView {
    protected PostAdapter adapter;
    private InfiniteScrollListener scrollListener;
    private ExposureTracker exposureTracker;

    @Override
    protected boolean isTrackingRefresh() {
        return true;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The deletion observer is bound to the view's lifecycle, as initData runs once per view.
        LiveEventBus.get().with("DeletePostEvent", BaseContentEntity.class).observe(getViewLifecycleOwner(), this::onPostDeleted);
        // Paired with the unregister in onDestroyView. EventBus throws if the same subscriber is
        // registered twice.
        EventBus.getDefault().register(this);
    }

    /**
     * Scans the list in order and removes only the first post whose item id matches the deleted
     * one. Nothing happens if the adapter does not exist yet or no id matches.
     */
    private void onPostDeleted(BaseContentEntity content) {
        if (adapter == null) return;
        for (int position = 0; position < adapter.getData().size(); position++) {
            final PostEntity postEntity = adapter.getData().get(position);
            if (FormatUtils.isEqual(postEntity.getItem_id(), content.getItem_id())) {
                adapter.remove(position);
                break;
            }
        }
    }

    public String getTitle() {
        return "";
    }

    public String getSubtitle() {
        return "";
    }

    @Override
    protected BaseQuickAdapter<PostEntity, BaseViewHolder> createAdapter() {
        // The adapter is kept across calls, so the list, the playback state and the scroll and
        // exposure helpers all share one instance.
        if (adapter == null) {
            adapter = new PostAdapter(getReferer(), getActivity(), this, getLayoutMode());
        }
        return adapter;
    }

    /**
     * Subclasses can override this to choose another PostAdapter layout. The default is
     * USER_POST_STYLE.
     */
    protected int getLayoutMode() {
        return NearbyConfig.USER_POST_STYLE;
    }

    @Override
    protected View getEmptyView() {
        return new CommonEmptyView(getActivity(), R.drawable.img_empty, getString(R.string.empty));
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // Paired with adapter.onPause in onSupportInvisible. This relies on createAdapter having
        // already run.
        adapter.onResume();
    }

    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
    }

    @Override
    protected void setupAdapter() {
        super.setupAdapter();
        // The cast requires the base class to have given the RecyclerView a LinearLayoutManager,
        // which InfiniteScrollListener needs.
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        scrollListener = new InfiniteScrollListener(adapter, layoutManager, false);
        recyclerView.addOnScrollListener(scrollListener);
        // The tracker reads items and the item count straight from the adapter, so it always sees
        // the current list.
        exposureTracker = new ExposureTracker(recyclerView, new ExposureTracker.ItemDataProvider() {
            @Override
            public BaseContentEntity getItem(int position) {
                return adapter.getItem(position);
            }

            @Override
            public int getItemCount() {
                return adapter.getItemCount();
            }
        }, this);
    }

    @Override
    public void showListPage(List<PostEntity> list, boolean refresh, boolean isEnd) {
        super.showListPage(list, refresh, isEnd);
        // The scroll listener is nudged only after a refresh and while the page is showing.
        if (refresh && isSupportVisible()) {
            scrollListener.onListUpdated(recyclerView);
        }
        // Every shown page is reported, and the refresh flag tells the tracker whether the list
        // started over.
        exposureTracker.report(refresh);
    }

    @Override
    protected StateView getErrorView() {
        return new PageErrorView(getActivity());
    }

    @Override
    public void onSupportInvisible() {
        super.onSupportInvisible();
        // Leaving the page flushes pending exposures before the adapter is paused.
        exposureTracker.report();
        adapter.onPause();
    }

    @Override
    protected void startRefresh() {
        super.startRefresh();
        // Playback is reset on refresh so no item keeps playing while the list reloads.
        adapter.resetPlayback();
    }

    @Override
    public void onDestroyView() {
        // Unregistering before super stops follow events from reaching a list whose view is being
        // torn down.
        EventBus.getDefault().unregister(this);
        if (adapter != null) {
            adapter.onDestroy();
        }
        super.onDestroyView();
    }


    @Override
    public String getStatReferer() {
        return getReferer();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FollowEvent followEvent) {
        if (followEvent != null) {
            // Only the first post whose author id matches the event uid has its author's
            // is_following set to the event type. Then the method returns, and the list is redrawn
            // here only while the page is not visible.
            for (PostEntity item : adapter.getData()) {
                if (FormatUtils.isEqual(followEvent.uid, item.getAuthorId())) {
                    item.getAuthor().setIs_following(followEvent.type);
                    if (!isSupportVisible()) {
                        adapter.notifyDataSetChanged();
                    }
                    return;
                }
            }
        }
    }

    @Override
    public String getReferrerSuffix() {
        return "upost";
    }

}
