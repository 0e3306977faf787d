// Stand-in for PlayerBase (com.kk.taurus.playerbase), which no registry serves: only the members this project
// calls, written from its callers.
package com.kk.taurus.playerbase.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Surface;

import com.kk.taurus.playerbase.config.PlayerLibrary;
import com.kk.taurus.playerbase.entity.DataSource;
import com.kk.taurus.playerbase.event.BundlePool;
import com.kk.taurus.playerbase.event.EventKey;
import com.kk.taurus.playerbase.event.OnErrorEventListener;
import com.kk.taurus.playerbase.event.OnPlayerEventListener;

/** The built-in decoder (plan 0): android.media.MediaPlayer. */
public class SysMediaPlayer extends BaseInternalPlayer {
    private MediaPlayer mMediaPlayer;
    private boolean mStartWhenPrepared;
    private int mStartSeekPos;

    @Override
    public void setDataSource(DataSource dataSource) {
        try {
            if (mMediaPlayer == null) {
                mMediaPlayer = new MediaPlayer();
            } else {
                mMediaPlayer.reset();
            }
            mStartWhenPrepared = false;
            mStartSeekPos = 0;
            mMediaPlayer.setOnPreparedListener(mp -> onPrepared());
            mMediaPlayer.setOnCompletionListener(mp -> {
                updateStatus(STATE_PLAYBACK_COMPLETE);
                submitPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_PLAY_COMPLETE, null);
            });
            mMediaPlayer.setOnErrorListener((mp, what, extra) -> {
                updateStatus(STATE_ERROR);
                Bundle bundle = BundlePool.obtain();
                bundle.putInt(EventKey.INT_ARG1, what);
                bundle.putInt(EventKey.INT_ARG2, extra);
                // This stub turns every MediaPlayer error into ERROR_EVENT_COMMON, with what and
                // extra in the bundle. PlayerBase's player sends separate codes for some errors,
                // such as ERROR_EVENT_IO for MEDIA_ERROR_IO.
                submitErrorEvent(OnErrorEventListener.ERROR_EVENT_COMMON, bundle);
                return true;
            });
            mMediaPlayer.setOnInfoListener((mp, what, extra) -> {
                // Only these three info codes become events in this stub. PlayerBase's player also
                // reports other info codes, such as audio rendering start and video rotation
                // changes, as player events.
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    submitPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_VIDEO_RENDER_START, null);
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    submitPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_BUFFERING_START, null);
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    submitPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_BUFFERING_END, null);
                }
                return true;
            });
            mMediaPlayer.setOnSeekCompleteListener(mp ->
                    submitPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_SEEK_COMPLETE, null));
            mMediaPlayer.setOnBufferingUpdateListener((mp, percent) -> submitBufferingUpdate(percent, null));
            mMediaPlayer.setOnVideoSizeChangedListener((mp, width, height) -> {
                Bundle bundle = BundlePool.obtain();
                bundle.putInt(EventKey.INT_ARG1, width);
                bundle.putInt(EventKey.INT_ARG2, height);
                submitPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_VIDEO_SIZE_CHANGE, bundle);
            });
            // Only the data string is read here: it is used as a URI when an app context is set
            // and the string holds "://", and as a path otherwise. PlayerBase's own player also
            // plays a DataSource given as a Uri, an asset path or a raw resource id.
            String data = dataSource.getData();
            Context context = PlayerLibrary.getAppContext();
            if (context != null && data != null && data.contains("://")) {
                mMediaPlayer.setDataSource(context, Uri.parse(data), dataSource.getExtra());
            } else {
                mMediaPlayer.setDataSource(data);
            }
            updateStatus(STATE_INITIALIZED);
            Bundle bundle = BundlePool.obtain();
            bundle.putSerializable(EventKey.SERIALIZABLE_DATA, dataSource);
            submitPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_DATA_SOURCE_SET, bundle);
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            updateStatus(STATE_ERROR);
            submitErrorEvent(OnErrorEventListener.ERROR_EVENT_IO, null);
        }
    }

    private void onPrepared() {
        updateStatus(STATE_PREPARED);
        Bundle bundle = BundlePool.obtain();
        bundle.putInt(EventKey.INT_ARG1, mMediaPlayer.getVideoWidth());
        bundle.putInt(EventKey.INT_ARG2, mMediaPlayer.getVideoHeight());
        submitPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_PREPARED, bundle);
        if (mStartSeekPos > 0) {
            mMediaPlayer.seekTo(mStartSeekPos);
            mStartSeekPos = 0;
        }
        if (mStartWhenPrepared) {
            mStartWhenPrepared = false;
            start();
        }
    }

    private boolean available() {
        int state = getState();
        return mMediaPlayer != null && state != STATE_ERROR && state != STATE_IDLE
                && state != STATE_INITIALIZED && state != STATE_STOPPED && state != STATE_END;
    }

    @Override
    public void setSurface(Surface surface) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setSurface(surface);
        }
    }

    @Override
    public void setVolume(float left, float right) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setVolume(left, right);
        }
    }

    @Override
    public boolean isPlaying() {
        return available() && getState() == STATE_STARTED && mMediaPlayer.isPlaying();
    }

    @Override
    public int getCurrentPosition() {
        return available() ? mMediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public int getDuration() {
        return available() ? mMediaPlayer.getDuration() : 0;
    }

    @Override
    public int getVideoWidth() {
        return mMediaPlayer != null ? mMediaPlayer.getVideoWidth() : 0;
    }

    @Override
    public int getVideoHeight() {
        return mMediaPlayer != null ? mMediaPlayer.getVideoHeight() : 0;
    }

    @Override
    public void start() {
        int state = getState();
        if (state == STATE_PREPARED || state == STATE_PAUSED || state == STATE_PLAYBACK_COMPLETE) {
            mMediaPlayer.start();
            updateStatus(STATE_STARTED);
            submitPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_START, null);
        } else if (state == STATE_INITIALIZED) {
            mStartWhenPrepared = true;
        }
    }

    @Override
    public void start(int msc) {
        if (getState() == STATE_INITIALIZED) {
            mStartSeekPos = msc;
        } else if (msc > 0) {
            seekTo(msc);
        }
        start();
    }

    @Override
    public void pause() {
        if (getState() == STATE_STARTED) {
            mMediaPlayer.pause();
            updateStatus(STATE_PAUSED);
            submitPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_PAUSE, null);
        }
    }

    @Override
    public void resume() {
        if (getState() == STATE_PAUSED) {
            mMediaPlayer.start();
            updateStatus(STATE_STARTED);
            submitPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_RESUME, null);
        }
    }

    @Override
    public void seekTo(int msc) {
        if (available()) {
            mMediaPlayer.seekTo(msc);
            Bundle bundle = BundlePool.obtain();
            bundle.putInt(EventKey.INT_DATA, msc);
            submitPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_SEEK_TO, bundle);
        }
    }

    @Override
    public void stop() {
        int state = getState();
        if (mMediaPlayer != null && (state == STATE_PREPARED || state == STATE_STARTED
                || state == STATE_PAUSED || state == STATE_PLAYBACK_COMPLETE)) {
            mMediaPlayer.stop();
            updateStatus(STATE_STOPPED);
            submitPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_STOP, null);
        }
        mStartWhenPrepared = false;
    }

    @Override
    public void reset() {
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
            updateStatus(STATE_IDLE);
            submitPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_RESET, null);
        }
    }

    @Override
    public void destroy() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        updateStatus(STATE_END);
        submitPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_DESTROY, null);
    }
}
