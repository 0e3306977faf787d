/*
 * Lets a feed item's inline video be started, cleared, ended with a completion screen or given
 * comment input.
 */
package com.lanreza.starhalo.ui.home.adapter;

import android.view.ViewGroup;

import com.lanreza.starhalo.entity.BaseContentEntity;

public interface VideoPlayerView {
    void playVideo();

    ViewGroup getVideoContainer();

    void resetPlayer();

    void showCompleteView();

    void showCommentInput();

    BaseContentEntity getEntity();
}
