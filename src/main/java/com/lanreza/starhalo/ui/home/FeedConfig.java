package com.lanreza.starhalo.ui.home;

/**
 * Implemented by pages that HomeFragment.startRefresh passes a refresh to.
 */
public interface FeedConfig {
    void startRefresh();
}
