/*
 * Holds the history divider row: create inflates view_history_divider without attaching it to
 * parent, leaving attachment to the RecyclerView, and sets the given listener on the whole row.
 */
package com.lanreza.starhalo.ui.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseViewHolder;
import com.lanreza.starhalo.R;

public class HistoryViewHolder extends BaseViewHolder {

    public static HistoryViewHolder create(Context context, ViewGroup parent, View.OnClickListener clickListener) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.view_history_divider, parent, false);
        view.setOnClickListener(clickListener);
        return new HistoryViewHolder(view);
    }

    public HistoryViewHolder(View itemView) {
        super(itemView);
    }
}
