/*
 * Reports the position ranges the user has scrolled through, so they can be recorded as shown. A
 * drag stores the first visible position as recordStart. When the scroll ends moving forward,
 * onRecord receives recordStart through the last visible position, and recordStart then moves up
 * to the current first position. A scroll that ends moving backward only moves recordStart.
 * scheduleRecord and cancelScheduledRecord report just the range visible at that moment, through
 * ExecutorHolder.
 */
package com.lanreza.starhalo.ui.image;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.ixnobex.library.base.util.ExecutorHolder;

public class GridScrollShowRecordHelperV2 extends RecyclerView.OnScrollListener {

    /**
     * When false, onScrollStateChanged ignores every state, but the ExecutorHolder paths still
     * report.
     */
    boolean recordEnabled = true;
    /**
     * Start of the next onRecord range. It is updated after each report and on backward scrolls.
     */
    int recordStart;
    boolean recordPending;
    /**
     * Set by onScrolled from the latest scroll step, so the final direction decides whether a
     * range is reported.
     */
    boolean scrolledForward = true;
    boolean isVertical = true;
    protected RecyclerView.LayoutManager layoutManager;
    protected RecordListener listener;

    public GridScrollShowRecordHelperV2(RecordListener listener, RecyclerView.LayoutManager layoutManager) {
        this.listener = listener;
        this.layoutManager = layoutManager;

        if (layoutManager instanceof LinearLayoutManager) {
            // isVertical is true only for a vertical orientation. Any other value makes the
            // direction test use dx instead of dy.
            isVertical = ((LinearLayoutManager) layoutManager).getOrientation() == LinearLayoutManager.VERTICAL;
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Example: dy 12 on a vertical list gives true, and dy -12 or 0 gives false.
        scrolledForward = isVertical ? dy > 0 : dx > 0;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);

        if (!recordEnabled) {
            return;
        }

        // Settling returns early, so a fling reports once, when it reaches idle.
        if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
            return;
        }

        // Returning here leaves recordPending and recordStart unchanged.
        int firstVisiblePosition = findFirstVisiblePosition();
        if (firstVisiblePosition == -1) {
            return;
        }

        System.currentTimeMillis();

        // The first drag stores the start position and waits for the scroll to end. A drag
        // reported while one is already pending falls through and reports the range so far.
        if (!recordPending && newState == RecyclerView.SCROLL_STATE_DRAGGING) {
            recordStart = firstVisiblePosition;
            recordPending = true;
            return;
        } else if (recordPending && newState == RecyclerView.SCROLL_STATE_DRAGGING) {
            recordPending = true;
        } else {
            recordPending = false;

        }

        // A scroll that ends backward or still restarts the range at the current top without
        // reporting.
        if (!scrolledForward) {
            recordStart = firstVisiblePosition;
            return;
        }
        int lastVisiblePosition = findLastVisiblePosition();
        if (lastVisiblePosition == -1) {
            lastVisiblePosition = firstVisiblePosition;
        }

        if (listener != null) {
            // Example: a drag begins with position 10 first. At idle after a forward scroll, first
            // is 18 and last is 25, so onRecord(10, 25) is called and recordStart becomes 18.
            listener.onRecord(recordStart, lastVisiblePosition);
        }

        recordStart = firstVisiblePosition;
    }

    /** Recording starts over from position 0, for a list that was replaced (a refresh). */
    public void reset() {
        recordStart = 0;
        recordPending = false;
    }

    public void setRecordEnabled(boolean recordEnabled) {
        this.recordEnabled = recordEnabled;
    }

    private void recordAfterDelay() {
        recordCurrentPosition();
    }

    public void scheduleRecord() {
        // Reports the visible range after 500 ms, whatever the scroll state and recordEnabled.
        ExecutorHolder.postDelayed(this::recordAfterDelay, 500);
    }

    private void recordNow() {
        recordCurrentPosition();
    }

    public void cancelScheduledRecord() {
        // Hands an immediate report of the visible range to ExecutorHolder.post.
        ExecutorHolder.post(this::recordNow);
    }

    /**
     * Reports only what is visible now and leaves recordStart and recordPending untouched.
     */
    private void recordCurrentPosition() {
        int firstVisiblePosition = findFirstVisiblePosition();
        if (firstVisiblePosition == -1) {
            return;
        }
        int lastVisiblePosition = findLastVisiblePosition();
        if (lastVisiblePosition == -1) {
            lastVisiblePosition = firstVisiblePosition;
        }
        if (listener != null) {
            listener.onRecord(firstVisiblePosition, lastVisiblePosition);
        }
    }

    protected int findFirstVisiblePosition() {
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager grid = (StaggeredGridLayoutManager) layoutManager;
            int[] newWay = grid.findFirstVisibleItemPositions((int[]) null);
            if (newWay != null) {
                // The smallest position across spans, skipping -1; if every span holds -1 the
                // result is -1.
                int pos = Integer.MAX_VALUE;
                for (int p : newWay) {
                    if (p != -1 && p < pos) {
                        pos = p;
                    }
                }
                return pos == Integer.MAX_VALUE ? -1 : pos;
            }
        } else if (layoutManager instanceof LinearLayoutManager) {
            int oldWay = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
            return oldWay;
        }
        return -1;
    }

    protected int findLastVisiblePosition() {
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager grid = (StaggeredGridLayoutManager) layoutManager;
            int[] newWay = grid.findLastVisibleItemPositions((int[]) null);
            if (newWay != null) {
                int pos = -1;
                for (int p : newWay) {
                    if (p != -1 && p > pos) {
                        pos = p;
                    }
                }
                return pos;
            }
        } else if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            // For linear managers, findLastCompletelyVisibleItemPosition is used first, and findLastVisibleItemPosition is the fallback when it gives -1.
            int oldWay = linearLayoutManager.findLastCompletelyVisibleItemPosition();
            if (oldWay == -1) {
                oldWay = linearLayoutManager.findLastVisibleItemPosition();
            }
            return oldWay;

        }
        return -1;
    }

    /**
     * Receives an inclusive position range, where first equals last for a single item.
     */
    public interface RecordListener {

        void onRecord(int firstPosition, int lastPosition);
    }
}
