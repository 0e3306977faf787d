/*
 * Binds a plain list of videos, each into a card with a cover image, title, duration, view count
 * and author name, and forwards card taps to an optional ItemClickListener. bindItem sets the
 * click handler on every bind, so the captured entity is always the one being shown. It hides the
 * shadow until the cover loads, and switches between a GIF marker and the duration and view-count
 * labels depending on the video type.
 */
package com.lanreza.starhalo.ui.detail.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixnobex.library.base.imageloader.ImageLoadCallback;
import com.ixnobex.library.base.imageloader.ImageLoaderHolder;
import com.ixnobex.library.base.imageloader.ImageOptionsFactory;
import com.ixnobex.library.base.util.FormatUtils;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.entity.VideoEntity;
import com.lanreza.starhalo.utils.AppUtils;

public class VideoDetailV2Adapter extends BaseQuickAdapter<VideoEntity, BaseViewHolder> {

    public interface ItemClickListener {
        void onItemClick(View sharedView, View holder, VideoEntity video);
    }
    private ItemClickListener itemClickListener;

    protected VideoDetailV2Adapter() {
        super(0);
    }

    @Override
    protected void convert(BaseViewHolder helper, VideoEntity item) {
        bindItem(helper, item);
    }

    protected void bindItem(BaseViewHolder holder, final VideoEntity entity) {
        final ImageView sharedView = holder.getView(R.id.sim);
        // The cover ImageView is captured here and passed as the shared view. The tapped container
        // view is ignored, and null is sent as the holder argument.
        holder.getView(R.id.container).setOnClickListener(v -> {
            notifyItemClick(sharedView, entity, v);
        });

        // Hidden before each load and shown only from the success callback, so a card whose cover
        // has not loaded has no shadow.
        holder.setVisible(R.id.vShadow, false);

        ImageLoaderHolder.getInstance()
                .getLoader()
                .loadInto(entity.getImg_big(),
                        sharedView,
                        ImageOptionsFactory.withPlaceholder(AppUtils.getLightThumbBgColor(holder.getLayoutPosition())),
                        new ImageLoadCallback() {
                            @Override
                            public void onLoadSuccess(String imageUrl, Bitmap bitmap) {
                                holder.setVisible(R.id.vShadow, true);
                            }

                            @Override
                            public void onLoadFailed(String imageUrl, Exception e) {
                            }
                        });

        holder.setText(R.id.tvDuration, FormatUtils.formatDuration(entity.getDuration()));
        holder.setText(R.id.tvTitle, entity.getTitle());
        holder.setText(R.id.tvViewCount, FormatUtils.formatCount(entity.getView()));
        // A video without an author shows an empty name instead of the previous card's name.
        holder.setText(R.id.tvName, entity.getAuthor() == null ? "" : entity.getAuthor().getNickname());

        TextView tvTitle = holder.getView(R.id.tvTitle);
        tvTitle.setMaxLines(3);

        // GIF videos show the GIF marker and hide the view count and duration; other videos show
        // the opposite.
        holder.setVisible(R.id.ivGif, VideoEntity.isGifType(entity));
        holder.setVisible(R.id.tvViewCount, !VideoEntity.isGifType(entity));
        holder.setVisible(R.id.tvDuration, !VideoEntity.isGifType(entity));
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    private void notifyItemClick(ImageView sharedView, VideoEntity entity, View view) {
        if (itemClickListener != null)
            itemClickListener.onItemClick(sharedView, null, entity);
    }
}
