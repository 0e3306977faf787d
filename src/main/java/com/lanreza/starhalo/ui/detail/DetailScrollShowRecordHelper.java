/*
 * Restricts the grid helper's visible-position search to items overlapping the vertical band that
 * rangeView covers in window coordinates. Both finders return -1 unless the RecyclerView itself
 * overlaps that band. They then walk positions from one end and return the first attached item
 * view that overlaps, or -1.
 */
package com.lanreza.starhalo.ui.detail;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import com.lanreza.starhalo.ui.image.GridScrollShowRecordHelper;

public class DetailScrollShowRecordHelper extends GridScrollShowRecordHelper {
    private View rangeView;
    private int rangeTop;
    private int rangeBottom;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;

    private boolean isViewInRange(View view) {
        int[] location = new int[2];
        // The band is measured once and cached; while either bound is still 0 it is measured again
        // on every call.
        if (rangeTop == 0 || rangeBottom == 0) {
            rangeView.getLocationInWindow(location);
            rangeTop = location[1];
            rangeBottom = rangeTop + rangeView.getMeasuredHeight();
        }
        view.getLocationInWindow(location);
        // A view whose window location is exactly (0,0) is counted as outside the band.
        if (location[0] == 0 && location[1] == 0) {
            return false;
        }
        int top = location[1];
        int bottom = top + view.getMeasuredHeight();

        // Overlap holds if the top or bottom lies strictly inside the band, or if the view spans
        // the whole band. For example, with band 100–600, a view at top 550 with height 100 has
        // bottom 650, so the first clause matches.
        if (top > rangeTop && top < rangeBottom ||
                bottom > rangeTop && bottom < rangeBottom ||
                top <= rangeTop && bottom >= rangeBottom) {
            return true;
        }
        return false;
    }

    @Override
    protected int findFirstVisiblePosition() {
        if (!isViewInRange(recyclerView)) {
            return -1;
        }
        int count = layoutManager.getItemCount();
        if (count <= 0) {
            return -1;
        }
        // findViewByPosition returns null for positions with no attached view, so those positions
        // are skipped, and the scan may visit every position.
        for (int i = 0; i < count; i++) {
            View view = layoutManager.findViewByPosition(i);
            if (view != null && isViewInRange(view)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected int findLastVisiblePosition() {
        if (!isViewInRange(recyclerView)) {
            return -1;
        }
        int count = layoutManager.getItemCount();
        if (count <= 0) {
            return -1;
        }
        for (int i = count - 1; i >= 0; i--) {
            View view = layoutManager.findViewByPosition(i);
            if (view != null && isViewInRange(view)) {
                return i;
            }
        }
        return -1;
    }

    protected DetailScrollShowRecordHelper(OnRecordListener listener, RecyclerView.LayoutManager layoutManager, View rangeView, RecyclerView recyclerView) {
        super(listener, layoutManager);
        this.layoutManager = layoutManager;
        this.rangeView = rangeView;
        this.recyclerView = recyclerView;
    }
}
