/*
 * Plays a video ad through a VideoPlayer whose view sits beneath a cover image, a mute toggle, a
 * countdown label and a replay button, all built once in setupViews. The view is the player's
 * listener, so onPlay, onProgress, onTick, onComplete and onError update these controls and become
 * named events sent through BaseAdView. scheduleEvent sets the data source and registers with
 * VideoPlayerManager. When timeoutMillis is positive it also arms a task that releases the player
 * and sends AdVideoTooLate unless first-frame info 3 cancels it first. Window attachment,
 * visibility changes and completion register or unregister the view with the manager.
 */
package com.elravo.adn.ucads.nativeui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.PowerManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elravo.adn.ucads.nativeres.VideoPlayer;
import com.elravo.adn.ucads.nativeres.VideoPlayerManager;
import com.elravo.sdk.util2.Logger;
import com.elravo.sdk.util2.ResourceUtil;
import com.elravo.sdk.util2.ThreadManager;

/**
 * 视频广告播放视图
 */
public final class VideoPlayView extends BaseAdView implements VideoPlayer.PlayerListener {
    private static final String TAG = "VideoPlayView";

    /**
     * These fixed ids are the only way the shared click listener tells the two buttons apart, so
     * they must stay distinct.
     */
    private static final int MUTE_VIEW_ID = 200011;
    private static final int REPLAY_VIEW_ID = 200012;

    private ViewConfig viewConfig;

    /**
     * Holds the last URL given to scheduleEvent; onError sets it as the data source again after
     * errors -38 and 100.
     */
    public String lastEvent;

    /**
     * 播放广告的播放器
     */
    public VideoPlayer adPlayer;

    /**
     * 视频是否已经播放完成
     */
    public boolean completed;

    /**
     * 开始播放后需要跳转到的位置
     */
    public int pendingSeekPosition = 0;

    /**
     * 显示广告剩余时间
     */
    private TextView countdownView;

    /**
     * 控制音量图片的view
     */
    private ImageView muteButton;

    /**
     * 重播广告按钮
     */
    private ImageView replayButton;

    /**
     * 当前视频静音状态
     */
    private boolean muted = true;

    /**
     * 视频是否播放第一帧
     */
    private boolean firstFrameShown = false;

    /**
     * 当前容器的各种播放行为策略
     */
    private PlayStrategy playStrategy = new PlayStrategy();

    /**
     * 播放器类型
     */
    private final int playerType;

    /**
     * 视频超时时间
     */
    public final long timeoutMillis;

    /**
     * 视频超时的回调
     */
    public Runnable timeoutTask;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            // Routes by view id; clicks from any other view are ignored.
            switch (view.getId()) {
                case MUTE_VIEW_ID:
                    toggleMute();
                    break;

                case REPLAY_VIEW_ID:
                    replay();
                    break;
            }
        }
    };
    private Context context;
    private int adWidth;
    private int adHeight;
    private int viewMode;
    private boolean hideReplay;
    private ImageView coverView;
    private View playerView;

    /**
     * 根据播放配置创建播放器视图和各个控制按钮。
     *
     * @param viewConfig 播放配置
     */
    private void setupViews(int width, int height, ViewConfig viewConfig) {
        adWidth = width;
        adHeight = height;
        viewMode = viewConfig.viewMode;
        hideReplay = viewConfig.hideReplay;
        // The player view is added first so that every later child draws above it; recreatePlayer
        // swaps a new one in at the same index.
        playerView = adPlayer.getView(viewMode, width, height);
        addView(playerView);

        Resources resources = getResources();

        int margin = resources.getDimensionPixelSize(ResourceUtil.getResourceId(context, "dimen", "yolink_player_top_bar_padding_top"));
        int right_margin = resources.getDimensionPixelSize(ResourceUtil.getResourceId(context, "dimen", "yolink_player_top_bar_padding_right"));

        //获取到第一帧后会隐藏这个封面图
        coverView = new ImageView(context);
        coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(coverView, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, Gravity.CENTER));

        int volume_size = resources.getDimensionPixelSize(ResourceUtil.getResourceId(context, "dimen", "yolink_player_volume_size"));
        muteButton = new ImageView(context);
        muteButton.setId(MUTE_VIEW_ID);
        muteButton.setOnClickListener(clickListener);
        // The box is the icon size plus the margins, and the same margins become top and right
        // padding, so the icon keeps its size while the touch area reaches the corner.
        LayoutParams params = new LayoutParams(volume_size + right_margin, volume_size + margin, Gravity.RIGHT);
        muteButton.setPadding(0, margin, right_margin, 0);

        // The icon follows what setMuted returns, not viewConfig.mute directly.
        muted = adPlayer.setMuted(viewConfig.mute);
        if (muted) {
            muteButton.setImageDrawable(getResources().getDrawable(ResourceUtil.getResourceId(context, "drawable", "yolink_player_mute")));
        } else {
            muteButton.setImageDrawable(getResources().getDrawable(ResourceUtil.getResourceId(context, "drawable", "yolink_player_volume")));
        }
        muteButton.setVisibility(viewConfig.hideMuteButton ? GONE : VISIBLE);
        addView(muteButton, params);

        countdownView = new TextView(getContext());
        LayoutParams countdownParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT);
        countdownView.setPadding(0, 0, right_margin, margin);
        countdownView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        countdownView.setTextColor(Color.WHITE);
        countdownView.setVisibility(viewConfig.hideCountdown ? GONE : VISIBLE);
        addView(countdownView, countdownParams);

        int replay_size = resources.getDimensionPixelSize(ResourceUtil.getResourceId(context, "dimen", "yolink_player_replay_bn_size"));
        LayoutParams replayParams = new LayoutParams(replay_size, replay_size, Gravity.CENTER);
        replayButton = new ImageView(context);
        replayButton.setId(REPLAY_VIEW_ID);
        replayButton.setOnClickListener(clickListener);
        replayButton.setImageDrawable(resources.getDrawable(ResourceUtil.getResourceId(context, "drawable", "yolink_player_replay")));
        // A view created for an already completed ad shows the replay button at once unless
        // hideReplay is set.
        replayButton.setVisibility(!hideReplay && completed ? VISIBLE : GONE);
        addView(replayButton, replayParams);

        // Player callbacks use the cover, the buttons and the countdown, and all of them exist by
        // this point.
        adPlayer.listener = this;
    }

    /**
     * completed decides the initial replay button visibility and tryStartAd's branch; playStrategy
     * takes autoPlay and playerEnabled from viewConfig before any views are built.
     */
    public VideoPlayView(Context context, int adWidth, int adHeight, boolean completed, ViewConfig viewConfig, long timeoutMillis, int playerType) {
        super(context);
        this.viewConfig = viewConfig;
        this.context = context;
        this.playerType = playerType;
        adPlayer = new VideoPlayer(context, playerType);
        this.completed = completed;
        this.timeoutMillis = timeoutMillis;
        playStrategy.autoPlay = viewConfig.autoPlay;
        playStrategy.playerEnabled = viewConfig.playerEnabled;
        setupViews(adWidth, adHeight, viewConfig);
    }

    public ViewConfig getViewConfig() {
        return viewConfig;
    }

    /**
     * 注册或注销到播放器管理器
     *
     * @param registered 是否注册
     */
    public void setRegistered(boolean registered) {
        // Called from attachment, detachment, visibility changes, scheduleEvent, replay and
        // completion; this method does not check whether the view is already registered.
        if (registered) {
            VideoPlayerManager.InstanceHolder.getInstance().registerPlayer(this);
        } else {
            VideoPlayerManager.InstanceHolder.getInstance().unregisterPlayer(this);
        }
    }

    public PlayStrategy getPlayStrategy() {
        return playStrategy;
    }

    public int getAdWidth() {
        return adWidth;
    }

    public int getAdHeight() {
        return adHeight;
    }

    /**
     * 获取广告的剩余播放时间，单位为毫秒
     *
     * @return 剩余时间
     */
    public int getAdRemainingTime() {
        // Example: a duration of 15000 and a position of 4000 give 11000, while any position past
        // the duration gives a negative difference, which is reported as -2.
        int positionMillis = adPlayer.getDuration() - adPlayer.getCurrentPosition();
        return (positionMillis < 0) ? -2 : positionMillis;
    }

    /**
     * 获取广告的当前位置，单位为毫秒
     *
     * @return 当前位置
     */
    public int getCurrentPosition() {
        return adPlayer.getCurrentPosition();
    }

    /**
     * 获取广告的总时长，单位为毫秒，
     *
     * @return 广告总时长
     */
    public int getAdDuration() {
        return adPlayer.getDuration();
    }

    /**
     * 原样返回传入的字符串
     */
    public String identity(String id) {
        return id;
    }

    /**
     * 获取广告companions
     *
     * @return 广告companions
     */
    public String getAdCompanions() {
        return "";
    }

    /**
     * 获取广告播放的状态，播放 or 暂停
     */
    public int getPlayStatus() {
        // Returns the raw player state; other methods here compare it with 1 and 2.
        return adPlayer.state;
    }

    public ImageView getCoverView() {
        return coverView;
    }

    public int getAdVolume() {
        return 0;
    }

    /**
     * 获取广告是否可跳过
     *
     * @return bool 是否可跳过
     */
    public boolean getAdSkippableState() {
        return false;
    }

    /**
     * 获取广告是否有图标
     *
     * @return bool，是否有图标
     */
    public boolean getAdIcons() {
        return false;
    }

    /**
     * 获取广告是否是线性广告
     *
     * @return 是否是线性广告
     */
    public boolean getAdLinear() {
        return false;
    }

    /**
     * 获取广告是否展开
     *
     * @return 是否展开
     */
    public boolean getAdExpanded() {
        return false;
    }

    /**
     * 广告加载完成
     */
    public void notifyLoaded() {
        dispatchEvent("AdLoaded", null);
    }


    public void notifySizeChange() {
        dispatchEvent("AdSizeChange", null);
    }

    /**
     * 切换数据源并启动超时定时器。
     */
    public void scheduleEvent(String url, int pendingSeekPosition) {
        // The URL is stored before anything else so that onError can reapply it, and the source is
        // switched before the timer is armed.
        lastEvent = url;
        this.pendingSeekPosition = pendingSeekPosition;
        setRegistered(true);
        //先切换数据源
        adPlayer.setDataSource(url);
        if (hasTimeout()) {
            // Removing any pending task first means a new source restarts the countdown rather
            // than adding a second delayed run.
            ThreadManager.removeTask(timeoutTask);
            if (timeoutTask == null) {
                timeoutTask = new Runnable() {
                    @Override
                    public void run() {
                        //视频超时未播放，释放资源。
                        adPlayer.release();
                        dispatchEvent("AdVideoTooLate", null);
                    }
                };
            }
            // Posted to ThreadManager handler 2 with a delay of timeoutMillis; first-frame
            // handling in onProgress removes it.
            ThreadManager.postDelayedOnHandler(2, timeoutTask, timeoutMillis);
        }
    }

    /**
     * 开始播放视频广告
     */
    public void startAd() {
        //如果熄屏就不开始播放
        if (!isScreenOn()) {
            // With the screen off nothing changes: no play call, no events, and the replay button
            // keeps its visibility.
            Logger.log("screen is off, start ad cancel");
            return;
        }

        // AdStarted is sent only when play() reports success, yet the replay button is hidden
        // either way.
        if (adPlayer.play()) {
            dispatchEvent("AdStarted", null);
        }

        replayButton.setVisibility(View.GONE);

        // After a new source or a recreated player, the cover stays up until onProgress receives
        // info 3.
        if (firstFrameShown) {
            //首帧过后，才隐藏coverView
            coverView.setVisibility(View.GONE);
        }
    }

    /**
     * 未播放完成时开始播放，播放完成时从管理器注销。
     */
    private void tryStartAd() {
        if (!completed) {
            Logger.log("try start play video ad");
            // State 2 sends AdResumed before startAd, so a resume gives AdResumed and then
            // AdStarted if play succeeds.
            if (getPlayStatus() == 2) {
                //暂停后恢复播放，上报RESUMED
                dispatchEvent("AdResumed", null);
            }
            startAd();
        } else {
            Logger.log("tryStartAd, video is completed play, unregister it from list");
            setRegistered(false); //播放完成后注销
        }
    }

    public void stopAd() {
        if (adPlayer.stop()) {
            dispatchEvent("AdStopped", null);
        }
    }

    /**
     * 如果广告正在播放就暂停
     */
    public void pauseIfPlaying() {
        // Only state 1 leads to pauseAd; any other state does nothing.
        if (getPlayStatus() == 1) {
            pauseAd();
        }
    }

    public void pauseAd() {
        if (adPlayer.pause()) {
            Logger.log("pauseAd called");
        }
        // AdPaused is sent whether or not pause() succeeded; only the log line depends on the
        // result.
        dispatchEvent("AdPaused", null);
    }

    private void refreshAd() {
        adPlayer.replay();
    }

    public void setMute(boolean mute) {
        // The icon and the AdVolumeChange argument both use the value setMuted returns: "0" when
        // muted, "100" otherwise.
        muted = adPlayer.setMuted(mute);

        if (muted) {
            muteButton.setImageDrawable(getResources().getDrawable(ResourceUtil.getResourceId(context, "drawable", "yolink_player_mute")));
        } else {
            muteButton.setImageDrawable(getResources().getDrawable(ResourceUtil.getResourceId(context, "drawable", "yolink_player_volume")));
        }
        dispatchEvent("AdVolumeChange", new String[]{muted ? "0" : "100"});
    }

    public void toggleMute() {
        setMute(!muted);
    }

    public void notifyResumed() {
        dispatchEvent("AdResumed", null);
    }

    public void notifyExpandedChange() {
        dispatchEvent("AdExpandedChange", null);
    }

    public void notifySkipped() {
        dispatchEvent("AdSkipped", null);
    }

    /**
     * 根据当前状态更新音量控制按钮
     */
    private void updateMuteIcon() {
        // Redraws the icon from the stored flag without calling the player, and still sends
        // AdVolumeChange.
        if (muted) {
            muteButton.setImageDrawable(getResources().getDrawable(ResourceUtil.getResourceId(context, "drawable", "yolink_player_mute")));
        } else {
            muteButton.setImageDrawable(getResources().getDrawable(ResourceUtil.getResourceId(context, "drawable", "yolink_player_volume")));
        }
        dispatchEvent("AdVolumeChange", new String[]{muted ? "0" : "100"});
    }

    public void noop() {

    }

    /**
     * 点击重播按钮
     */
    private void replay() {
        Logger.log("onReplayClick");
        startAd();
        replayButton.setVisibility(View.GONE);
        dispatchEvent("AdVideoReplayClk", null);
        // Registers again because onComplete unregistered the view.
        setRegistered(true);
    }

    private void destroyPlayer() {
        Logger.log("destroy player");
        adPlayer.release();
        // Also drops every event listener, so later dispatches reach nobody.
        listeners.clear();
    }

    private void releaseAdPlayer() {
        adPlayer.release();
    }

    private void recreatePlayer() {
        // The index is read before removal so that the new player view goes back beneath the cover
        // and controls. firstFrameShown is reset so startAd keeps the cover until the new player
        // reports info 3. For error 100, onError then gives the new player lastEvent as its
        // source.
        int index = indexOfChild(playerView);
        firstFrameShown = false;
        removeViewAt(index);
        adPlayer.release();
        adPlayer = new VideoPlayer(context, playerType);
        playerView = adPlayer.getView(viewMode, adWidth, adHeight);
        addView(playerView, index);
        adPlayer.listener = this;
    }

    /**
     * 首帧渲染后取消超时并隐藏封面图
     */
    private void onFirstFrameRendered() {
        // Carries out the same steps as the info-3 branch of onProgress: cancel the timeout, send
        // AdVideoStart, hide the cover.
        ThreadManager.removeTask(timeoutTask);
        dispatchEvent("AdVideoStart", new String[]{muted ? "0" : "100"});
        coverView.setVisibility(View.GONE);
        firstFrameShown = true;
    }

    /**
     * 播放器开始播放
     */
    @Override
    public void onPlay() {
        Logger.log("onPlay");
        // Clearing completed lets a later tryStartAd play again instead of unregistering.
        completed = false;

        // A positive pending position is applied once through the underlying player's seekTo. An
        // IllegalStateException is only logged, and the position is cleared either way.
        int position = pendingSeekPosition;
        if (position > 0) {
            VideoPlayer player = adPlayer;
            try {
                Logger.log("seekTo : " + position);
                player.player.seekTo(position);
            } catch (IllegalStateException e) {
                Logger.log("startAd exp : " + e.getMessage());
            }
            pendingSeekPosition = 0;
        }
    }

    /**
     * 播放器暂停播放
     */
    @Override
    public void onPause() {
        Logger.log("onPause");
        // The cover is shown again on pause; startAd hides it once a first frame has been seen.
        coverView.setVisibility(View.VISIBLE);
    }

    /**
     * 播放器stop
     */
    @Override
    public void onStop() {
        Logger.log("onStop");
    }

    /**
     * 播放器完成播放一轮video
     */
    @Override
    public void onComplete() {
        // Set first so that a later tryStartAd unregisters instead of playing; onPlay clears it.
        completed = true;

        dispatchEvent("AdVideoComplete", null);
        coverView.setVisibility(View.VISIBLE);

        // The replay button appears unless hideReplay is set, and replay() hides it again.
        replayButton.setVisibility(hideReplay ? GONE : VISIBLE);
        Logger.log("onCompletion play");
        setRegistered(false);
    }

    @Override
    public void onTick() {
        //位置回调
        int pos = getCurrentPosition();
        int total = getAdDuration();
        int per;
        // Example: position 4500 and total 15000 give 30 percent and a countdown of 00:10. A
        // position beyond the total is clamped to it, and a total of zero or below skips both the
        // event and the countdown.
        if (total > 0) {
            if (pos > total) {
                pos = total;
            }

            per = (int) ((((float) pos) * 100) / total);
        } else {
            return;
        }

        String posStr = String.valueOf(pos);
        String totalStr = String.valueOf(total);
        String percent = String.valueOf(per);

        dispatchEvent("AdRemainingTimeChange", new String[]{posStr, totalStr, percent});

        countdownView.setText(formatTime(total - pos));
    }

    /**
     * Minutes are not capped: 3725000 ms gives 62:05. Single digits get a leading zero, and the
     * clamp in onTick keeps the input from going negative.
     */
    private static String formatTime(long remainder) {
        String min = remainder / 60000 + "";
        String sec = remainder % 60000 / 1000 + "";
        if (min.length() < 2) {
            min = "0" + min;
        }
        if (sec.length() < 2) {
            sec = "0" + sec;
        }
        return min + ":" + sec;
    }


    @Override
    public void onStopped() {
        // Sends AdSizeChange rather than a stop event.
        dispatchEvent("AdSizeChange", null);
    }

    @Override
    public boolean onProgress(int whatInfo) {
        Logger.log("onInfo called, whatInfo = " + whatInfo);

        // Info 3 cancels the timeout, sends AdVideoStart with the mute value and hides the cover;
        // every other code is only logged.
        if (whatInfo == 3) {
            Logger.log("player pushed first video frame for rendering, video started");
            ThreadManager.removeTask(timeoutTask);

            dispatchEvent("AdVideoStart", new String[]{muted ? "0" : "100"});
            coverView.setVisibility(View.GONE);

            firstFrameShown = true;
        }

        // Returns false for every info code.
        return false;
    }

    @Override
    public boolean onError(int whatError, int extra) {
        boolean handleError = false;
        //这几种错误出现后，需要上报
        if (whatError == -1010 || whatError == -1007 || whatError == -1004) {
            handleError = true;
        }

        //100：播放服务已断开，需要重建播放器
        if (whatError == 100) {
            // Error 100 swaps in a fresh player before the error is reported; the branch below
            // then gives that player lastEvent as its source.
            recreatePlayer();
            handleError = true;
        }

        if (whatError == 200) {
            handleError = true;
        }

        Logger.log("onError called, whatError = " + whatError);

        if (handleError) {
            dispatchEvent("AdError", new String[]{String.valueOf(whatError), String.valueOf(extra)});
        }

        // For -38 the current player is kept and only its source is set again from lastEvent.
        if (whatError == -38 || whatError == 100) {
            Logger.log("onError code = -38 or MEDIA_ERROR_SERVER_DIED, now reset status and init again");
            //重新设置数据源
            adPlayer.setDataSource(lastEvent);
        }

        // Returns true for every error code.
        return true;
    }

    private boolean isScreenOn() {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A missing PowerManager counts as the screen being on, so startAd is not blocked.
        boolean isScreenOn = pm == null || pm.isScreenOn();  // pm为null时，默认屏幕状态为亮屏
        return isScreenOn;
    }

    @Override
    protected final void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        // isShown needs this view and every ancestor to be visible while attached, so hiding a
        // parent also unregisters the view.
        if (isShown()) {
            Logger.log("onVisibilityChanged user can see this video.");
            setRegistered(true);
        } else {
            Logger.log("onVisibilityChanged user can't see this video.");
            setRegistered(false);
        }
    }

    @Override
    protected final void onAttachedToWindow() {
        super.onAttachedToWindow();
        Logger.log("onAttachedToWindow called");

        setRegistered(true);
    }

    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Logger.log("onDetachedFromWindow called");

        setRegistered(false);
    }

    private boolean hasTimeout() {
        return timeoutMillis > 0;
    }


    /**
     * 重新启动超时定时器。
     */
    private void restartTimer() {
        // Arms the timeout the same way scheduleEvent does, but leaves the data source and the
        // registration unchanged.
        if (!hasTimeout()) {
            return;
        }

        ThreadManager.removeTask(timeoutTask);
        if (timeoutTask == null) {
            timeoutTask = new Runnable() {
                @Override
                public void run() {
                    //视频超时未播放，释放资源。
                    adPlayer.release();
                    dispatchEvent("AdVideoTooLate", null);
                }
            };
        }
        ThreadManager.postDelayedOnHandler(2, timeoutTask, timeoutMillis);
    }
}
