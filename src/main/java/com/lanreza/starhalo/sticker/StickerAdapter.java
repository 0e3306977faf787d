/*
 * Binds each sticker of one pack into a grid cell, loading its image from the sticker directory.
 * While in selectable mode, each cell shows a delete button that reports the sticker's identifier
 * and position to an OnStickerDeleteListener. The owning screen swaps the list and mode through
 * the setters and must call notifyDataSetChanged itself, since neither setter does.
 */
package com.lanreza.starhalo.sticker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ixnobex.library.base.imageloader.ImageLoaderHolder;
import com.lanreza.starhalo.R;

import java.util.List;

public class StickerAdapter extends RecyclerView.Adapter<StickerViewHolder> {

    private List<Sticker> stickers;
    private OnStickerDeleteListener listener;
    String packIdentifier;
    boolean selectable = false;


    StickerAdapter(List<Sticker> stickers, String packIdentifier, OnStickerDeleteListener listener) {
        this.stickers = stickers;
        this.packIdentifier = packIdentifier;
        this.listener = listener;

    }

    public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View itemView = layoutInflater.inflate(R.layout.sticker_packs_list_item, parent, false);
        return new StickerViewHolder(itemView);
    }

    public void onBindViewHolder(final StickerViewHolder holder, final int position) {
        final Sticker sticker = stickers.get(position);
        final Context context = holder.itemView.getContext();
        // The image path is the provider's sticker directory followed directly by the sticker
        // identifier, so the identifier doubles as the file name inside that directory.
        ImageLoaderHolder.getInstance().getLoader().displayPlaceholder(context, holder.imageView, StickerContentProvider.getStickerDirPath(context) + sticker.identifier, 0);
        if (selectable) {
            holder.deleteButton.setVisibility(View.VISIBLE);
            // The position is captured at bind time, so the listener receives the position this
            // cell had when it was last bound.
            holder.deleteButton.setOnClickListener(view -> onItemClicked(sticker, position, view));
        } else {
            holder.deleteButton.setVisibility(View.GONE);
        }
    }

    private void onItemClicked(Sticker sticker, int position, View view) {
        // With no listener the delete button is shown but does nothing.
        if (listener != null) {
            listener.onDelete(sticker.identifier, position);
        }
    }

    @Override
    public int getItemCount() {
        return stickers.size();
    }

    public void setStickers(List<Sticker> stickers) {
        this.stickers = stickers;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public interface OnStickerDeleteListener {

        void onDelete(String identifier, int position);
    }
}
