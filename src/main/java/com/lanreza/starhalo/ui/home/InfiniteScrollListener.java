/*
 * Drives inline video playback in a list from scroll events by comparing each row's video
 * container on screen with the cached screen bounds of the RecyclerView. Scroll-idle and
 * scheduleCheck lead to autoPlayVisibleItem, which starts a row only while the delegate reports no
 * current index (-1). onScrolled can only stop playback, through delegate.resetPlayback. Every
 * public check method schedules the same delayed check, and reset also drops the cached bounds so
 * they are measured again.
 */
package com.lanreza.starhalo.ui.home;

import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixnobex.library.base.util.ExecutorHolder;
import com.lanreza.starhalo.ui.home.adapter.VideoPlayerView;

/**
 * List auto-play for a HomeFeedDelegate. When scrolling stops (with auto-play on), it plays the
 * first visible row whose video container is at most 10% cut off at either edge. While
 * scrolling, it stops the playing row once it leaves the list in the direction of travel.
 */
public class InfiniteScrollListener extends RecyclerView.OnScrollListener {

    private final HomeFeedDelegate delegate;
    private final LinearLayoutManager layoutManager;
    private final boolean autoPlayEnabled;
    /**
     * Reused buffer for getLocationOnScreen, so scroll events allocate no array each time.
     */
    private final int[] location = new int[2];
    /**
     * Zero means not measured yet; see updateScreenBounds.
     */
    private int screenTop;
    private int screenBottom;

    public InfiniteScrollListener(HomeFeedDelegate delegate, LinearLayoutManager layoutManager, boolean autoPlayEnabled) {
        this.delegate = delegate;
        this.layoutManager = layoutManager;
        this.autoPlayEnabled = autoPlayEnabled;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        updateScreenBounds(recyclerView);
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            autoPlayVisibleItem();
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        updateScreenBounds(recyclerView);
        // -1 means nothing plays; with dy 0 there is no vertical direction to test.
        if (delegate.getCurrentIndex() == -1 || dy == 0) {
            return;
        }
        VideoPlayerView playing = delegate.getPlayingView();
        // Without a playing view or container there is nothing to measure, so playback is reset.
        if (playing == null || playing.getVideoContainer() == null) {
            delegate.resetPlayback();
            return;
        }
        ViewGroup container = playing.getVideoContainer();
        container.getLocationOnScreen(location);
        // Example: a container at y=100 with height 400 gives top 140 and bottom 460; scrolling
        // down (dy>0) stops it once 140 is above screenTop, that is, once more than 10% is cut off
        // at the top.
        int top = (int) (location[1] + container.getMeasuredHeight() * 0.1f);
        int bottom = (int) (location[1] + container.getMeasuredHeight() * 0.9f);
        if ((dy > 0 && top < screenTop) || (dy < 0 && bottom > screenBottom)) {
            delegate.resetPlayback();
        }
    }

    /** Checks the visible rows 200 ms later (after the list changed or was laid out anew). */
    public void scheduleCheck(final RecyclerView recyclerView) {
        ExecutorHolder.postDelayed(() -> {
            updateScreenBounds(recyclerView);
            autoPlayVisibleItem();
        }, 200L);
    }

    public void attach(RecyclerView recyclerView) {
        scheduleCheck(recyclerView);
    }

    public void checkVisibleItems(RecyclerView recyclerView) {
        scheduleCheck(recyclerView);
    }

    public void onListUpdated(RecyclerView recyclerView) {
        scheduleCheck(recyclerView);
    }

    public void onRefreshed(RecyclerView recyclerView) {
        scheduleCheck(recyclerView);
    }

    public void reset(RecyclerView recyclerView) {
        screenTop = 0;
        screenBottom = 0;
        scheduleCheck(recyclerView);
    }

    private void updateScreenBounds(RecyclerView recyclerView) {
        // Measured only while a bound is zero or negative, so later layout changes are not picked
        // up until reset clears them.
        if (screenTop <= 0 || screenBottom <= 0) {
            int[] loc = new int[2];
            recyclerView.getLocationOnScreen(loc);
            screenTop = loc[1];
            screenBottom = screenTop + recyclerView.getMeasuredHeight();
        }
    }

    private void autoPlayVisibleItem() {
        // Never starts a second video while one is current.
        if (!autoPlayEnabled || delegate.getCurrentIndex() != -1) {
            return;
        }
        int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();
        if (first == -1 || last == -1 || first > last) {
            return;
        }
        for (int i = first; i <= last; i++) {
            VideoPlayerView item = delegate.getPlayerViewAt(i);
            if (item == null || item.getVideoContainer() == null) {
                continue;
            }
            ViewGroup container = item.getVideoContainer();
            container.getLocationOnScreen(location);
            int height = container.getMeasuredHeight();
            // Takes the first row, top to bottom, that loses at most 10% at either edge; once one
            // plays, later rows are not checked.
            if (location[1] + height * 0.1f >= screenTop && location[1] + height * 0.9f <= screenBottom) {
                item.playVideo();
                return;
            }
        }
    }
}
