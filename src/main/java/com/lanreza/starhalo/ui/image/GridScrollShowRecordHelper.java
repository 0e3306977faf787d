/*
 * Watches a vertical list or grid and reports, through OnRecordListener, the range of item
 * positions that stayed on screen long enough to count as shown. Each drag opens a timing window.
 * When the scroll state next changes other than to settling, the time spent is divided across the
 * items passed, and a range is reported if the average exceeds 200 ms. scheduleRecord and
 * postRecord report the current visible range directly, after 500 ms or at once, through
 * ExecutorHolder. Reaching the top also posts an OnTopEvent on the default EventBus.
 */
package com.lanreza.starhalo.ui.image;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.ixnobex.library.base.util.ExecutorHolder;

import org.greenrobot.eventbus.EventBus;

public class GridScrollShowRecordHelper extends RecyclerView.OnScrollListener {
    /**
     * True from the first drag until a non-settling state other than dragging arrives.
     */
    boolean dragging;
    /**
     * Start of the current timing window in epoch milliseconds, paired with startPosition.
     */
    long startTime;
    int startPosition;

    /**
     * Only gates onScrollStateChanged. The scheduled and posted reports ignore it.
     */
    boolean enabled = true;

    protected OnRecordListener listener;
    protected RecyclerView.LayoutManager layoutManager;

    public GridScrollShowRecordHelper(OnRecordListener listener, RecyclerView.LayoutManager layoutManager) {
        this.listener = listener;
        this.layoutManager = layoutManager;
    }


    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Checked on every scroll callback, so the event is posted repeatedly while the list sits
        // at the top and keeps receiving scroll deltas.
        if (!recyclerView.canScrollVertically(-1)) {
            EventBus.getDefault().post(new OnTopEvent());
        }
    }


    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (!enabled) return;

        // Fling settling is skipped so that a window only closes on idle or another drag.
        if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
            return;
        }

        int position = findFirstVisiblePosition();
        if (position == -1) return;

        long now = System.currentTimeMillis();
        // A fresh drag opens the window and reports nothing yet.
        if (!dragging && newState == RecyclerView.SCROLL_STATE_DRAGGING) {
            startTime = now;
            startPosition = position;
            dragging = true;
            return;
        } else if (dragging && newState == RecyclerView.SCROLL_STATE_DRAGGING) {
            dragging = true;
        } else {
            dragging = false;
        }

        long duration = now - startTime;
        // Adding 1 counts both end items and keeps the divisor at least 1 when the position did
        // not change. From position 10 to 20 in 3000 ms: 3000 / 11 = 272, which passes the
        // threshold. Passing 40 items in the same time gives 3000 / 41 = 73, which does not.
        int distance = Math.abs(position - startPosition) + 1;
        int itemShowTime = (int) (duration / distance);
        // only record when items stayed visible for more than 200 ms on average
        if (itemShowTime > 200) {
            int lastPosition = findLastVisiblePosition();
            if (lastPosition == -1) {
                lastPosition = position;
            }

            if (listener != null) {
                listener.onRecord(startPosition, lastPosition);
            }
        }
        // Every non-settling change restarts the window from here, whether or not a range was
        // reported.
        startTime = now;
        startPosition = position;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    private void recordAfterDelay() {
        // Same as recordNow; the only difference is the 500 ms delay applied in scheduleRecord.
        reportVisibleRange();
    }

    public void scheduleRecord() {
        ExecutorHolder.postDelayed(this::recordAfterDelay, 500);
    }

    private void recordNow() {
        reportVisibleRange();
    }

    public void postRecord() {
        ExecutorHolder.post(this::recordNow);
    }

    /**
     * Reports first through last visible, falling back to a single item when no last position is
     * found. Nothing is reported while no first position is known.
     */
    private void reportVisibleRange() {
        int position = findFirstVisiblePosition();
        if (position == -1) return;

        int lastPosition = findLastVisiblePosition();
        if (lastPosition == -1) {
            lastPosition = position;
        }

        if (listener != null) {
            listener.onRecord(position, lastPosition);
        }
    }

    /**
     * Takes the smallest entry that is not -1. A null array or one holding only -1 gives -1.
     */
    protected int findFirstVisiblePosition() {
        int position = -1;
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            // Passing null lets the manager allocate the array, with one entry per span.
            int[] firstPositions = ((StaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions((int[]) null);

            if (firstPositions != null) {
                position = Integer.MAX_VALUE;
                for (int pos : firstPositions) {
                    if (pos != -1 && pos < position) {
                        position = pos;
                    }
                }
                if (position == Integer.MAX_VALUE) {
                    position = -1;
                }
            }
        } else if (layoutManager instanceof LinearLayoutManager) {
            position = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        }

        return position;
    }

    /**
     * For a staggered grid this takes the largest entry across spans that is not -1. For a linear
     * layout it prefers the last fully visible item and falls back to the last partly visible one,
     * for example when one item is taller than the viewport. Any other layout manager gives -1.
     */
    protected int findLastVisiblePosition() {
        int position = -1;
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            int[] lastPositions = ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions((int[]) null);
            if (lastPositions != null) {
                for (int pos : lastPositions) {
                    if (pos != -1 && pos > position) {
                        position = pos;
                    }
                }
            }
        } else if (layoutManager instanceof LinearLayoutManager) {
            position = ((LinearLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition();
            if (position == -1) {
                position = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
            }
        }

        return position;
    }


    /**
     * Receives inclusive adapter positions of the range counted as shown.
     */
    public interface OnRecordListener {
        void onRecord(int startPostion, int endPosition);
    }

    /**
     * Carries no data. Subscribers only learn that the list was seen at its top.
     */
    public class OnTopEvent {

    }
}
