/*
 * Holder type for ordinary media cells, set apart only by its class.
 */
package com.ixnobex.feature.picture.ui;

import android.view.View;

import com.chad.library.adapter.base.BaseViewHolder;

public class MediaHolder extends BaseViewHolder {

    public MediaHolder(View view) {
        super(view);
    }
}
