package com.ixnobex.feature.contactshare;

/**
 * Receives the index of the selected item.
 */
public interface OnSelectListener {
    void onSelected(int index);
}
