/*
 * Binds VideoEntity items into a staggered grid of cover cards. Each card's image height comes
 * from the item's aspect ratio and a fixed itemWidth, and the cover is loaded through the shared
 * image loader. Overlays differ for gif and non-gif items. Clicks on the card container go to an
 * OnVideoClickListener set by the caller. Two CommonFlags switches pick a debug text overlay and
 * the bitmap decode format. The tvItemId tag carries the expected image url, so an async load can
 * tell whether the holder still shows that item.
 */
package com.lanreza.starhalo.ui.detail.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixnobex.library.base.imageloader.ImageLoaderHolder;
import com.ixnobex.library.base.util.FormatUtils;
import com.ixnobex.library.base.util.ToastUtils;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.common.CommonFlags;
import com.lanreza.starhalo.entity.VideoEntity;
import com.lanreza.starhalo.utils.AppUtils;

/**
 * Description: 视频详情页 - 视频列表 Adapter（瀑布流）
 */

public class VideoDetailAdapter extends BaseQuickAdapter<VideoEntity, BaseViewHolder> {

    /**
     * Receives the cover image view and the entity; this adapter always passes null for
     * videoShell.
     */
    public interface OnVideoClickListener {
        void onVideoClick(View coverView, View videoShell, VideoEntity entity);
    }

    /**
     * itemWidth: 用于按图片宽高比计算 item 高度
     * defaultHeight: 计算结果无效时使用的高度
     */
    private int itemWidth;
    private int defaultHeight;

    private OnVideoClickListener clickListener;

    protected VideoDetailAdapter(int itemWidth, int defaultHeight) {
        super(0);
        this.itemWidth = itemWidth;
        this.defaultHeight = defaultHeight;
    }

    @Override
    protected void convert(BaseViewHolder helper, VideoEntity item) {
        bindVideo(helper, item);
    }

    protected void bindVideo(BaseViewHolder h, VideoEntity d) {


        ImageView imageView = h.getView(R.id.imageView);

        // Example: itemWidth 300 with a 1080 by 1920 image gives 300 × 1.777…, truncated to 533. A
        // width of 0 yields 0 without dividing.
        int height = d.getWidth() > 0 ? (int) (itemWidth * ((float) d.getHeight() / d.getWidth())) : 0;

        // A zero height or an unknown (zero) width falls back to defaultHeight.
        if (height <= 0) {
            height = defaultHeight;
        }

        // Set on every bind, because a recycled view otherwise keeps the previous item's height.
        imageView.getLayoutParams().height = height;
        imageView.requestLayout();

        h.getView(R.id.fl_container).setOnClickListener((V) -> {
            onVideoItemClick(imageView, d, V);
        });

        // tvItemId is hidden and tagged with this item's image url. The load listener shows it
        // only if the tag still equals the loaded model, so a late result for an item this holder
        // showed earlier leaves it hidden.
        h.setVisible(R.id.tvItemId, false);
        h.setTag(R.id.tvItemId, d.getImg_big());

        if (CommonFlags.flagOne) {
            TextView tv = h.getView(R.id.debug_info);
            tv.setVisibility(View.VISIBLE);
            tv.setText(d.getDebug_info());
            // Long-press copies the debug text and shows a toast; returning false leaves the event
            // unconsumed.
            tv.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Context context = getRecyclerView().getContext();
                    AppUtils.copyToClipboard(context, d.getDebug_info());
                    ToastUtils.showShort(context, R.string.copy_successfully);
                    return false;
                }
            });

        } else {
            // Visibility, listener and text are all reset, so a recycled view does not keep
            // another item's debug state.
            TextView tv = h.getView(R.id.debug_info);
            tv.setVisibility(View.GONE);
            tv.setOnLongClickListener(null);
            tv.setText("");
        }


        RequestOptions requestOptions = RequestOptions.noTransformation();

        // ARGB_8888 decodes with alpha at 4 bytes per pixel; RGB_565 uses 2 bytes per pixel with
        // no alpha.
        if (CommonFlags.flagTwo) {
            requestOptions = requestOptions.format(DecodeFormat.PREFER_ARGB_8888);
        } else {
            requestOptions = requestOptions.format(DecodeFormat.PREFER_RGB_565);
        }

        ImageLoaderHolder.getInstance().getLoader().display(imageView.getContext(),
                imageView, d.getImg_big(), null, requestOptions, new RequestListener<Drawable>() {
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        if (model != null && model.equals(h.getView(R.id.tvItemId).getTag())) {
                            h.setVisible(R.id.tvItemId, true);
                        }
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }
                });

        if (VideoEntity.isGifType(d)) {
            h.setVisible(R.id.tv_info, false);
            h.setVisible(R.id.ivAvatar, false);
            h.setVisible(R.id.ivGif, true);
        } else {
            h.setVisible(R.id.tv_info, true);
            h.setVisible(R.id.ivAvatar, true);
            h.setVisible(R.id.ivGif, false);
            h.setText(R.id.tv_info, FormatUtils.formatDuration(d.getDuration()));


            // Registers ivAvatar for the base adapter's child click handling.
            h.addOnClickListener(R.id.ivAvatar);
            if (d.getAuthor() != null) {
                ImageView avatarView = h.getView(R.id.ivAvatar);
                ImageLoaderHolder.getInstance().getLoader().displayPlaceholder(mContext, avatarView, d.getAuthor().getAvatar(), R.color.item_thumb_bg_light);
            } else {
                ImageView avatarView = h.getView(R.id.ivAvatar);
                // Without an author, any pending Glide request on the avatar is cleared and its
                // drawable removed, so a recycled view shows neither the previous avatar nor a
                // late result.
                Glide.with(avatarView).clear(avatarView);
                avatarView.setImageDrawable(null);
            }
        }
    }

    public void setOnVideoClickListener(OnVideoClickListener listener) {
        this.clickListener = listener;
    }

    private void onVideoItemClick(ImageView iv, VideoEntity d, View V) {

        // With no listener set, a card click does nothing.
        if (clickListener != null) {
            clickListener.onVideoClick(iv, null, d);
        }
    }

}
