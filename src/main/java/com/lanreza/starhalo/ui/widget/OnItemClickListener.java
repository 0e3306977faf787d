/*
 * Callback for a RecyclerView item click, receiving the position, the clicked view and its
 * ViewHolder.
 */
package com.lanreza.starhalo.ui.widget;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public interface OnItemClickListener {
    void onItemClick(int position, View view, RecyclerView.ViewHolder holder);
}
