/*
 * Binds each TagEntity into a grid card showing the title, the category icon with a placeholder,
 * and the card background taken from the entity's first color.
 */
package com.lanreza.starhalo.ui.tag;

import android.graphics.Color;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixnobex.library.base.imageloader.ImageLoaderHolder;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.entity.TagEntity;

public class TagGridAdapter extends BaseQuickAdapter<TagEntity, BaseViewHolder> {

    public TagGridAdapter() {
        super(R.layout.view_tag_grid_category);
    }

    @Override
    protected void convert(BaseViewHolder helper, TagEntity tagEntity) {
        bindGridItem(helper, tagEntity);
    }

    protected void bindGridItem(BaseViewHolder helper, TagEntity entity){
        helper.setText(R.id.tvTitle, entity.getCate1());
        ImageView categoryIcon = helper.getView(R.id.ivCategory);
        ImageLoaderHolder.getInstance().getImageLoader().displayPlaceholder(mContext, categoryIcon,
                entity.getIcon(), R.drawable.icon_category_empty);
        CardView cardView = helper.getView(R.id.cardView);
        // getColor1 must hold a string that Color.parseColor accepts, such as #RRGGBB; it is not
        // trimmed, and parseColor throws IllegalArgumentException for anything it cannot read.
        cardView.setCardBackgroundColor(Color.parseColor(entity.getColor1()));
    }
}
