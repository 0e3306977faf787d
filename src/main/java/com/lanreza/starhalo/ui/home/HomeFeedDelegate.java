package com.lanreza.starhalo.ui.home;

import android.view.ViewGroup;

import com.lanreza.starhalo.entity.BaseContentEntity;
import com.lanreza.starhalo.ui.home.adapter.VideoPlayerView;

/**
 * Contract for the home feed: it tracks the current index and item count, and it attaches or
 * updates entry views by position.
 */
public interface HomeFeedDelegate {
    int getCurrentIndex();
    void setCurrentIndex(int currentIndex);
    void attachEntryView(ViewGroup parent, BaseContentEntity entry, int position);
    void setLoading(boolean loading);
    int getItemCount();

    VideoPlayerView getPlayerViewAt(int position);

    void updateEntryView(ViewGroup parent, BaseContentEntity entry, int position);

    VideoPlayerView getPlayingView();

    StatKeyProvider getStatKeyProvider();

    FeedReporter getFeedReporter();

    FeedHost getFeedHost();

    void refresh();

    boolean hasMore();
}
