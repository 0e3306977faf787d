/*
 * Shows two recommended videos side by side in one list row and reports a tap on either half to a
 * shared cover-click listener. The owning adapter calls create, then bind with a left and a right
 * video whenever the row is reused. bind stores both videos in fields, so the click handlers wired
 * once in the constructor send whichever videos are bound at tap time. Each half hides its label,
 * tags it with the cover URL, fills the debug text and view count, and then starts an asynchronous
 * cover load. That load's success callback shows the label again only while the tag still matches.
 */
package com.lanreza.starhalo.ui.detail.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.ixnobex.library.base.imageloader.ImageLoadCallback;
import com.ixnobex.library.base.imageloader.ImageLoaderHolder;
import com.ixnobex.library.base.imageloader.ImageOptions;
import com.ixnobex.library.base.imageloader.ImageOptionsFactory;
import com.ixnobex.library.base.util.FormatUtils;
import com.ixnobex.library.base.util.ToastUtils;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.common.CommonFlags;
import com.lanreza.starhalo.entity.VideoEntity;
import com.lanreza.starhalo.ui.tag.adapter.SearchVideoHolder;
import com.lanreza.starhalo.utils.AppUtils;

public class VideoDetailRecoGifHolder extends BaseViewHolder {
    //视频1
    private VideoEntity leftVideo;
    //视频2
    private VideoEntity rightVideo;

    public static VideoDetailRecoGifHolder create(ViewGroup parent, SearchVideoHolder.CoverClickListener listener) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_detail_reco_gif, parent, false);
        return new VideoDetailRecoGifHolder(itemView, listener);
    }

    /**
     * The handlers read leftVideo and rightVideo when tapped, not when built, so a recycled row
     * reports its newest videos. A null listener makes taps do nothing.
     */
    public VideoDetailRecoGifHolder(View itemView, SearchVideoHolder.CoverClickListener listener) {
        super(itemView);
        //添加监听事件
        getView(R.id.fl_container_1).setOnClickListener(view -> onLeftClick(listener, view));
        getView(R.id.fl_container_2).setOnClickListener(view -> onRightClick(listener, view));
    }

    /**
     * The view passed on is the cover ImageView of this half, not the container that received the
     * tap; the clicked view argument is unused.
     */
    private void onLeftClick(SearchVideoHolder.CoverClickListener listener, View view) {
        if (listener != null)
            listener.onCoverClick(getView(R.id.imageView1), leftVideo);
    }
    private void onRightClick(SearchVideoHolder.CoverClickListener listener, View view) {
        if (listener != null)
            listener.onCoverClick(getView(R.id.imageView2), rightVideo);
    }

    public void bind(VideoEntity video1, VideoEntity video2) {
        leftVideo = video1;
        rightVideo = video2;
        //绑定
        bindLeft(video1);
        bindRight(video2);
    }

    //绑定1
    private void bindLeft(final VideoEntity video) {
        // Returns before touching any view, so with a null video this half keeps whatever an
        // earlier bind put there.
        if (video == null)
            return;

        ImageView coverView = getView(R.id.imageView1);
        // The label starts hidden on every bind and only reappears through the load callback
        // below.
        setVisible(R.id.tvItemId1, false);

        // The cover URL stored as the label's tag is what the load callback compares against.
        // Rebinding to another video overwrites the tag, so a late callback from an earlier load
        // no longer matches and cannot reveal the label.
        setTag(R.id.tvItemId1, video.getImg_big());

        // With flagOne set, the debug text is shown and a long press copies it and shows a toast.
        // Otherwise the text is cleared, hidden and its listener removed, so a recycled row does
        // not keep the previous video's handler.
        if (CommonFlags.flagOne) {
            TextView tvDebugInfo = getView(R.id.debug_info_1);
            tvDebugInfo.setText(video.getDebug_info());
            tvDebugInfo.setVisibility(View.VISIBLE);

            tvDebugInfo.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Context context = itemView.getContext();
                    AppUtils.copyToClipboard(itemView.getContext(), video.getDebug_info());
                    ToastUtils.showShort(context, R.string.copy_successfully);
                    // Returning false reports the long press as not consumed.
                    return false;
                }
            });

        } else {
            TextView tvDebugInfo = getView(R.id.debug_info_1);
            tvDebugInfo.setText("");
            tvDebugInfo.setVisibility(View.GONE);
            tvDebugInfo.setOnLongClickListener(null);
        }

        // The placeholder value comes from the row's layout position, so different rows pass
        // different inputs to getLightThumbBgColor.
        int position = getLayoutPosition();
        int placeholderId = AppUtils.getLightThumbBgColor(position);

        ImageOptions options;
        // flagTwo only chooses which of two ImageOptionsFactory placeholder variants is used; both
        // take the same placeholderId.
        if (CommonFlags.flagTwo) {
            options = ImageOptionsFactory.withPlaceholder(placeholderId);
        } else {
            options = ImageOptionsFactory.withPlaceholderRgb565(placeholderId);
        }

        setText(R.id.tvViewCount1, FormatUtils.formatCount(video.getView()));
        ImageLoaderHolder.getInstance()
                .getLoader()
                .loadInto(video.getImg_big(), coverView, options, new ImageLoadCallback() {
                    @Override
                    public void onLoadSuccess(String url, Bitmap bitmap) {
                        // only show the label if the view still shows this image
                        if (!TextUtils.isEmpty(url) && url.equals(getView(R.id.tvItemId1).getTag())) {
                            setVisible(R.id.tvItemId1, true);
                        }
                    }

                    @Override
                    public void onLoadFailed(String imageUrl, Exception e) {
                    }
                });
    }

    //绑定2
    private void bindRight(final VideoEntity video) {
        if (video == null)
            return;

        // Mirrors bindLeft step for step, using the second set of view ids.
        ImageView coverView = getView(R.id.imageView2);
        setVisible(R.id.tvItemId2, false);

        setTag(R.id.tvItemId2, video.getImg_big());

        if (CommonFlags.flagOne) {
            TextView tvDebugInfo = getView(R.id.debug_info_2);
            tvDebugInfo.setText(video.getDebug_info());
            tvDebugInfo.setVisibility(View.VISIBLE);


            tvDebugInfo.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Context context = itemView.getContext();
                    AppUtils.copyToClipboard(itemView.getContext(), video.getDebug_info());
                    ToastUtils.showShort(context, R.string.copy_successfully);
                    return false;
                }
            });

        } else {
            TextView tvDebugInfo = getView(R.id.debug_info_2);
            tvDebugInfo.setText("");
            tvDebugInfo.setVisibility(View.GONE);
            tvDebugInfo.setOnLongClickListener(null);
        }
        // Adding 3 gives the right half a different input from the left in the same row: at layout
        // position 5 the left passes 5 and the right passes 8.
        int position = getLayoutPosition() + 3;
        int placeholderId = AppUtils.getLightThumbBgColor(position);

        ImageOptions options;
        if (CommonFlags.flagTwo) {
            options = ImageOptionsFactory.withPlaceholder(placeholderId);
        } else {
            options = ImageOptionsFactory.withPlaceholderRgb565(placeholderId);
        }

        setText(R.id.tvViewCount2, FormatUtils.formatCount(video.getView()));
        ImageLoaderHolder.getInstance()
                .getLoader()
                .loadInto(video.getImg_big(), coverView, options, new ImageLoadCallback() {
                    @Override
                    public void onLoadSuccess(String url, Bitmap bitmap) {
                        // only show the label if the view still shows this image
                        if (!TextUtils.isEmpty(url) && url.equals(getView(R.id.tvItemId2).getTag())) {
                            setVisible(R.id.tvItemId2, true);
                        }
                    }

                    @Override
                    public void onLoadFailed(String imageUrl, Exception e) {
                    }
                });
    }
}
