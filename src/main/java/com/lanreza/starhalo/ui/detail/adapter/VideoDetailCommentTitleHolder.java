/*
 * Holds the header row of the comment section, inflated from item_video_detail_data_3. Its empty
 * area switches between a loading indicator and an empty layout.
 */
package com.lanreza.starhalo.ui.detail.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseViewHolder;
import com.lanreza.starhalo.R;

/**
 * Description: 评论数据区域标题(含ProgressBar, 或空态)
 */

public class VideoDetailCommentTitleHolder extends BaseViewHolder {

    public static VideoDetailCommentTitleHolder create(ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.item_video_detail_data_3, parent, false);
        return new VideoDetailCommentTitleHolder(view);
    }

    public VideoDetailCommentTitleHolder(View v) {
        super(v);
    }


    public void setEmptyState(int commentCount, boolean isLoading) {

        View flEmptyLoad = getView(R.id.flEmptyLoad);
        // With zero or fewer comments the area shows the loading view when isLoading is true, else
        // the empty layout. With any comments the whole area is hidden and its two children are
        // left as they were.
        if (commentCount <= 0) {
            flEmptyLoad.setVisibility(View.VISIBLE);

            getView(R.id.commentLoadingView).setVisibility(isLoading ? View.VISIBLE : View.GONE);
            getView(R.id.commentEmptyLayout).setVisibility(isLoading ? View.GONE : View.VISIBLE);

        } else {
            flEmptyLoad.setVisibility(View.GONE);
        }
    }

}
