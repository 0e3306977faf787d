/*
 * Reports the range of visible adapter positions to a PreCacheListener when a scroll comes to
 * rest. onScrollStateChanged remembers the previous state and, on a change to idle from a non-idle
 * state, asks the layout manager for the first and last visible positions. Staggered grids are
 * reduced across their spans, linear managers answer directly, and any other manager gives -1, so
 * nothing is reported.
 */
package com.lanreza.starhalo.ui.image;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class GridScrollPreCacheHelper extends RecyclerView.OnScrollListener {

    protected int lastScrollState;
    protected RecyclerView.LayoutManager layoutManager;
    protected PreCacheListener listener;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);

        // State 0 is idle, so a change that starts from idle only stores the new state, and so
        // does any change to settling. Example: idle→dragging stores, dragging→settling stores,
        // and settling→idle reports.
        if (lastScrollState != 0 && newState != RecyclerView.SCROLL_STATE_SETTLING) {

            // Returning on -1 leaves lastScrollState at its old value.
            int firstVisiblePosition = findFirstVisiblePosition();
            if (firstVisiblePosition == -1) {
                return;
            }

            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                int lastVisiblePosition = findLastVisiblePosition();
                // A missing last position falls back to the first, which gives a one-item range.
                if (lastVisiblePosition == -1) {
                    lastVisiblePosition = firstVisiblePosition;
                }

                if (listener != null) {
                    listener.onVisibleRange(firstVisiblePosition, lastVisiblePosition);
                }
            }
            lastScrollState = newState;
        } else {
            lastScrollState = newState;
        }
    }

    protected int findFirstVisiblePosition() {
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager grid = (StaggeredGridLayoutManager) layoutManager;
            // Passing null lets the manager allocate an array with one entry per span.
            int[] newWay = grid.findFirstVisibleItemPositions((int[]) null);
            if (newWay != null) {
                // Takes the smallest position across spans and skips -1. If every span holds -1,
                // the result is -1.
                int pos = Integer.MAX_VALUE;
                // Example: spans reporting [4, -1, 3] give 3.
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
        // Reached for a staggered manager that returns null or for a manager of any other type.
        return -1;
    }

    protected int findLastVisiblePosition() {
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager grid = (StaggeredGridLayoutManager) layoutManager;
            int[] newWay = grid.findLastVisibleItemPositions((int[]) null);
            if (newWay != null) {
                // The largest position across spans, skipping -1. If every span holds -1 the
                // result stays -1. Example: [7, 9, -1] gives 9.
                int pos = -1;
                for (int p : newWay) {
                    if (p != -1 && p > pos) {
                        pos = p;
                    }
                }
                return pos;
            }
        } else if (layoutManager instanceof LinearLayoutManager) {
            int oldWay = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
            return oldWay;

        }
        return -1;
    }

    /**
     * Receives an inclusive position range; both ends are equal when only one item is found.
     */
    public interface PreCacheListener {

        void onVisibleRange(int firstPosition, int lastPosition);
    }
}
