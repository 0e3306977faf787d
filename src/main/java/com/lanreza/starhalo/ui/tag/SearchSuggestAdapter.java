/*
 * RecyclerView adapter that shows each SuggestItem as one row, with the current keyword
 * highlighted and an icon chosen by the item's type. It keeps the list reference passed by its
 * creator, so addItems and clearItems also change the caller's list. The click listener given at
 * construction is handed to each new holder, which reports the clicked row's adapter position.
 */
package com.lanreza.starhalo.ui.tag;

import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanreza.starhalo.R;
import com.lanreza.starhalo.utils.WordUtil;

import java.util.List;

public class SearchSuggestAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Shared with the creator; changes made elsewhere appear only after a notify call.
     */
    private List<SuggestItem> items;
    public OnItemClickListener listener;

    private final Context context;
    private final LayoutInflater inflater;

    /**
     * Stays "" until setKeyword is called, so rows bound before then use an empty keyword for
     * highlighting.
     */
    private String keyword = "";

    public SearchSuggestAdapter(Context context, List<SuggestItem> items, OnItemClickListener listener) {
        this.items = items;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * Notifies even when list is null, which redraws the current rows.
     */
    public void addItems(List<SuggestItem> list) {
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because inflateViewHolder is the only place holders are created.
        bindSuggestViewHolder((SuggestViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * type is "history" or "server" as set by SearchAssociateFragment; only "history" changes how
     * the row is drawn.
     */
    public static class SuggestItem {
        public String word;
        public String type;
    }

    public SuggestViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        SuggestViewHolder holder = new SuggestViewHolder(inflater.inflate(R.layout.search_history_item, parent, false));
        holder.setListener(listener);
        return holder;
    }

    public void bindSuggestViewHolder(SuggestViewHolder holder, int position) {
        // highlights the current keyword inside the suggestion text
        SpannableString spannableString = WordUtil.highlightKeyword(context, R.color.red, items.get(position).word, keyword);
        holder.nameView.setText(spannableString);
        // The shared row layout has an English-name line and a delete button, which suggestion
        // rows keep hidden.
        holder.nameEnView.setVisibility(View.GONE);
        if ("history".equals(items.get(position).type)) {
            holder.iconView.setImageResource(R.drawable.icon_search_history);
        } else {
            holder.iconView.setImageResource(R.drawable.icon_search_search);
        }
        holder.deleteView.setVisibility(View.GONE);
    }

    public static class SuggestViewHolder extends RecyclerView.ViewHolder {

        OnItemClickListener listener;
        TextView nameView;
        TextView nameEnView;
        TextView totalView;
        ImageView iconView;
        ImageView deleteView;

        public void setListener(OnItemClickListener listener) {
            this.listener = listener;
        }

        SuggestViewHolder(View itemView) {
            super(itemView);
            // The click reads the position when the row is tapped, not when the holder is created,
            // so it stays correct after the row is rebound to another item.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is set right after construction in inflateViewHolder; the null
                    // check covers a holder with no listener.
                    if (listener != null) {
                        listener.onItemClick(getAdapterPosition());
                    }
                }
            });
            this.nameView = itemView.findViewById(R.id.item_name);
            this.nameEnView = itemView.findViewById(R.id.item_name_en);
            this.totalView = itemView.findViewById(R.id.total);
            this.iconView = itemView.findViewById(R.id.item_icon);
            this.deleteView = itemView.findViewById(R.id.item_delete);
        }
    }
}
