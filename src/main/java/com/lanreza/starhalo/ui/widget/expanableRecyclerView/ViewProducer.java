/*
 * Interface that pairs building a view holder with filling it, plus a plain holder class that only
 * wraps a given view.
 */
package com.lanreza.starhalo.ui.widget.expanableRecyclerView;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Creates {@link RecyclerView.ViewHolder}s and populates them with data
 */
public interface ViewProducer {

    RecyclerView.ViewHolder createViewHolder(ViewGroup parent);

    /**
     * No data argument is passed, so each implementation supplies its own data.
     */
    void bindViewHolder(RecyclerView.ViewHolder holder);

    class DefaultEmptyViewHolder extends RecyclerView.ViewHolder {
        public DefaultEmptyViewHolder(View itemView) {
            super(itemView);
        }
    }
}
