/*
 * Quick-adapter base that installs a SimpleLoadMoreView in every constructor and adds a check that
 * runs when scrolling stops. If the list has stopped at its bottom while the load-more view
 * reports status 3, the check switches the view to status 2, asks the listener for more data and
 * redraws the footer.
 */
package com.lanreza.starhalo.ui.base;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.loadmore.LoadMoreView;
import com.chad.library.adapter.base.loadmore.SimpleLoadMoreView;

import java.util.List;

public abstract class BaseRecyclerAdapter<T,K extends BaseViewHolder> extends BaseQuickAdapter<T,K> {

    /**
     * The same view handed to the superclass, kept here so the scroll listener can read and change
     * its status.
     */
    private LoadMoreView loadMoreView;

    public BaseRecyclerAdapter(int layoutResId, List<T> data) {
        super(layoutResId, data);
        setLoadMoreView(new SimpleLoadMoreView());
    }

    public BaseRecyclerAdapter(List<T> data) {
        super(data);
        setLoadMoreView(new SimpleLoadMoreView());
    }

    public BaseRecyclerAdapter(int layoutResId) {
        super(layoutResId);
        setLoadMoreView(new SimpleLoadMoreView());
    }

    @Override
    public void setOnLoadMoreListener(final RequestLoadMoreListener listener, RecyclerView recyclerView) {
        super.setOnLoadMoreListener(listener, recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Checked only when scrolling settles, not on every scroll frame.
                if(newState == RecyclerView.SCROLL_STATE_IDLE) {
                    loadMoreIfAtBottom(recyclerView);
                }
            }

            private void loadMoreIfAtBottom(RecyclerView recyclerView) {
                //判断当前状态是否自动加载
                if (loadMoreView.getLoadMoreStatus() == 3 &&
                        !recyclerView.canScrollVertically(1)) {
                    // Reached only when canScrollVertically(1) is false, meaning nothing lies
                    // below; the status changes to 2 before the listener runs, so another idle
                    // event cannot request the same page twice.
                    loadMoreView.setLoadMoreStatus(2);
                    listener.onLoadMoreRequested();
                    // Rebinds the footer row so it shows the new status.
                    notifyItemChanged(getLoadMoreViewPosition());
                }
            }
        });
    }

    @Override
    public void setLoadMoreView(LoadMoreView loadingView) {
        super.setLoadMoreView(loadingView);
        this.loadMoreView = loadingView;
    }
}
