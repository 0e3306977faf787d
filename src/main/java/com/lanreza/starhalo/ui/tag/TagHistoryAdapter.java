/*
 * Lists tag history entries, each showing a tag name and an English name, with a delete icon. The
 * total view is hidden. Each holder gets the listener when it is created and reports row and
 * delete taps by adapter position. The caller maps that position back to its own list and calls
 * setTags after a change. A null list shows no rows.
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
import com.lanreza.starhalo.entity.TagAssociationEntity;

import java.util.List;

public class TagHistoryAdapter extends RecyclerView.Adapter {
    private final LayoutInflater inflater;
    private final Context context;
    private List<TagAssociationEntity> tags;
    /**
     * Handed to each holder when it is created. Assigning this field later only reaches holders
     * created afterwards.
     */
    public OnItemActionListener listener;

    public interface OnItemActionListener {
        void onDeleteClick(int position);

        void onItemClick(int position);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder is the only place holders are made for this adapter.
        bindHolder((NormalTextViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public TagHistoryAdapter(Context context, List<TagAssociationEntity> data, OnItemActionListener listener) {
        // The caller's list object itself is kept. Changes the caller makes to it appear only
        // after a notify call such as the one in setTags.
        this.tags = data;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    public void setTags(List<TagAssociationEntity> data) {
        this.tags = data;
        // Redraws all rows, because the new list may differ in any position.
        notifyDataSetChanged();
    }

    public NormalTextViewHolder createHolder(ViewGroup parent, int viewType) {
        NormalTextViewHolder viewHolder = new NormalTextViewHolder(inflater.inflate(R.layout.search_history_item, parent, false));
        viewHolder.setListener(listener);

        return viewHolder;
    }

    public void bindHolder(NormalTextViewHolder holder, int position) {
        // Both lookups assume position is below the size of the current list, which getItemCount
        // ensures for RecyclerView binds.
        holder.nameView.setText(tags.get(position).getTag());
        holder.nameEnView.setText(tags.get(position).getTag_en());
        // The total count is always hidden in this list.
        holder.totalView.setVisibility(View.GONE);
    }

    public static class NormalTextViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView nameEnView;
        ImageView deleteView;
        TextView totalView;
        OnItemActionListener listener;

        public void setListener(OnItemActionListener listener) {
            this.listener = listener;
        }

        NormalTextViewHolder(View itemView) {
            super(itemView);
            this.nameView = itemView.findViewById(R.id.item_name);
            this.deleteView = (ImageView) itemView.findViewById(R.id.item_delete);
            this.nameEnView = itemView.findViewById(R.id.item_name_en);
            this.totalView = itemView.findViewById(R.id.total);
            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while a
                        // layout is pending, for example right after a removal. The listener
                        // receives that value as it is.
                        listener.onDeleteClick(getAdapterPosition());
                    }
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(getAdapterPosition());
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so no bind runs before setTags supplies data.
        return tags == null ? 0 : tags.size();
    }
}
