/*
 * Binds a list of MenuItem2 entries from MoreDialog to fixed-width icon-and-label cells and
 * forwards each cell click, with its adapter position, to one listener set from outside.
 */
package com.lanreza.starhalo.ui.dialog.more;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanreza.starhalo.R;
import com.lanreza.starhalo.ui.dialog.more.MoreDialog.MenuItem2;
import com.lanreza.starhalo.ui.widget.OnItemClickListener;
import com.lanreza.starhalo.utils.ScreenUtil;

import java.util.List;

public class MoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    LayoutInflater inflater;
    /**
     * Held by reference, so changes the dialog makes to an item, such as its iconRes, appear on
     * the next bind of that position.
     */
    List<MenuItem2> items;
    private OnItemClickListener itemClickListener;

    public MoreAdapter(Context context, List<MenuItem2> items) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.more_item, parent, false);
        // four items per screen width with 8dp gaps
        int itemWidth = (ScreenUtil.getScreenWidth(context) - ScreenUtil.dpToPx(context, 8.0F) * 5) / 4;
        view.setLayoutParams(new ViewGroup.LayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        ItemViewHolder holder = new ItemViewHolder(view);
        // The listener is attached once per created holder and reads the holder's position at
        // click time, so a recycled cell reports the item it currently shows.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored until setOnItemClickListener has been called.
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(holder.getAdapterPosition(), v, holder);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder h = (ItemViewHolder) holder;
            MoreDialog.MenuItem2 menuItem = items.get(position);
            h.icon.setImageResource(menuItem.iconRes);
            h.label.setText(menuItem.title);
        }
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        TextView label;

        public ItemViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.imageView);
            label = itemView.findViewById(R.id.textView);
        }
    }
}
