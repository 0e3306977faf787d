/*
 * Binds a video entity to a feed card whose thumbnail is sized to the video's aspect ratio and
 * which plays the video looping in container when play is tapped. Playback is handed to
 * HomeFeedDelegate.playLooping with the card's position. The VideoPlayerView methods let the feed
 * start playback, clear it and reach the container and entity. Play and more buttons are hidden
 * while playing and come back whenever the container is emptied. Opening details first records the
 * playback position and passes on the player tag and a keep-playing flag when this card is the one
 * playing, then launches VideoDetailActivity and sends feed reports.
 */
package com.lanreza.starhalo.ui.home.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.ixnobex.library.base.imageloader.ImageLoaderHolder;
import com.ixnobex.library.base.imageloader.ImageOptions;
import com.ixnobex.library.base.imageloader.ImageOptionsFactory;
import com.ixnobex.library.base.util.ToastUtils;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.common.CommonFlags;
import com.lanreza.starhalo.entity.BaseContentEntity;
import com.lanreza.starhalo.entity.VideoEntity;
import com.lanreza.starhalo.ui.detail.VideoDetailActivity;
import com.lanreza.starhalo.ui.home.ContentActionPresenter;
import com.lanreza.starhalo.ui.home.FeedReporter;
import com.lanreza.starhalo.ui.home.HomeFeedDelegate;
import com.lanreza.starhalo.ui.home.ShareAnimationController;
import com.lanreza.starhalo.helper.ContentMoreMenu;
import com.lanreza.starhalo.utils.AppUtils;
import com.lanreza.starhalo.utils.ScreenUtil;

public class GifViewHolder extends BaseFeedOperaViewHolder implements View.OnClickListener, VideoPlayerView {
    public VideoEntity video;
    public FrameLayout container;
    public FrameLayout playLayout;
    public ImageView thumbView;
    public View downloadLayout;
    private TextView debugInfoView;
    /**
     * All in pixels: maxHeight caps the card at a square, and defaultHeight is 0.5625 of the
     * width, e.g. 1080 gives 607, used when the video has no usable size.
     */
    int screenWidth, maxHeight, defaultHeight;
    /**
     * Created on first use by getStatsHelper and reused for the holder's lifetime.
     */
    ShareAnimationController.ActionPresenter presenter;

    public GifViewHolder(final View itemView, final HomeFeedDelegate callback) {
        super(itemView, callback);
        debugInfoView = getView(R.id.debug_info);
        downloadLayout = getView(R.id.ll_download);
        thumbView = getView(R.id.iv_thumb);
        container = getView(R.id.fl_container);
        playLayout = getView(R.id.flLayout);
        screenWidth = ScreenUtil.getScreenWidth(itemView.getContext());
        maxHeight = (int) (ScreenUtil.getScreenWidth(itemView.getContext()) * 1.0f);
        defaultHeight = (int) (ScreenUtil.getScreenWidth(itemView.getContext()) * 0.5625f);
        getView(R.id.iv_play).setOnClickListener((v) -> {
            onPlayClick(v);
        });
        thumbView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        getView(R.id.iv_more).setOnClickListener((view) -> {
            onMoreClick(callback, view);
        });
    }

    /**
     * Casts the found activity to FragmentActivity, which ContentMoreMenu requires.
     */
    private void onMoreClick(HomeFeedDelegate callback, View view) {
        new ContentMoreMenu((FragmentActivity) AppUtils.findActivity(view), video,
                getStatsHelper(), callback.getStatKeyProvider()).show();
    }

    private void onPlayClick(View view) {
        playInContainer();
    }

    /**
     * Controls are hidden only after playback is requested; resetPlayer, showCompleteView or a new
     * bind shows them again.
     */
    private void playInContainer() {
        callback.playLooping(container, video, getLayoutPosition());
        setControlsVisible(false);
    }

    @Override
    public void playVideo() {
        playInContainer();
    }

    @Override
    public ViewGroup getVideoContainer() {
        return container;
    }

    @Override
    public BaseContentEntity getEntity() {
        return video;
    }

    @Override
    public void showCommentInput() {

    }

    /**
     * Clears every child of container and shows the play and more buttons again.
     */
    @Override
    public void resetPlayer() {
        container.removeAllViews();
        setControlsVisible(true);
    }


    private void setControlsVisible(boolean visibility) {
        setVisible(R.id.iv_play, visibility);
        setVisible(R.id.iv_more, visibility);
    }

    /**
     * video must be assigned before adjustHeight, which reads it. Emptying container at the end
     * means a recycled holder keeps no views from the item it showed before.
     */
    public void bindVideo(final VideoEntity entity) {
        video = entity;
        super.bindEntity(entity);
        setControlsVisible(true);
        adjustHeight();
        if (CommonFlags.devMode) {
            debugInfoView.setText(entity.getDebug_info());
            debugInfoView.setVisibility(View.VISIBLE);
            debugInfoView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Context context = itemView.getContext();
                    AppUtils.copyToClipboard(itemView.getContext(), entity.getDebug_info());
                    ToastUtils.showShort(context, R.string.copy_successfully);
                    return false;
                }
            });
        } else {
            debugInfoView.setText("");
            debugInfoView.setVisibility(View.GONE);
            debugInfoView.setOnLongClickListener(null);
        }
        int bgColor = AppUtils.getLightThumbBgColor(getAdapterPosition());
        ImageOptions thumbOption;
        // CommonFlags.flagTwo selects the default placeholder options; otherwise the RGB565
        // variant is used, with the same position-based background color.
        if (CommonFlags.flagTwo) {
            thumbOption = ImageOptionsFactory.withPlaceholder(bgColor);
        } else {
            thumbOption = ImageOptionsFactory.withPlaceholderRgb565(bgColor);
        }
        ImageLoaderHolder.getInstance().getLoader().displayWithOptions(video.getImg_big(),
                thumbView, thumbOption);
        container.removeAllViews();
    }


    /**
     * Scales the video's height to the screen width and caps it at maxHeight. With a 1080 screen,
     * a 1280x720 video gives 607, and a 720x1280 one gives 1920, capped to 1080. A zero or
     * negative width or height falls back to defaultHeight.
     */
    private void adjustHeight() {
        FrameLayout layout = getView(R.id.flLayout);
        ViewGroup.LayoutParams params = layout.getLayoutParams();
        if (video.getWidth() > 0 && video.getHeight() > 0) {
            int height = (int) (screenWidth * ((float) video.getHeight() / video.getWidth()));
            params.height = height > maxHeight ? maxHeight : height;
        } else {
            params.height = defaultHeight;
        }
        layout.requestLayout();
    }

    @Override
    public void showCompleteView() {
        container.removeAllViews();
        setControlsVisible(true);
    }


    /**
     * Does nothing if no activity is found for the view.
     */
    @Override
    protected void onOperaClick(View v, boolean toComment) {
        Activity activity = AppUtils.findActivity(v);
        if (activity != null) {
            String entranceWithIndex = null;
            // This card is the one playing: its playback position is saved on the entity, the
            // delegate's current index is cleared to -1, and keep-playing is set along with the
            // player tag for the detail screen.
            if (callback.getCurrentIndex() == getLayoutPosition()) {
                if (callback.getFeedHost().hasPlayer()) {
                    int position = callback.getFeedHost().getPlayer().getCurrentPosition();
                    video.setVideoPosition(position);
                }
                callback.setCurrentIndex(-1);
                // Emptying the container and restoring the controls is deferred by 1000 ms through
                // the container's handler instead of being done at once.
                container.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        resetPlayer();
                    }
                }, 1000);
                entranceWithIndex = callback.getFeedHost().getPlayerTag();
                callback.setKeepPlaying(true);
            } else {
                // In the other case playback starts from 0 and keep-playing is off. When the item
                // count equals this card's position, the container is also cleared first.
                if (callback.getItemCount() == getLayoutPosition()) {
                    resetPlayer();
                    video.setVideoPosition(0);
                    callback.setKeepPlaying(false);
                } else {
                    video.setVideoPosition(0);
                    callback.setKeepPlaying(false);
                }
            }
            VideoDetailActivity.startWithTransition(activity, video, callback.getStatKeyProvider().getSource(),
                    false, toComment, playLayout, entranceWithIndex);
            new FeedReporter().reportListClickDetail(video, callback.getStatKeyProvider());
            new FeedReporter().reportValidShow(video, callback.getStatKeyProvider());
            getStatsHelper().onContentClick(video);
        }
    }

    /**
     * Builds one ContentActionPresenter tagged "feed" from the item view's context on first call.
     */
    @Override
    protected ShareAnimationController.ActionPresenter getStatsHelper() {
        if (presenter == null) {
            presenter = new ContentActionPresenter(itemView.getContext(),"feed");
        }
        return presenter;
    }
}
