/*
 * Computes spacing offsets for each item of a staggered grid so that columns and rows come out
 * evenly spaced, with outer side edges padded only on request. The layout params are cast to
 * StaggeredGridLayoutManager's, so the RecyclerView must use that manager. Full-span items get no
 * offsets.
 */
package com.lanreza.starhalo.ui.widget;

import android.graphics.Rect;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import android.view.View;

public class EqualGapItemDecoration extends RecyclerView.ItemDecoration {
    private int spanCount;
    private int space;
    private int edgeSpace;

    public EqualGapItemDecoration(int spanCount, int space, boolean includeEdge) {
        this.spanCount = spanCount;
        this.space = space;
        // The outer left and right edges get the full space only when includeEdge is set, while
        // top and bottom edges always use space.
        this.edgeSpace = (includeEdge) ? space : 0;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        StaggeredGridLayoutManager.LayoutParams staggeredLp = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
        // When isFullSpan() is true the item gets no offsets at all.
        if (staggeredLp.isFullSpan()) {
            outRect.set(0, 0, 0, 0);
        } else {
            int spanIndex = staggeredLp.getSpanIndex();
            int position = staggeredLp.getViewLayoutPosition();
            int totalCount = parent.getAdapter().getItemCount();
            boolean isLeftEdge = spanIndex == 0;
            boolean isRightEdge = spanIndex == (spanCount - 1);
            boolean isTopEdge = position < spanCount;
            // Row edges come from position: with spanCount 2 and 5 items, positions 0–1 are top
            // and 3–4 are bottom, since 3 >= 5 - 2.
            boolean isBottomEdge = position >= (totalCount - spanCount);
            // Inner sides take half each, so with space 10 two neighbouring columns meet 5 + 5 =
            // 10 apart.
            int normalGap = space / 2;
            outRect.set((isLeftEdge) ? edgeSpace :normalGap,
                    (isTopEdge) ? space : normalGap,
                    (isRightEdge)? edgeSpace :normalGap,
                    (isBottomEdge) ? space : 0);
        }
    }
}
