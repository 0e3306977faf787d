package com.ixnobex.library.base.widget.photoview;

import android.view.View;

/**
 * A single tap anywhere on a PhotoView; x and y are in view coordinates.
 */
public interface OnViewTapListener {
    void onViewTap(View view, float x, float y);
}
