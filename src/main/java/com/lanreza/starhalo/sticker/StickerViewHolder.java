/*
 * Holds a grid cell's root view, sticker image and delete button, looked up once when the cell is
 * created so binding does not search the layout again.
 */
package com.lanreza.starhalo.sticker;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanreza.starhalo.R;

public class StickerViewHolder extends RecyclerView.ViewHolder {

    ImageView imageView;
    ImageView deleteButton;
    View itemView;
    StickerViewHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;
        deleteButton = itemView.findViewById(R.id.delete);
        imageView = itemView.findViewById(R.id.sticker_pack_list_item_image);
    }


}
