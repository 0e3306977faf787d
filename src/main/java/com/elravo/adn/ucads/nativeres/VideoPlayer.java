/*
 * Wraps a player from com.elravo.api.http, keeps a simple play state and passes the player's
 * callbacks on to one PlayerListener. While playing, a timer on ThreadManager handler 2 calls
 * onTick every 500 ms. play and replay restart the timer, and pause, stop, completion and release
 * cancel it. Control methods catch IllegalStateException from the player and log it, so callers
 * see a failure only as a false or 0 return, or not at all.
 */
package com.elravo.adn.ucads.nativeres;

import android.content.Context;
import android.view.View;

import com.elravo.adn.ucads.nativeui.VideoTextureView;
import com.elravo.api.http.PlayCallback;
import com.elravo.api.http.PlayerFactory;
import com.elravo.sdk.business.context.BusinessContext;
import com.elravo.sdk.util2.Logger;
import com.elravo.sdk.util2.StringUtil2;
import com.elravo.sdk.util2.ThreadManager;

public final class VideoPlayer implements PlayCallback {

    public interface PlayerListener {
        void onPlay();
        void onPause();
        void onStop();
        void onTick();
        void onStopped();
        void onComplete();
        boolean onError(int what, int extra);
        boolean onProgress(int percent);
    }

    // 0 idle, 1 playing, 2 paused, 3 stopped, 4 completed
    public int state = 0;

    public PlayerListener listener;

    public com.elravo.api.http.VideoPlayer player;

    public VideoPlayer(Context context, int playerType) {
        // Type 1 uses the configured PlayerFactory and falls back to VideoTextureView when none is
        // set; any other type uses VideoTextureView.
        if (playerType == 1) {
            PlayerFactory factory = BusinessContext.getAdConfig().getPlayerFactory();
            if (factory != null) {
                player = factory.create(this);
            } else {
                player = new VideoTextureView(context);
            }
        } else {
            player = new VideoTextureView(context);
        }
        // Registers this object, so the player's events reach the PlayCallback methods below.
        player.setPlayCallback(this);
    }

    public final View getView(int w, int h, int i) {
        return player.getHolder(w, h, i);
    }

    /**
     * The tick is sent before the state check. A run still pending when the state becomes 2, 3 or
     * 4 ticks once more and then stops posting itself.
     */
    private Runnable progressTimer = new Runnable() {
        @Override
        public final void run() {
            if (listener != null) {
                listener.onTick();
            }

            if (state == 2 || state == 3 || state == 4) {
                return;
            }
            ThreadManager.postDelayedOnHandler(2, progressTimer, 500);
        }
    };

    private void restartTimer() {
        // Removing first keeps a single timer chain; posting twice would double the tick rate.
        ThreadManager.removeTask(progressTimer);
        ThreadManager.postOnHandler(2, progressTimer);
    }

    @Override
    public void onCompletion() {
        ThreadManager.removeTask(progressTimer);
        if (listener != null) {
            state = 4;
            listener.onComplete();
        }
    }

    @Override
    public boolean onPlayError(int what, int extra) {
        if (listener != null) {
            return listener.onError(what, extra);
        } else {
            ThreadManager.removeTask(progressTimer);
            return true;
        }
    }

    @Override
    public boolean onInfo(int what, int extra) {
        if (listener != null) {
            return listener.onProgress(what);
        }
        return false;
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        if (listener != null) {
            listener.onStopped();
        }
    }

    /**
     * Rewinds to 0 and starts again without calling onPlay. When the player throws, the state
     * stays as it was.
     */
    public void replay() {
        try {
            player.seekTo(0);
            player.start();
            state = 1;
            restartTimer();

            Logger.log("replay called");
        } catch (IllegalStateException e) {
            Logger.log("replay exp : " + e.getMessage());
        }
    }

    public boolean play() {
        try {
            // Already playing counts as success, and neither restarts the timer nor calls onPlay
            // again.
            if (player.isPlaying()) {
                Logger.log("startAd but is playing, return.");
                return true;
            }

            player.start();
            state = 1;
            Logger.log("startAd play called ");
            restartTimer();
            if (listener != null) {
                listener.onPlay();
            }
            return true;
        } catch (IllegalStateException e) {
            Logger.log("startAd exp : " + e.getMessage());
            return false;
        }
    }

    public void setDataSource(String url) {
        // Paths that StringUtil2.isEmpty rejects are only logged, and the player is not touched.
        if (StringUtil2.isEmpty(url)) {
            Logger.log("invalidate file path, set data source failed");
            return;
        }
        applyDataSource(url);
    }

    public boolean pause() {
        try {
            player.pause();
            state = 2;
            ThreadManager.removeTask(progressTimer);

            Logger.log("pauseAd play");
            if (listener != null) {
                listener.onPause();
            }
            return true;
        } catch (IllegalStateException e) {
            Logger.log("Player pauseAd IllegalStateException");
        }
        return false;
    }

    public int getCurrentPosition() {
        try {
            // Returns 0 when the player throws IllegalStateException; getDuration does the same.
            return player.getCurrentPosition();
        } catch (IllegalStateException e) {
            Logger.log("getCurrentPosition IllegalStateException");
            return 0;
        }
    }

    public boolean stop() {
        try {
            player.stop();
            state = 3;
            ThreadManager.removeTask(progressTimer);

            Logger.log("stop play");
            if (listener != null) {
                listener.onStop();
            }
            return true;
        } catch (IllegalStateException e) {
            Logger.log("Player stop IllegalStateException");
        }
        return false;
    }

    public void release() {
        try {
            player.release();
            ThreadManager.removeTask(progressTimer);
        } catch (IllegalStateException e) {
            Logger.log("player release IllegalStateException");
        }
        // The state goes back to 0 even when release throws.
        state = 0;
        Logger.log("player release called");
    }

    public int getDuration() {
        try {
            return player.getDuration();
        } catch (IllegalStateException e) {
            Logger.log("getDuration IllegalStateException");
            return 0;
        }
    }


    private void applyDataSource(String filePath) {
        try {
            Logger.log("player setDataSource, path = " + filePath);
            // The player is reset before it gets the new path; failures here are only logged.
            player.reset();
            player.setPath(filePath);
        } catch (IllegalArgumentException | SecurityException | IllegalStateException e) {
            Logger.log("Player setDataSource failed");
        }
    }

    /**
     * true mutes with volume 0,0 and false sets full volume 1,1. The return repeats z even when
     * setVolume threw.
     */
    public boolean setMuted(boolean z) {
        try {
            if (!z) {
                player.setVolume(1, 1);
            } else {
                player.setVolume(0, 0);
            }
        } catch (IllegalStateException e) {
            Logger.log("setVolume IllegalStateException");
        }
        return z;
    }
}
