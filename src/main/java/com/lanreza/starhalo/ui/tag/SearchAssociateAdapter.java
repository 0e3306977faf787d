/*
 * Shows search suggestions, putting each item's text in a row with the current keyword highlighted
 * in red by WordUtil.highlight. The row icon depends on whether the item came from history. It
 * reuses the search_history_item layout, hiding the delete icon and the English name, so a row tap
 * is the only action. addItems and clear change the list passed to the constructor in place, so
 * that list must be non-null and mutable, and the caller sees the changes. setKeyword does not
 * refresh anything, so the keyword should be set before addItems to make the newly bound rows
 * highlight against it.
 */
package com.lanreza.starhalo.ui.tag;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanreza.starhalo.R;
import com.lanreza.starhalo.utils.WordUtil;

import java.util.List;

public class SearchAssociateAdapter extends RecyclerView.Adapter<SearchAssociateAdapter.NormalTextViewHolder> {

    /**
     * Shared with the caller and changed in place by addItems and clear.
     */
    private List<AssociateItem> items;
    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Starts empty and is read on every bind, so a keyword change reaches only rows bound after
     * it.
     */
    private String keyword = "";
    /**
     * A source of exactly "history" picks the history icon; any other value, including null, picks
     * the search icon.
     */
    public static class AssociateItem{
        public String text;
        public String source;
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    public ItemClickListener listener;

    public SearchAssociateAdapter(Context context, List<AssociateItem> items, ItemClickListener listener) {
        this.items = items;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    /**
     * Does not notify the adapter; visible rows keep the old highlight until the next rebind, such
     * as the one addItems triggers.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * New suggestions are appended after existing ones; a null argument adds nothing but still
     * refreshes all rows.
     */
    public void addItems(List<AssociateItem> associateItems){
        if (associateItems != null) {
            items.addAll(associateItems);
        }
        notifyDataSetChanged();
    }
    /**
     * Empties the caller's list as well, since it is the same object.
     */
    public void clear(){
        items.clear();
        notifyDataSetChanged();
    }

    public static class NormalTextViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        ImageView iconView;
        TextView nameEnView;
        ImageView deleteView;
        TextView totalView;
        /**
         * The adapter's listener as it was when this holder was created.
         */
        ItemClickListener listener;
        public void setListener(ItemClickListener listener) {
            this.listener = listener;
        }

        NormalTextViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.item_name);
            nameEnView = view.findViewById(R.id.item_name_en);
            totalView = view.findViewById(R.id.total);
            iconView = view.findViewById(R.id.item_icon);
            deleteView = view.findViewById(R.id.item_delete);

            // Only whole-row taps are wired; the delete icon is hidden at bind, so it offers no
            // action.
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
     * The int passed in here is RecyclerView's view type, not a row position.
     */
    public NormalTextViewHolder createHolder(ViewGroup parent,  int position) {
        View v = inflater.inflate(R.layout.search_history_item, parent, false);
        NormalTextViewHolder holder = new NormalTextViewHolder(v);
        holder.setListener(listener);
        return holder;
    }

    public void bindHolder(NormalTextViewHolder holder,
                            int position) {
        // The span is rebuilt on each bind from the current keyword, so recycled rows never keep
        // an old highlight.
        SpannableString text = WordUtil.highlight(context, R.color.red, items.get(position).text, keyword);
        holder.nameView.setText(text);
        holder.nameEnView.setVisibility(View.GONE);
        // The constant goes first, so a null source falls into the else branch instead of
        // throwing.
        if("history".equals(items.get(position).source)) {
            holder.iconView.setImageResource(R.drawable.icon_search_history);
        }else{
            holder.iconView.setImageResource(R.drawable.icon_search_search);
        }
        holder.deleteView.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return items == null ? 0 : items.size();
    }

}
