/*
 * Binds each VideoEntity to the item_explore_sub_view layout and registers click listeners on the
 * thumbnail and tvMore views of every row. setNewData replaces the whole list and then appends one
 * blank VideoEntity. Because that entity has no item id, bindItem hides its thumbnail, so the list
 * always ends with a row that has no image.
 */
package com.lanreza.starhalo.ui.tag;

import android.text.TextUtils;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixnobex.library.base.imageloader.ImageLoaderHolder;
import com.ixnobex.library.base.imageloader.ImageOptionsFactory;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.entity.VideoEntity;
import com.lanreza.starhalo.utils.AppUtils;

import java.util.List;

public class ExploreSubAdapter extends BaseQuickAdapter<VideoEntity, BaseViewHolder> {
    public ExploreSubAdapter() {
        super(R.layout.item_explore_sub_view);
    }

    public void setNewData(List<VideoEntity> data) {
        this.getData().clear();
        this.getData().addAll(data);
        // This extra entity is added after the real items on every call, so an empty input list
        // still produces one row.
        this.getData().add(new VideoEntity());
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder holder, VideoEntity item) {
        bindItem(holder, item);
    }

    protected void bindItem(BaseViewHolder holder, VideoEntity item) {
        holder.addOnClickListener(R.id.thumb);
        holder.addOnClickListener(R.id.tvMore);
        // An empty or null item id hides the thumbnail and skips image loading.
        if (TextUtils.isEmpty(item.getItem_id())) {
            holder.setVisible(R.id.thumb, false);
        } else {
            holder.setVisible(R.id.thumb, true);
            ImageView thumb = holder.getView(R.id.thumb);
            // The placeholder colour is chosen from the layout position, so neighbouring rows can
            // get different background shades while their images load.
            ImageLoaderHolder.getInstance().getLoader().displayWithOptions(item.getImg(), thumb,
                    ImageOptionsFactory.withPlaceholder(AppUtils.getLightThumbBgColor(holder.getLayoutPosition())));
        }
    }

}
