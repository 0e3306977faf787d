package com.lanreza.starhalo.ui.home;

/**
 * Implemented by pages that HomeFragment.startRefresh passes a refresh to. A tap on the tab of
 * the page that is showing refreshes it too.
 */
public interface FeedConfig {
    void startRefresh();

    default void onTabReselected() {
        startRefresh();
    }
}
