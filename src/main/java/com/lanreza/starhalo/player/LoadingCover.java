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
 * Loading overlay whose runnables run on the ExecutorHolder background handler.
 * showLoadingRunnable makes the overlay visible; showIfPlayingRunnable posts showLoadingRunnable
 * only while isPlaying is true.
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
        // reach updateLoading here.
        if (state != null && shouldShowLoading(state)) {
            updateLoading(state.isBuffering());
        }
        if (getView() != null) {
            getView().setBackgroundColor(darkBackground ? Color.parseColor("#803D3D47") : 0);
        }
    }




    @Override
    protected void onCoverDetachedToWindow() {
        super.onCoverDetachedToWindow();
        // Drops both pending runnables so neither changes visibility afterwards.
        ExecutorHolder.BackgroundExecutor.getHandler().removeCallbacks(showLoadingRunnable);
        ExecutorHolder.BackgroundExecutor.getHandler().removeCallbacks(showIfPlayingRunnable);
    }

    private boolean shouldShowLoading(PlayerStateGetter state) {
        int playerState = state.getState();
        return !(playerState == IPlayer.STATE_END || playerState == IPlayer.STATE_ERROR
                || playerState == IPlayer.STATE_IDLE || playerState == IPlayer.STATE_INITIALIZED
                || playerState == IPlayer.STATE_PLAYBACK_COMPLETE);
    }

    long delayMs = 1000;

    @Override
    public void onPlayerEvent(int eventCode, Bundle bundle) {

        // The overlay appears only after delayMs (default 1000 ms), so fast starts never flash it.
        // This also starts the 500 ms window used in updateLoading.
        if (eventCode == OnPlayerEventListener.PLAYER_EVENT_ON_DATA_SOURCE_SET) {
            playingFlag = false;
            lastChangeTime = System.currentTimeMillis();
            isPlaying = true;
            if(delayMs > 0){
                    ExecutorHolder.BackgroundExecutor.postDelayed(showIfPlayingRunnable, delayMs);
            }else{
                ExecutorHolder.BackgroundExecutor.post(showIfPlayingRunnable);
            }
            return;
        }
        if (eventCode == OnPlayerEventListener.PLAYER_EVENT_ON_PREPARED) {
            // Once set, a false loading argument takes the immediate-hide branch; only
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
                updateLoading(false);
                break;
            case -99050:
            case OnPlayerEventListener.PLAYER_EVENT_ON_SEEK_TO:
            case OnPlayerEventListener.PLAYER_EVENT_ON_BUFFERING_START:
            case OnPlayerEventListener.PLAYER_EVENT_ON_DATA_SOURCE_SET:
                isPlaying = true;
                updateLoading(true);
                break;
        }

    }

    @Override
    public void onErrorEvent(int eventCode, Bundle bundle) {
        updateLoading(false);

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


    private Runnable showLoadingRunnable = () -> {
        showLoading();
    };
    private Runnable showIfPlayingRunnable = () -> {
        showLoadingIfPlaying();
    };

    @Override
    public void onReceiverBind() {
        super.onReceiverBind();
    }

    private void showLoading() {
        getView().setAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in));
        setCoverVisibility(View.VISIBLE);
    }

    private void showLoadingIfPlaying() {
        if(isPlaying) {//如果是播放态，则显示一下Loading
            ExecutorHolder.BackgroundExecutor.getHandler().removeCallbacks(showLoadingRunnable);
            ExecutorHolder.BackgroundExecutor.getHandler().post(showLoadingRunnable);
        }
    }

    /**
     * Within 500 ms of the last PLAYER_EVENT_ON_DATA_SOURCE_SET, or when loading is false with
     * playingFlag set, the overlay goes at once. Otherwise showLoadingRunnable is re-posted for 500
     * ms later. Example: an event 300 ms after PLAYER_EVENT_ON_DATA_SOURCE_SET hides immediately;
     * one at 800 ms with loading true shows the overlay 500 ms later.
     */
    private void updateLoading(boolean loading) {
        boolean changedRecently =
                System.currentTimeMillis() - lastChangeTime < 500;

        if ( !changedRecently && (loading || !playingFlag)) {
            ExecutorHolder.BackgroundExecutor.getHandler().removeCallbacks(showLoadingRunnable);
            ExecutorHolder.BackgroundExecutor.getHandler().postDelayed(showLoadingRunnable, 500);
        } else {
            ExecutorHolder.BackgroundExecutor.getHandler().removeCallbacks(showLoadingRunnable);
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
