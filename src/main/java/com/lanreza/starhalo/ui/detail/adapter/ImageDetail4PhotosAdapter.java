/*
 * Binds AttachmentEntity items into ImageDetail4PhotosHolder views. onCreateDefViewHolder builds
 * each holder with the fragment given to the constructor, and convert forwards every item through
 * bindAttachment to the holder's bind.
 */
package com.lanreza.starhalo.ui.detail.adapter;

import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseViewHolder;
import com.lanreza.starhalo.entity.AttachmentEntity;
import com.lanreza.starhalo.ui.base.BaseRecyclerAdapter;

import me.yokeyword.fragmentation.SupportFragment;

public class ImageDetail4PhotosAdapter extends BaseRecyclerAdapter<AttachmentEntity, BaseViewHolder> {

    private SupportFragment fragment;

    @Override
    protected void convert(BaseViewHolder helper, AttachmentEntity item) {
        bindAttachment(helper, item);
    }

    protected void bindAttachment(BaseViewHolder h, AttachmentEntity d) {
        // Only holders built by onCreateDefViewHolder have this type; any other holder is left
        // unbound.
        if (h instanceof ImageDetail4PhotosHolder) {
            ((ImageDetail4PhotosHolder) h).bind(d);
        }
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return new ImageDetail4PhotosHolder(getItemView(mLayoutResId, parent), fragment);
    }

    protected ImageDetail4PhotosAdapter(SupportFragment fragment) {
        super(0);
        this.fragment = fragment;
    }
}
