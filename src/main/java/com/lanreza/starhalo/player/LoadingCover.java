package com.lanreza.starhalo.player;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.kk.taurus.playerbase.event.OnPlayerEventListener;
import com.kk.taurus.playerbase.player.IPlayer;
import com.kk.taurus.playerbase.receiver.PlayerStateGetter;
import com.ixnobex.library.base.util.ExecutorHolder;
import com.lanreza.starhalo.R;

/**
 * Loading overlay whose runnables run on the ExecutorHolder background handler. hideRunnable makes
 * the overlay visible; showRunnable posts hideRunnable only while isPlaying is true.
 */
public class LoadingCover extends com.kk.taurus.playerbase.receiver.BaseCover {


    private boolean isPlaying;

    boolean darkBackground;
    private boolean playingFlag;
    //上次change时间
    private long lastChangeTime;


    public LoadingCover(Context context) {
        super(context);
    }

    @Override
    protected void onCoverAttachedToWindow() {
        super.onCoverAttachedToWindow();
        PlayerStateGetter state = getPlayerStateGetter();
        // STATE_END, STATE_ERROR, STATE_IDLE, STATE_INITIALIZED and STATE_PLAYBACK_COMPLETE never
        // reach scheduleHide here.
        if (state != null && shouldShowLoading(state)) {
            scheduleHide(state.isBuffering());
        }
        if (getView() != null) {
            getView().setBackgroundColor(darkBackground ? Color.parseColor("#803D3D47") : 0);
        }
    }




    @Override
    protected void onCoverDetachedToWindow() {
        super.onCoverDetachedToWindow();
        // Drops both pending runnables so neither changes visibility afterwards.
        ExecutorHolder.BackgroundExecutor.getHandler().removeCallbacks(hideRunnable);
        ExecutorHolder.BackgroundExecutor.getHandler().removeCallbacks(showRunnable);
    }

    private boolean shouldShowLoading(PlayerStateGetter state) {
        int s = state.getState();
        return !(s == IPlayer.STATE_END || s == IPlayer.STATE_ERROR || s == IPlayer.STATE_IDLE
                || s == IPlayer.STATE_INITIALIZED || s == IPlayer.STATE_PLAYBACK_COMPLETE);
    }

    long delayMs = 1000;

    @Override
    public void onPlayerEvent(int eventCode, Bundle bundle) {

        // The overlay appears only after delayMs (default 1000 ms), so fast starts never flash it.
        // This also starts the 500 ms window used in scheduleHide.
        if (eventCode == OnPlayerEventListener.PLAYER_EVENT_ON_DATA_SOURCE_SET) {
            playingFlag = false;
            lastChangeTime = System.currentTimeMillis();
            isPlaying = true;
            if(delayMs > 0){
                    ExecutorHolder.BackgroundExecutor.postDelayed(showRunnable, delayMs);
            }else{
                ExecutorHolder.BackgroundExecutor.post(showRunnable);
            }
            return;
        }
        if (eventCode == OnPlayerEventListener.PLAYER_EVENT_ON_PREPARED) {
            // Once set, a false hide argument takes the immediate-hide branch; only
            // PLAYER_EVENT_ON_DATA_SOURCE_SET clears it.
            playingFlag = true;
        }
        switch (eventCode) {
            case -99052:
            case OnPlayerEventListener.PLAYER_EVENT_ON_PREPARED:
            case OnPlayerEventListener.PLAYER_EVENT_ON_VIDEO_RENDER_START:
            case OnPlayerEventListener.PLAYER_EVENT_ON_SEEK_COMPLETE:
            case OnPlayerEventListener.PLAYER_EVENT_ON_BUFFERING_END:
            case OnPlayerEventListener.PLAYER_EVENT_ON_STOP:
                isPlaying = false;
                scheduleHide(false);
                break;
            case -99050:
            case OnPlayerEventListener.PLAYER_EVENT_ON_SEEK_TO:
            case OnPlayerEventListener.PLAYER_EVENT_ON_BUFFERING_START:
            case OnPlayerEventListener.PLAYER_EVENT_ON_DATA_SOURCE_SET:
                isPlaying = true;
                scheduleHide(true);
                break;
        }

    }

    @Override
    public void onErrorEvent(int eventCode, Bundle bundle) {
        scheduleHide(false);

    }

    @Override
    public void onReceiverEvent(int eventCode, Bundle bundle) {

    }

    @Override
    protected View onCreateCoverView(Context context) {
        return View.inflate(context, R.layout.layout_loading_cover, null);
    }

    @Override
    public int getCoverLevel() {
        return levelMedium(1);
    }


    private Runnable hideRunnable = () -> {
        showLoading();
    };
    private Runnable showRunnable = () -> {
        rescheduleHide();
    };

    @Override
    public void onReceiverBind() {
        super.onReceiverBind();
    }

    private void showLoading() {
        getView().setAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in));
        setCoverVisibility(View.VISIBLE);
    }

    private void rescheduleHide() {
        if(isPlaying) {//如果是播放态，则显示一下Loading
            ExecutorHolder.BackgroundExecutor.getHandler().removeCallbacks(hideRunnable);
            ExecutorHolder.BackgroundExecutor.getHandler().post(hideRunnable);
        }
    }

    /**
     * Within 500 ms of the last PLAYER_EVENT_ON_DATA_SOURCE_SET, or when hide is false with
     * playingFlag set, the overlay goes at once. Otherwise hideRunnable is re-posted for 500 ms
     * later. Example: an event 300 ms after PLAYER_EVENT_ON_DATA_SOURCE_SET hides immediately; one
     * at 800 ms with hide true shows the overlay 500 ms later.
     */
    private void scheduleHide(boolean hide) {
        boolean muchTimeSinceLastChange =
                System.currentTimeMillis() - lastChangeTime < 500;

        if ( !muchTimeSinceLastChange && (hide || !playingFlag)) {
            ExecutorHolder.BackgroundExecutor.getHandler().removeCallbacks(hideRunnable);
            ExecutorHolder.BackgroundExecutor.getHandler().postDelayed(hideRunnable, 500);
        } else {
            ExecutorHolder.BackgroundExecutor.getHandler().removeCallbacks(hideRunnable);
            getView().clearAnimation();
            setCoverVisibility(View.GONE);
        }
    }

    /**
     * Applied at once if the view exists, and again in onCoverAttachedToWindow.
     */
    public void setDarkBackground(boolean darkBackground) {
        this.darkBackground = darkBackground;
        if (getView() != null) {
            getView().setBackgroundColor(darkBackground ? Color.parseColor("#803D3D47") : 0);
        }
    }

    /**
     * Zero or negative posts the show step with no delay.
     */
    public void setDelayMs(long delayMs) {
        this.delayMs = delayMs;
    }
}
