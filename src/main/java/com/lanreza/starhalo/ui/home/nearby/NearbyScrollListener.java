/*
 * Watches list scrolling and, once the list comes to rest, finds the first fully visible post
 * whose container sits inside the list's on-screen area, then runs an ExposureTask for it after a
 * 2-second wait on the list's handler. Any new scroll state cancels the pending task, so only a
 * post that stays put for the whole delay is handled. scheduleExposure lets callers run the same
 * check after a refresh.
 */
package com.lanreza.starhalo.ui.home.nearby;

import android.os.Handler;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixnobex.library.base.util.ExecutorHolder;

public class NearbyScrollListener extends RecyclerView.OnScrollListener {

  /**
   * Milliseconds a post must stay in place before its task runs.
   */
  private static final long STICKY_TIME = 2000L;

  private LinearLayoutManager layoutManager;
  private PostAdapter adapter;
  private int visibleTop;
  private int visibleBottom;
  private boolean exposureEnabled;
  private int[] location = new int[2];
  /**
   * Only one task is pending at a time; a new one cancels the previous before it is posted.
   */
  private ExposureTask pendingExposure;

  public NearbyScrollListener(PostAdapter adapter, LinearLayoutManager manager, boolean enabled) {
    this.adapter = adapter;
    this.layoutManager = manager;
    this.exposureEnabled = enabled;
  }

  @Override
  public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
    super.onScrollStateChanged(recyclerView, newState);
    // First update the visible area, then exposure check
    updateViewport(recyclerView);
    if(newState == RecyclerView.SCROLL_STATE_IDLE) {
      checkExposure(recyclerView);
    } else {
      cancelExposure(recyclerView);
    }

  }

  /**
   * 取消待执行的任务
   */
  private void cancelExposure(RecyclerView recyclerView) {
    if(pendingExposure != null) {
      recyclerView.getHandler().removeCallbacks(pendingExposure);
    }
  }

  /**
   * 更新可见区域
   */
  private void updateViewport(RecyclerView recyclerView) {
    // Measured only while a bound is still zero or less; once both are positive they are reused
    // and not measured again.
    if(visibleTop <= 0 || visibleBottom <= 0) {
      int[] location = new int[2];
      recyclerView.getLocationOnScreen(location);
      visibleTop = location[1];
      visibleBottom = visibleTop + recyclerView.getMeasuredHeight();
    }
  }

  /**
   * 找到第一个基本处于可见区域内的item，延迟执行任务
   */
  private void checkExposure(RecyclerView recyclerView) {
    if(!exposureEnabled) return;

    int first = layoutManager.findFirstCompletelyVisibleItemPosition();
    if(first == -1) return;

    int last = layoutManager.findLastCompletelyVisibleItemPosition();
    if(last == -1) return;

    if(first > last) return;

    Handler handler = recyclerView.getHandler();
    if(handler == null) return;

    for(int pos = first; pos <= last; pos++) {
      PostContainer item = adapter.getPostHolderAt(pos);
      if(item == null) continue;
      ViewGroup container = item.getContainer();
      container.getLocationOnScreen(location);
      int availableHeight = container.getMeasuredHeight(); //container的实际高度
      float offset = 0.1f * availableHeight;
      //上下各允许10%的高度超出可见区域
      if(location[1] + offset < visibleTop || location[1] + availableHeight * 0.9f > visibleBottom) continue;
      cancelExposure(recyclerView);
      pendingExposure = new ExposureTask(recyclerView, item);
      handler.postDelayed(pendingExposure, STICKY_TIME);
      break;
    }
  }

  public void scheduleExposure(RecyclerView recycler) {
    // The 200ms delay on the main thread lets the layout settle before positions are read.
    recycler.postDelayed(() -> onScrollSettled(recycler), 200L); //延迟200ms再检测
  }

  private void onScrollSettled(RecyclerView recycler) {
    updateViewport(recycler);
    checkExposure(recycler);
  }

  public class ExposureTask implements Runnable {

    RecyclerView view;
    PostContainer item;

    public ExposureTask(RecyclerView view, PostContainer item) {
      this.view = view;
      this.item = item;
    }

    @Override
    public void run() {
      if(view.isAttachedToWindow()) {
        item.detach();
      }
    }
  }
}
