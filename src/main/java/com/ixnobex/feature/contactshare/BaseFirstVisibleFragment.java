/*
 * Tracks whether the list is being shown for the first time since its view was built, so
 * subclasses can choose between starting a refresh and stopping one.
 */
package com.ixnobex.feature.contactshare;

import com.ixnobex.feature.base.publish.ui.BaseListFragment;

public abstract class BaseFirstVisibleFragment<T> extends BaseListFragment<T> {

    protected boolean firstVisible = true;

    @Override
    public void onVisibleToUser() {

        super.onVisibleToUser();

        // the first visit after the view is created runs initRefresh, later visits run stopRefreshing
        if (firstVisible) {
            initRefresh();
            firstVisible = false;
        } else {
            stopRefreshing();
        }
    }

    protected abstract void initRefresh();

    protected abstract void stopRefreshing();

    @Override
    public void onDestroyView() {
        // Reset so that a recreated view triggers initRefresh again.
        firstVisible = true;
        super.onDestroyView();
    }
}
