/*
 * Shows a list of strings as rows inflated from search_history_item and hands row taps and
 * delete-icon taps back to an ItemListener as adapter positions. Each holder keeps the listener it
 * was given when it was created. setItems swaps the whole list and rebinds every row. Binding
 * fills only the name text and hides the two secondary text views.
 */
package com.lanreza.starhalo.ui.tag;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanreza.starhalo.R;

import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.NormalTextViewHolder> {

    /**
     * Held by reference, not copied, so changes the caller makes to this list show up on the next
     * rebind; null is allowed and gives zero rows.
     */
    private List<String> items;
    private final Context context;
    private final LayoutInflater inflater;

    public interface ItemListener {
        void onItemDelete(int position);
        void onItemClick(int position);
    }

    /**
     * Read only in createHolder, so assigning a new listener later reaches only holders created
     * after that.
     */
    public ItemListener listener;

    public HistoryAdapter(Context context, List<String> items, ItemListener listener) {
        this.items = items;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    /**
     * No diff is computed, so notifyDataSetChanged rebinds every visible row even when only one
     * entry changed.
     */
    public void setItems(List<String> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public static class NormalTextViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        ImageView deleteView;
        TextView nameEnView;
        TextView totalView;
        /**
         * The adapter's listener as it was when this holder was created.
         */
        ItemListener listener;
        public void setListener(ItemListener listener) {
            this.listener = listener;
        }

        NormalTextViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.item_name);
            deleteView = (ImageView) view.findViewById(R.id.item_delete);
            nameEnView = view.findViewById(R.id.item_name_en);
            totalView = view.findViewById(R.id.total);
            // getAdapterPosition is read at click time, so the index reflects any inserts or
            // removals since the row was bound.
            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onItemDelete(getAdapterPosition());
                    }
                }
            });

            // The delete icon handles its own clicks, so tapping it reaches onItemDelete only and
            // does not also fire this row click.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onItemClick(getAdapterPosition());
                    }
                }
            });
        }

    }

    @Override
    public NormalTextViewHolder onCreateViewHolder(ViewGroup parent,  int position) {
        return createHolder(parent, position);
    }

    @Override
    public void onBindViewHolder(NormalTextViewHolder holder,
                                 int position) {
        bindHolder(holder, position);
    }

    /**
     * The int RecyclerView passes to onCreateViewHolder is the view type, not a row position.
     */
    public NormalTextViewHolder createHolder(ViewGroup parent,  int position) {
        View v = inflater.inflate(R.layout.search_history_item, parent, false);
        NormalTextViewHolder holder = new NormalTextViewHolder(v);
        holder.setListener(listener);
        return holder;
    }

    /**
     * The name_en and total views are hidden on every bind because this layout also carries them
     * for other lists, such as SearchAssociateAdapter.
     */
    public void bindHolder(NormalTextViewHolder holder,
                            int position) {
        holder.nameView.setText(items.get(position));
        holder.nameEnView.setVisibility(View.GONE);
        holder.totalView.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be attached before any history is
        // loaded.
        return items == null ? 0 : items.size();
    }

}
