/*
 * Binds LocalMedia items into grid cells: every item gets a thumbnail, and anything that is not an
 * image file also gets a play icon and, when positive, its duration. Tapping a thumbnail either
 * rejects the file by size or opens UploadEditActivity for it. Both outcomes report a video_select
 * event with the referer and item source.
 */
package com.lanreza.starhalo.ui.select_media;

import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixnobex.feature.comment.logic.loader.LocalMedia;
import com.ixnobex.library.base.imageloader.ImageLoaderHolder;
import com.ixnobex.library.base.image.ImageOptions;
import com.ixnobex.library.base.util.FileDeleteUtils;
import com.ixnobex.library.base.util.FormatUtils;
import com.ixnobex.library.base.util.ToastUtils;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.helper.LocalMediaScanner;
import com.ixnobex.feature.base.publish.EventLogger;
import com.lanreza.starhalo.ui.upload.UploadEditActivity;
import com.lanreza.starhalo.utils.ActivityUtils;

import java.text.DecimalFormat;

public class SelectedMediaAdapter extends BaseQuickAdapter {

    private String referer;
    /**
     * Sent as item_src in the click event; stays "Videos" unless setItemSource changes it.
     */
    private String itemSource = "Videos";

    public SelectedMediaAdapter(String referer) {
        super(R.layout.comment_item_select_media);
        this.referer = referer;
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, Object o) {
        // The adapter is raw-typed, so every data item has to be a LocalMedia or this cast throws.
        bindMediaItem(baseViewHolder, (LocalMedia) o);
    }


    protected void bindMediaItem(BaseViewHolder helper, LocalMedia mediaItem) {
        ImageLoaderHolder.getInstance().getLoader().displayWithOptions(mediaItem.getPath(), (ImageView) helper.getView(R.id.imageView), ImageOptions.getDefault());
        if (FileDeleteUtils.isImageFile(mediaItem.getPath())) {
            helper.getView(R.id.play).setVisibility(View.GONE);
            helper.getView(R.id.duration).setVisibility(View.GONE);
        } else {
            helper.getView(R.id.play).setVisibility(View.VISIBLE);
            // A non-image with zero or negative duration shows the play icon with no duration
            // text; the duration is cast to int before formatting.
            if (mediaItem.getDuration() > 0) {
                helper.getView(R.id.duration).setVisibility(View.VISIBLE);
                helper.setText(R.id.duration, FormatUtils.formatDuration((int) mediaItem.getDuration()));
            } else {
                helper.getView(R.id.duration).setVisibility(View.GONE);
            }
        }
        helper.setOnClickListener(R.id.imageView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocalMedia localMedia = mediaItem;
                // 文件大于 25M 给出提示
                boolean moreThan25MB = !LocalMedia.isWithinVideoLimit(localMedia.getSize());
                // The same isWithinVideoLimit size test applies to images and videos; over the
                // limit, only a toast appears.
                if (moreThan25MB) {
                    ToastUtils.showShort(mContext, R.string.less_25mb);
                } else {
                    UploadEditActivity.startFilePost(ActivityUtils.getActivity(v), localMedia.getPath(), referer);
                }

                DecimalFormat df = new DecimalFormat("0.00");
                // item_name is the size divided by 1024 with two decimals: a size of 3072 is
                // reported as "3.00" and 1536 as "1.50".
                float size = localMedia.getSize() / 1024.0f;
                EventLogger.start("video_select")
                        .param("referer", referer)
                        .param("item_type", LocalMediaScanner.isVideo(localMedia.getPath()) ? "video" : "picture")
                        .param("item_src", itemSource)
                        .param("item_name", df.format(size)).report();
            }
        });
    }

    public void setItemSource(String itemSource) {
        this.itemSource = itemSource;
    }

}
