/*
 * RecyclerView adapter that shows search-history strings, one row per entry, and forwards row taps
 * and delete-icon taps to an OnHistoryItemListener. The adapter hands its listener to each view
 * holder as the holder is created. The holder then reports only the clicked adapter position, so
 * the receiver maps that position back to its own list. setItems swaps the backing list and
 * redraws every row.
 */
package com.lanreza.starhalo.ui.tag;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanreza.starhalo.R;

import java.util.List;

public class SearchHistoryAdapter extends RecyclerView.Adapter {
    private List<String> items;
    private final LayoutInflater inflater;
    private final Context context;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder builds a HistoryViewHolder for every view
        // type.
        bindHistoryHolder((HistoryViewHolder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createHistoryHolder(viewGroup, viewType);
    }

    public SearchHistoryAdapter(Context context, List<String> items, OnHistoryItemListener listener) {
        // The list is kept by reference, so later changes the caller makes to it appear at the
        // next redraw; a null list means no rows.
        this.items = items;
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    public void setItems(List<String> items) {
        this.items = items;
        // Every row is redrawn, since no finer change information is passed.
        this.notifyDataSetChanged();
    }

    public SearchHistoryAdapter.HistoryViewHolder createHistoryHolder(ViewGroup viewGroup,
                                                                             int viewType) {
        HistoryViewHolder historyViewHolder = new HistoryViewHolder(inflater.inflate(
                R.layout.search_history_item, viewGroup, false));
        historyViewHolder.setListener(listener);
        return historyViewHolder;
    }

    public void bindHistoryHolder(SearchHistoryAdapter.HistoryViewHolder holder, int position) {
        holder.nameView.setText(items.get(position));
        // Rows are recycled, so the English-name and total views are hidden on each bind rather
        // than once at creation.
        holder.nameEnView.setVisibility(View.GONE);
        holder.totalView.setVisibility(View.GONE);
    }


    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public static class HistoryViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        ImageView deleteView;
        TextView nameEnView;
        TextView totalView;
        OnHistoryItemListener listener;

        public void setListener(OnHistoryItemListener listener) {
            this.listener = listener;
        }

        HistoryViewHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.item_name);
            deleteView = view.findViewById(R.id.item_delete);
            nameEnView = view.findViewById(R.id.item_name_en);
            totalView = view.findViewById(R.id.total);

            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // getAdapterPosition returns -1 when the holder is not bound to a position
                        // at click time, so receivers must check the value before indexing.
                        listener.onItemDelete(getAdapterPosition());
                    }
                }
            });
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(getAdapterPosition());
                    }
                }
            });
        }
    }

    public interface OnHistoryItemListener{
        void onItemDelete(int position);
        void onItemClick(int position);
    }

    /**
     * Handed to each holder when it is created; assigning a new listener later does not reach
     * holders that already exist.
     */
    public OnHistoryItemListener listener;
}
