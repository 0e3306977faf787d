/*
 * Shows menu entries as cards in the grid, drawing each entry's icon, title and background color.
 * It reports card clicks to a single listener as the holder's adapter position and leaves the
 * action to the caller.
 */
package com.lanreza.starhalo.ui.me;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanreza.starhalo.R;
import com.lanreza.starhalo.ui.widget.ItemClickListener;

import java.util.List;

public class MeSetAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    LayoutInflater inflater;
    List<MeFragment.MenuItem> items;
    private ItemClickListener itemClickListener;

    public MeSetAdapter(Context context, List<MeFragment.MenuItem> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = inflater.inflate(R.layout.set_item, parent, false);
        final ItemViewHolder mViewHolder = new ItemViewHolder(rootView);
        // The click handler is attached once per holder. It reads getAdapterPosition when the
        // click happens, so a recycled holder reports the entry it currently shows. With no
        // listener set, clicks are ignored.
        mViewHolder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null)
                    itemClickListener.onItemClick(mViewHolder.getAdapterPosition(), v, mViewHolder);
            }
        });
        return mViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder viewHolder = (ItemViewHolder) holder;
            MeFragment.MenuItem item = items.get(position);
            viewHolder.icon.setImageResource(item.iconRes);
            viewHolder.title.setText(item.title);
            // Each cell's background is the entry's color value as given, for example -1 for the
            // grid items built in MeFragment.
            viewHolder.contentLayout.setBackgroundColor(item.color);
        }
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty and shows no cells.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView title;
        CardView card;
        View contentLayout;

        public ItemViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.imageView);
            title = itemView.findViewById(R.id.textView);
            card = itemView.findViewById(R.id.card_view);
            contentLayout = itemView.findViewById(R.id.content_layout);
        }
    }
}
