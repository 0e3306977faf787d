/*
 * Spaces items by giving each non-full-span item half the requested space on every side. The same
 * half is added once to the RecyclerView's own padding, so the outer margin equals the gap between
 * items.
 */
package com.lanreza.starhalo.ui.widget;

import android.graphics.Rect;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
    private int space;
    private boolean paddingApplied;

    public SpacesItemDecoration(int space) {
        // Stored already halved: passing 20 gives 10 per side, so neighbours sit 20 apart and
        // edges get 10 padding plus 10 offset.
        this.space = space / 2;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp instanceof StaggeredGridLayoutManager.LayoutParams
                && ((StaggeredGridLayoutManager.LayoutParams) lp).isFullSpan()) {
            outRect.set(0,0,0,0);
        } else {
            // getItemOffsets runs for every item on every layout, so the flag keeps the padding
            // from growing more than once per decoration instance.
            if (!paddingApplied) {
                parent.setPadding(parent.getPaddingLeft() + space,
                        parent.getPaddingTop() + space,
                        parent.getPaddingRight() + space,
                        parent.getPaddingBottom() + space);
                // Without this, items would be clipped at the added padding instead of scrolling
                // through it.
                parent.setClipToPadding(false);
                paddingApplied = true;
            }

            outRect.top = space;
            outRect.bottom = space;
            outRect.left = space;
            outRect.right = space;
        }
    }
}
