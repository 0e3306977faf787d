package com.lanreza.starhalo.ui.widget;

import com.chad.library.adapter.base.loadmore.LoadMoreView;
import com.lanreza.starhalo.R;

/**
 * The load-more row of the feed and user lists: loading, failed (tap to retry) and no-more states.
 */
public class LoadMoreFooter extends LoadMoreView {

    @Override
    public int getLayoutId() {
        return R.layout.brvah_quick_view_load_more;
    }

    @Override
    protected int getLoadingViewId() {
        return R.id.load_more_loading_view;
    }

    @Override
    protected int getLoadFailViewId() {
        return R.id.load_more_load_fail_view;
    }

    @Override
    protected int getLoadEndViewId() {
        return R.id.load_more_load_end_view;
    }
}
