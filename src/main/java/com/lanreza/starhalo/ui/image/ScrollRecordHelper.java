/*
 * Reports the item range seen while the user scrolls forward through a list, via
 * ScrollRecordListener. onScrolled keeps the direction of the latest delta. A drag start stores
 * the first visible position, and the next non-settling state change reports from that position to
 * the last visible one, provided the last delta was forward. scheduleRecord and postRecord report
 * the current visible range directly through ExecutorHolder, after 500 ms or at once.
 */
package com.lanreza.starhalo.ui.image;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.ixnobex.library.base.util.ExecutorHolder;

public class ScrollRecordHelper extends RecyclerView.OnScrollListener {
    /**
     * True from the first drag until a non-settling state other than dragging arrives.
     */
    boolean scrolling;
    boolean vertical;
    /**
     * Starts true, so a report can happen before any scroll delta has been seen.
     */
    boolean scrolledForward = true;
    int startPosition;
    boolean enabled = true;

    protected ScrollRecordListener listener;
    protected RecyclerView.LayoutManager layoutManager;

    public ScrollRecordHelper(ScrollRecordListener listener, RecyclerView.LayoutManager layoutManager) {
        this.listener = listener;
        this.layoutManager = layoutManager;
        // Stays vertical for any manager that is not a LinearLayoutManager, including
        // StaggeredGridLayoutManager.
        vertical = true;
        if (layoutManager instanceof LinearLayoutManager) {
            vertical = ((LinearLayoutManager) layoutManager).getOrientation() ==
                    LinearLayout.VERTICAL;
        }
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Reflects only the last callback. A zero delta on the main axis sets it to false.
        scrolledForward = vertical ? dy > 0 : dx > 0;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (!enabled) return;

        // Fling settling is ignored; ranges close on idle or on a new drag.
        if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
            return;
        }

        int position = findFirstVisiblePosition();
        if (position == -1) return;

        System.currentTimeMillis();
        // A fresh drag stores the start position and reports nothing yet.
        if (!scrolling && newState == RecyclerView.SCROLL_STATE_DRAGGING) {
            startPosition = position;
            scrolling = true;
            return;
        } else if (scrolling && newState == RecyclerView.SCROLL_STATE_DRAGGING) {
            scrolling = true;
        } else {
            scrolling = false;
        }

        // only record while scrolling forward
        if (scrolledForward) {
            int lastPosition = findLastVisiblePosition();
            if (lastPosition == -1) {
                lastPosition = position;
            }

            if (listener != null) {
                listener.onRecord(startPosition, lastPosition);
            }
        }

        // The next range starts at the current first visible item, whether or not this one was
        // reported.
        startPosition = position;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    private void recordAfterDelay() {
        reportVisibleRange();
    }

    public void scheduleRecord() {
        ExecutorHolder.postDelayed(this::recordAfterDelay,500);
    }

    private void recordNow() {
        reportVisibleRange();
    }

    public void postRecord() {
        ExecutorHolder.post(this::recordNow);
    }

    /**
     * Reports first through last visible, falling back to a single item when no last position is
     * found. It does not depend on direction or on enabled.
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
     * Smallest span entry that is not -1, or the linear manager's first visible item; -1 when
     * nothing is found.
     */
    protected int findFirstVisiblePosition() {
        int position = -1;
        if (layoutManager instanceof StaggeredGridLayoutManager) {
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
     * Largest span entry that is not -1. A linear layout prefers the last fully visible item and
     * falls back to the last partly visible one.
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

    public interface ScrollRecordListener {
        void onRecord(int startPostion, int endPosition);
    }
}
