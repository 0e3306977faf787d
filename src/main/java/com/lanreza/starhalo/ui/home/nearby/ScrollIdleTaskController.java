/*
 * Marks a nearby post as shown once the list has rested on it for two seconds. As a scroll
 * listener it measures the list's on-screen bounds, and on each return to idle it scans the
 * visible positions for the first item whose content layout lies mostly inside those bounds, then
 * posts a ShowItemTask on the list's handler. Any other scroll state removes the pending task, so
 * onShown is reached only after a full pause. scheduleDelayedCheck runs the same measure-and-scan
 * after 200 ms without waiting for a scroll state change.
 */
package com.lanreza.starhalo.ui.home.nearby;

import android.os.Handler;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.ViewGroup;

import com.ixnobex.library.base.util.ExecutorHolder;

public class ScrollIdleTaskController extends RecyclerView.OnScrollListener {

    private PostAdapter adapter;
    /**
     * Screen y of the list's top edge; viewBottom adds the measured height to it. Both stay 0
     * until the first measurement.
     */
    private int viewTop;
    private int viewBottom;
    private LinearLayoutManager layoutManager;
    /**
     * Reused buffer that getLocationOnScreen fills for each scanned item.
     */
    private int[] location = new int[2];
    private boolean reportEnabled;
    /**
     * Most recently posted task. It is kept after it runs or is removed, and removing it again has
     * no effect.
     */
    private ShowItemTask pendingTask;

    public ScrollIdleTaskController(PostAdapter adapter, LinearLayoutManager layoutManager,
        boolean reportEnabled) {
        this.adapter = adapter;
        this.layoutManager = layoutManager;
        this.reportEnabled = reportEnabled;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        updateViewBounds(recyclerView);
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            scheduleVisibleCheck(recyclerView);
        } else {
            // Leaving idle removes only the task scheduled most recently. Earlier tasks were
            // removed when it was scheduled.
            cancelPendingTask(recyclerView);
        }
    }

    private void cancelPendingTask(RecyclerView recyclerView) {
        if (pendingTask != null) {
            recyclerView.getHandler().removeCallbacks(pendingTask);
        }
    }

    /**
     * Measures only while either bound is zero or negative, so once both are positive the same
     * values are reused on every later call.
     */
    private void updateViewBounds(RecyclerView recyclerView) {
        if (viewTop <= 0 || viewBottom <= 0) {
            // calc bounds if need
            int[] tempLocation = new int[2];
            recyclerView.getLocationOnScreen(tempLocation);
            viewTop = tempLocation[1];
            viewBottom = viewTop + recyclerView.getMeasuredHeight();
        }
    }

    private void scheduleVisibleCheck(RecyclerView recyclerView) {
        // With reporting off, no task is ever scheduled.
        if (!reportEnabled) {
            return;
        }
        int start = layoutManager.findFirstVisibleItemPosition();
        if (start == -1) {
            return;
        }
        int end = layoutManager.findLastVisibleItemPosition();
        if (end == -1) {
            return;
        }
        if (start > end) {
            return;
        }
        // getHandler gives null while the list is not attached to a window, and then nothing is
        // posted.
        Handler handler = recyclerView.getHandler();
        if (handler == null) {
            return;
        }
        int index;
        NearbyPostItem item;
        for (index = start; index <= end; index++) {
            item = adapter.getPostItem(index);
            if (item == null) {
                continue;
            }

            ViewGroup layout = item.getContentLayout();
            layout.getLocationOnScreen(location);
            // Example: viewTop 100, viewBottom 1100 and a 500 px layout at y 60 give 60 + 50 = 110
            // >= 100 and 60 + 450 = 510 <= 1100, so the item qualifies even though its top 40 px
            // lie above the list.
            int height = layout.getMeasuredHeight();

            // first item whose middle 80% lies inside the list bounds
            if (location[1] + 0.1f * height >= viewTop
                && location[1] + height * 0.9f <= viewBottom) {
                // Only one task is pending at a time; the scan stops at the first qualifying item.
                cancelPendingTask(recyclerView);
                pendingTask = new ShowItemTask(recyclerView, item);
                // The 2000 ms delay is the rest time needed: the task runs only if no non-idle
                // scroll state removes it first.
                handler.postDelayed(pendingTask, 2000);
                return;
            }
        }
    }

    public void scheduleDelayedCheck(final RecyclerView recyclerView) {
        // Runs updateViewBounds and then scheduleVisibleCheck after 200 ms through ExecutorHolder,
        // so a check happens even when no scroll state changes.
        ExecutorHolder.postDelayed(() -> checkBoundsAndItems(recyclerView), 200);
    }

    private void checkBoundsAndItems(RecyclerView recyclerView) {
        updateViewBounds(recyclerView);
        scheduleVisibleCheck(recyclerView);
    }

    public class ShowItemTask implements Runnable {

        NearbyPostItem item;
        RecyclerView recyclerView;

        public ShowItemTask(RecyclerView recyclerView, NearbyPostItem item) {
            this.recyclerView = recyclerView;
            this.item = item;
        }

        @Override
        public void run() {
            // Skips onShown if the list left its window during the delay.
            if (recyclerView.isAttachedToWindow()) {
                item.onShown();
            }
        }
    }
}
