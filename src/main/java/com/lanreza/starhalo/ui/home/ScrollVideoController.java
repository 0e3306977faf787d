/*
 * Auto-plays one video in a vertically scrolling list and stops it when it scrolls out of view.
 * The list's on-screen bounds are measured lazily and cached in screenTop and screenBottom. When
 * scrolling goes idle, or 200 ms after scheduleVisibilityCheck, the first visible holder whose
 * container has its middle 80% inside those bounds starts playing, provided autoplay is on and
 * nothing is playing. While scrolling, the playing item is stopped once its 10% or 90% line
 * crosses the bound it is moving toward.
 */
package com.lanreza.starhalo.ui.home;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.ViewGroup;

import com.ixnobex.library.base.util.ExecutorHolder;
import com.lanreza.starhalo.ui.home.adapter.VideoItemHolder;

public class ScrollVideoController extends RecyclerView.OnScrollListener {

  private ScrollVideoHost host;
  /**
   * Reused buffer for getLocationOnScreen, so no array is allocated per item during scrolling.
   */
  private int[] location = new int [2];
  private int screenTop;
  private int screenBottom;
  private LinearLayoutManager layoutManager;

  private boolean autoPlayEnabled;

  public ScrollVideoController(ScrollVideoHost host, LinearLayoutManager layoutManager, boolean autoPlayEnabled) {
    this.host = host;
    this.layoutManager = layoutManager;
    this.autoPlayEnabled = autoPlayEnabled;
  }

  @Override public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
    super.onScrollStateChanged(recyclerView, newState);
    updateScreenBounds(recyclerView);
    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
      autoPlayVisibleVideo();
    }
  }

  private void updateScreenBounds(RecyclerView recyclerView) {
    // Measures only while either bound is 0 or less; once both are positive they stay cached. A
    // list at y=200 with height 1500 gives top 200 and bottom 1700.
    if (screenTop <= 0 || screenBottom <= 0) {
      int[] loc = new int[2];
      recyclerView.getLocationOnScreen(loc);
      screenTop = loc[1];
      screenBottom = screenTop + recyclerView.getMeasuredHeight();
    }
  }

  private void autoPlayVisibleVideo() {
    if (!autoPlayEnabled) {
      return;
    }
    // -1 means nothing is playing; a running video is never replaced by autoplay.
    if (host.getPlayingPosition() != -1) {
      return;
    }
    int first = layoutManager.findFirstVisibleItemPosition();
    if (first == -1) {
      return;
    }
    int last = layoutManager.findLastVisibleItemPosition();
    if (last == -1) {
      return;
    }
    if (first > last) {
      return;
    }
    for (int i = first; i <= last; i++) {
      VideoItemHolder holder = host.getVideoHolder(i);
      if (holder != null) {
        ViewGroup container = holder.getVideoContainer();
        container.getLocationOnScreen(location);
        int containerHeight = container.getMeasuredHeight();
        // Needs the 10%–90% band inside the list: top 180, height 400 and bounds 200–1700 give 220
        // ≥ 200 and 540 ≤ 1700, so it plays.
        if (location[1] + containerHeight * 0.1f >= screenTop
                && location[1] + containerHeight * 0.9f <= screenBottom) {
          holder.startPlay();
          return;
        }
      }
    }
  }

  @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
    super.onScrolled(recyclerView, dx, dy);
    updateScreenBounds(recyclerView);
    // Nothing to stop when no video plays or there is no vertical movement.
    if (host.getPlayingPosition() == -1 || Math.abs(dy) <= 0) {
      return;
    }
    VideoItemHolder holder = host.getPlayingHolder();
    if (holder != null && holder.getVideoContainer() != null) {
      ViewGroup container = holder.getVideoContainer();
      container.getLocationOnScreen(location);
      int top = (int) (location[1] + container.getMeasuredHeight() * 0.1f);
      int bottom = (int) (location[1] + container.getMeasuredHeight() * 0.9f);
      // With dy 30, a container top of 150 and height 400, the 10% line is 190, which is below
      // screenTop 200, so playback stops.
      if ((dy > 0 && top < screenTop) || (dy < 0 && bottom > screenBottom)) {
        // the playing item is scrolling out of the list bounds
        host.stopPlay();
      }
    } else {
      // A playing item whose holder or container cannot be found is stopped, because it cannot be
      // located.
      host.stopPlay();
    }
  }

  public void scheduleVisibilityCheck(RecyclerView recyclerView) {
    // Runs after 200 ms through ExecutorHolder rather than immediately.
    ExecutorHolder.postDelayed(() -> {
      checkVisibleVideo(recyclerView);
    }, 200L);
  }

  private void checkVisibleVideo(RecyclerView recyclerView) {
    updateScreenBounds(recyclerView);
    autoPlayVisibleVideo();
  }
}
