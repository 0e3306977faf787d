package com.ixnobex.feature.picture.ui;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * GridLayoutManager 的 ItemDecoration
 */

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * 每行的 item 数目
     */
    private int spanCount;

    /**
     * 间隙
     */
    private int spacing;

    /**
     * 是否包含边缘间隙
     */
    private boolean includeEdge;

    /**
     * 构造函数
     * @param spanCount 每行的 item 数目
     * @param spacing 间隙
     * @param includeEdge 是否包含边缘间隙
     */
    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        //获取 item 的各种信息
        int position = parent.getChildAdapterPosition(view);
        int column = position % spanCount; // item column

        if (includeEdge) {
            //在   includeEdge true 的前提下
            //如果item是第一列, 则left=spacing,right=spacing/3;如果是第二列left=2*spacing/3,right也等于2*spacing/3,第三列left=spacing/3,right=spacing。
            //如果item在第一行，则top为spacing，否则top等于0；bottom永远等于spacing
            outRect.left = spacing - column * spacing / spanCount;
            // With spanCount 4 and spacing 8, the (left, right) pairs are (8,2), (6,4), (4,6),
            // (2,8). Neighbouring right plus left always adds up to 8.
            outRect.right = (column + 1) * spacing / spanCount;

            if (position < spanCount) { // top edge
                outRect.top = spacing;
            }
            outRect.bottom = spacing; // item bottom
        } else {
            //在   includeEdge false 的前提下
            //如果是第一列 则left等于0，right等于2*spacing/3,如果是第二列left=right=spacing/3,
            //如果是第三列 left=2*spacing/3,她的right等于0。或者说每行的第一个item left=0，和最后一个right=0
            //只有第一行的item有top=0属性，其余为space
            outRect.left = column * spacing / spanCount;
            // With spanCount 4 and spacing 8, the (left, right) pairs are (0,6), (2,4), (4,2),
            // (6,0). Integer division can make gaps differ by a pixel when spacing is not a
            // multiple of spanCount.
            outRect.right = spacing - (column + 1) * spacing / spanCount;
            // Only rows after the first get a top gap and bottom stays 0, so vertical gaps equal
            // spacing with no outer edge.
            if (position >= spanCount) {
                outRect.top = spacing; // item top
            }
        }
    }
}
