package com.lanreza.starhalo.ui.home;

import android.view.ViewGroup;

import com.lanreza.starhalo.entity.BaseContentEntity;
import com.lanreza.starhalo.ui.home.adapter.VideoPlayerView;

/**
 * Contract for the home feed: it tracks the current index and item count, and it plays a row's
 * video, plain or looping, by position.
 */
public interface HomeFeedDelegate {
    int getCurrentIndex();
    void setCurrentIndex(int currentIndex);
    void playVideo(ViewGroup container, BaseContentEntity entity, int position);
    void setKeepPlaying(boolean keepPlaying);
    int getItemCount();

    VideoPlayerView getPlayerViewAt(int position);

    void playLooping(ViewGroup container, BaseContentEntity entity, int position);

    VideoPlayerView getPlayingView();

    StatKeyProvider getStatKeyProvider();

    FeedReporter getFeedReporter();

    FeedHost getFeedHost();

    void resetPlayback();

    boolean showsFollowingLabel();
}
