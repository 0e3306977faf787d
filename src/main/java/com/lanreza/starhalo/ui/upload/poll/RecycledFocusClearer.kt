/*
 * Recycler listener that clears focus from any recycled item view that holds focus itself or
 * through a focused child.
 */
package com.lanreza.starhalo.ui.upload.poll

import androidx.recyclerview.widget.RecyclerView

object RecycledFocusClearer : RecyclerView.RecyclerListener {
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        val itemView = holder.itemView
        if (itemView.hasFocus()) {
            itemView.clearFocus()
        }
    }
}
