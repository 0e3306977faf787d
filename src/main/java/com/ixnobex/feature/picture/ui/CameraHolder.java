/*
 * Holder type that marks the camera entry cell. It adds no state.
 */
package com.ixnobex.feature.picture.ui;

import android.view.View;

import com.chad.library.adapter.base.BaseViewHolder;

public class CameraHolder extends BaseViewHolder {

    public CameraHolder(View view) {
        super(view);
    }

}
