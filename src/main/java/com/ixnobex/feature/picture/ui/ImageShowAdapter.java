/*
 * Shows a list of Image entries as full-screen pages using the fragment_image_show layout. Each
 * page gets its own ImageShowHolder, and bind receives that page's Image. The fragment,
 * hideActions flag and referer given to the constructor are passed unchanged to every holder the
 * adapter creates.
 */
package com.ixnobex.feature.picture.ui;

import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixnobex.feature.picture.R;
import com.ixnobex.library.base.entity.Image;

import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;

public class ImageShowAdapter extends BaseQuickAdapter {

    private boolean hideActions = false;

    @Override
    protected void convert(BaseViewHolder holder, Object item) {
        // Each item is cast to Image, so the data list must hold only Image objects.
        convertImage(holder, (Image) item);
    }

    public ImageShowAdapter(SupportFragment fragment, List<Image> data, boolean hideActions, String referer) {
        super(R.layout.fragment_image_show, data);
        this.fragment = fragment;
        this.referer = referer;
        this.hideActions = hideActions;
    }

    private SupportFragment fragment;
    private String referer;

    protected void convertImage(BaseViewHolder holder, Image item) {
        // Only ImageShowHolder pages get data. A holder of any other type is left exactly as it
        // was created.
        if (holder instanceof ImageShowHolder) {
            ImageShowHolder refHolder = (ImageShowHolder) holder;
            refHolder.bind(item);
        }
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        // mLayoutResId is the layout passed to super, so each page inflates fragment_image_show.
        return new ImageShowHolder(getItemView(mLayoutResId, parent), fragment, hideActions, referer);
    }

}
