/*
 * Plain holder for one row view; the adapter reaches the row's slot views through itemView.
 */
package com.ixnobex.feature.emoji.picker;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

class EmojiViewHolder extends RecyclerView.ViewHolder {

    public EmojiViewHolder(View itemView) {
        super(itemView);
    }
}
