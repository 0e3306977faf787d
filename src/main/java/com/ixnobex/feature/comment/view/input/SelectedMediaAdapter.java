/*
 * Binds each LocalMedia into a grid cell with a thumbnail, plus a play icon and formatted duration
 * for non-images. Tapping a cell posts a MediaSelectedEvent for eligible images, which the hosting
 * fragment listens for. Every tap also sends an image_select analytics event carrying the referer
 * given at construction.
 */
package com.ixnobex.feature.comment.view.input;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixnobex.feature.base.publish.EventBuilder;
import com.ixnobex.feature.comment.R;
import com.ixnobex.feature.comment.logic.loader.LocalMedia;
import com.ixnobex.feature.comment.view.input.event.MediaSelectedEvent;
import com.ixnobex.library.base.image.ImageLoaderManager;
import com.ixnobex.library.base.util.FileUtils;
import com.ixnobex.library.base.util.StringUtils;
import com.ixnobex.library.base.util.ToastUtils;

import java.text.DecimalFormat;

import org.greenrobot.eventbus.EventBus;

public class SelectedMediaAdapter extends BaseQuickAdapter<LocalMedia, BaseViewHolder> {

    @Override
    protected void convert(BaseViewHolder helper, LocalMedia item) {
        bindMedia(helper, item);
    }
    /**
     * Sent as item_src in every image_select event; nothing in the adapter changes it.
     */
    private String itemSrc = "Videos";
    private String referer;

    public SelectedMediaAdapter(String referer) {
        super(R.layout.comment_item_select_media);
        this.referer = referer;
    }

    protected void bindMedia(BaseViewHolder holder, LocalMedia localMedia) {
        ImageLoaderManager.getInstance().getImageLoader().loadImage(mContext, holder.getView(R.id.imageView), localMedia.getPath(), 0);

        if (FileUtils.isImage(localMedia.getPath())) {
            holder.getView(R.id.play).setVisibility(View.GONE);
            holder.getView(R.id.duration).setVisibility(View.GONE);
        } else {
            holder.getView(R.id.play).setVisibility(View.VISIBLE);
            // getSize() is cast to int and passed to formatDuration; when it is zero or negative
            // the duration label is hidden rather than showing a zero.
            if (localMedia.getSize() > 0) {
                holder.getView(R.id.duration).setVisibility(View.VISIBLE);
                holder.setText(R.id.duration, StringUtils.formatDuration((int) localMedia.getSize()));
            } else {
                holder.getView(R.id.duration).setVisibility(View.GONE);
            }
        }

        holder.setOnClickListener(R.id.imageView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only images post a selection event; tapping a non-image still falls through to
                // the analytics call below.
                if (FileUtils.isImage(localMedia.getPath())) {
                    // some images must stay under the size limit before they can be picked
                    if (FileUtils.requiresSizeCheck(localMedia.getPath())) {
                        // isSizeValid is given getLastModified(); when it fails a toast is shown
                        // and no event is posted, so the picker stays open.
                        if (!LocalMedia.isSizeValid(localMedia.getLastModified())) {
                            ToastUtils.showToast(mContext, R.string.less_5mb);
                        } else {
                            EventBus.getDefault().post(new MediaSelectedEvent(localMedia));
                        }
                    } else {
                        EventBus.getDefault().post(new MediaSelectedEvent(localMedia));
                    }
                }
                // item_name is getLastModified() divided by 1024 with two decimals; for example
                // 2048 becomes "2.00" and 1536 becomes "1.50".
                DecimalFormat decimalFormat = new DecimalFormat("0.00");
                String sizeText = decimalFormat.format(localMedia.getLastModified() / 1024f);
                EventBuilder.create("image_select").put("referer", referer).put("item_src", itemSrc).put("item_name", sizeText).send();
            }
        });
    }
}
