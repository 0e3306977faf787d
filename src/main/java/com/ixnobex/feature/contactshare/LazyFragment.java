package com.ixnobex.feature.contactshare;

import com.ixnobex.feature.base.publish.ui.BaseListFragment;

/**
 * onFirstVisible runs on the first visible event only; later visits only call
 * onVisibleAgain.
 */
public abstract class LazyFragment<T> extends BaseListFragment<T> {
    protected boolean firstVisit = true;

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        if (firstVisit) {
            onFirstVisible();
            firstVisit = false;
        } else {
            onVisibleAgain();
        }
    }

    @Override
    public void onDestroyView() {
        // Reset before super, so a recreated view is set up again on its next visit.
        firstVisit = true;
        super.onDestroyView();
    }

    protected abstract void onFirstVisible();
    protected abstract void onVisibleAgain();
}
