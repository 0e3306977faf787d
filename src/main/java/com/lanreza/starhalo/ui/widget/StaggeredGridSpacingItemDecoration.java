/*
 * Item decoration for StaggeredGridLayoutManager that gives full-span items no offsets and spaces
 * the others by their span column and layout position.
 */
package com.lanreza.starhalo.ui.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class StaggeredGridSpacingItemDecoration extends RecyclerView.ItemDecoration {

  private int spanCount;
  private int spacing;
  private int edgeSpacing;

  public StaggeredGridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
    this.spanCount = spanCount;
    this.spacing = spacing;
    this.edgeSpacing = includeEdge ? this.spacing : 0;
  }

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    // The cast assumes the RecyclerView uses StaggeredGridLayoutManager, and getAdapter below
    // assumes an adapter is set; otherwise this throws.
    StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) view
        .getLayoutParams();
    if (params.isFullSpan()) {
      outRect.set(0, 0, 0, 0);
    } else {
      int column = params.getSpanIndex();
      int position = params.getViewLayoutPosition();//获取item在layout中的位置
      int itemCount = parent.getAdapter().getItemCount();

      final boolean isFirstColumn = column == 0;
      final boolean isLastColumn = column == (this.spanCount - 1);
      final boolean isFirstRow = column < this.spanCount;
      // True for the last spanCount positions: with 10 items and 2 spans, positions 8 and 9 get
      // bottom spacing.
      final boolean isLastRow = position >= itemCount - this.spanCount;

      int halfSpacing = this.spacing / 2;
      // Inner sides get half spacing so that neighbours add up to one full gap (spacing 20 gives
      // 10 + 10); outer columns get edgeSpacing, which is 0 unless includeEdge was set.
      outRect.set(isFirstColumn ? this.edgeSpacing : halfSpacing,
          isFirstRow ? this.spacing : halfSpacing,
          isLastColumn ? this.edgeSpacing : halfSpacing,
          isLastRow ? this.spacing : 0);
    }
  }
}
