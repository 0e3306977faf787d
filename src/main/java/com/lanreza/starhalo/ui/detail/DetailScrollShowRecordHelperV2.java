/*
 * Limits the V2 grid helper's first and last visible positions to items whose on-screen extent
 * overlaps the vertical band covered by rangeView in window coordinates. Each finder returns -1
 * unless recyclerView itself overlaps that band. It then scans adapter positions from its own end.
 */
package com.lanreza.starhalo.ui.detail;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import com.lanreza.starhalo.ui.image.GridScrollShowRecordHelperV2;

public class DetailScrollShowRecordHelperV2 extends GridScrollShowRecordHelperV2 {
    private  RecyclerView rangeView;
    private  int rangeTop;
    private  int rangeBottom;
    private  RecyclerView recyclerView;
    private  RecyclerView.LayoutManager layoutManager2;

    private boolean isViewInRange(View view) {
        int[] location = new int[2];
        // rangeTop and rangeBottom are filled lazily from rangeView's window position and measured
        // height. A band starting at window y 0 leaves rangeTop at 0, so the band is measured
        // again on each call.
        if (rangeTop == 0 || rangeBottom == 0) {
            rangeView.getLocationInWindow(location);
            rangeTop = location[1];
            rangeBottom = rangeTop + rangeView.getMeasuredHeight();
        }
        view.getLocationInWindow(location);
        // A view that reports window location (0,0) returns false before the overlap test.
        if (location[0] == 0 && location[1] == 0) {
            return false;
        }
        int top = location[1];
        int bottom = top + view.getMeasuredHeight();

        // With band 200–800, a view at top 150 with height 100 has bottom 250 and matches the
        // bottom clause. A view at top 800 that is shorter than the band fails, because both
        // bounds are strict.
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
        int count = layoutManager2.getItemCount();
        if (count <= 0) {
            return -1;
        }
        for (int i = 0; i < count; i++) {
            View view = layoutManager2.findViewByPosition(i);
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
        int count = layoutManager2.getItemCount();
        if (count <= 0) {
            return -1;
        }
        // The backward scan passes over positions whose view is null because it is not attached.
        for (int i = count - 1; i >= 0; i--) {
            View view = layoutManager2.findViewByPosition(i);
            if (view != null && isViewInRange(view)) {
                return i;
            }
        }
        return -1;
    }

    protected DetailScrollShowRecordHelperV2(RecordListener listener, RecyclerView.LayoutManager layoutManager, RecyclerView rangeView, RecyclerView recyclerView) {
        super(listener, layoutManager);
        // The layout manager is passed to the superclass and also kept here for item lookups.
        this.layoutManager2 = layoutManager;
        this.rangeView = rangeView;
        this.recyclerView = recyclerView;
    }
}
