/*
 * Item decoration that puts equal space around each non-full-span item and adds the same amount
 * once to the RecyclerView's own padding, turning off clipping so items scroll through it.
 */
package com.lanreza.starhalo.ui.widget;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int spacing;
    private boolean padded;

    public SpacingItemDecoration(int spacing) {
        // Each item side gets half: spacing 16 gives 8 per side and 16 between neighbours, and the
        // edges get 8 plus 8 of padding; odd values round down.
        this.spacing = spacing / 2;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view,
                          RecyclerView parent, RecyclerView.State state) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
            if (((StaggeredGridLayoutManager.LayoutParams) layoutParams).isFullSpan()) {
                outRect.set(0, 0, 0, 0);
                return;
            }
        }
        // padded belongs to the instance, so reusing one decoration on a second RecyclerView
        // leaves that one unpadded.
        if (!padded) {
            parent.setPadding(parent.getPaddingLeft() + spacing, parent.getPaddingTop() + spacing,
                    parent.getPaddingRight() + spacing, parent.getPaddingBottom() + spacing);
            parent.setClipToPadding(false);
            padded = true;
        }
        outRect.top = spacing;
        outRect.bottom = spacing;
        outRect.left = spacing;
        outRect.right = spacing;
    }
}
