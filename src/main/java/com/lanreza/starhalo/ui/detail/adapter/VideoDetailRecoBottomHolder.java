/*
 * Holds the bottom row of the recommendation section, inflated from item_video_detail_data_2, with
 * an expand button that callers show or hide.
 */
package com.lanreza.starhalo.ui.detail.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseViewHolder;
import com.lanreza.starhalo.R;

/**
 * Description: 底部推荐区: 展开按钮
 */

public class VideoDetailRecoBottomHolder extends BaseViewHolder {

    public static VideoDetailRecoBottomHolder create(ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.item_video_detail_data_2, parent, false);
        return new VideoDetailRecoBottomHolder(view);
    }

    public VideoDetailRecoBottomHolder(View v) {
        super(v);
    }

    public void setExpandVisible(boolean visible, View.OnClickListener listener) {
        View viewExpand = getView(R.id.ivExpand);
        viewExpand.setVisibility(visible ? View.VISIBLE : View.GONE);
        // The listener is set even when the button is hidden, and passing null removes the earlier
        // one.
        viewExpand.setOnClickListener(listener);
    }
}
