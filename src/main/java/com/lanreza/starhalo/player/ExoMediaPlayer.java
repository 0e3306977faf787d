/*
 * Adapts an ExoPlayer SimpleExoPlayer to PlayerBase's BaseInternalPlayer state machine.
 * setDataSource creates the player once, or stops and clears the existing one, then resets the
 * flags. It builds a progressive source that reads through the VideoPreloader cache and an HTTP
 * source carrying the extra headers, and calls prepare. The listener turns ExoPlayer state changes
 * into PlayerBase events: the first READY marks the player prepared, later BUFFERING and READY
 * pairs become buffering start and end, and the READY after seekTo reports seek complete. start or
 * start(msc) calls made before preparation are stored in startWhenPrepared and startSeekPos and
 * carried out by onPrepared.
 */
package com.lanreza.starhalo.player;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.Surface;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory;
import com.google.android.exoplayer2.video.VideoSize;
import com.kk.taurus.playerbase.config.PlayerLibrary;
import com.kk.taurus.playerbase.entity.DataSource;
import com.kk.taurus.playerbase.event.BundlePool;
import com.kk.taurus.playerbase.event.EventKey;
import com.kk.taurus.playerbase.event.OnErrorEventListener;
import com.kk.taurus.playerbase.event.OnPlayerEventListener;
import com.kk.taurus.playerbase.player.BaseInternalPlayer;
import com.lanreza.starhalo.player.cache.VideoPreloader;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's decoder plan 1 for PlayerBase video views: ExoPlayer. A data source whose extra has
 * "isLoop" = "1" plays in a loop; the other extra entries go as HTTP request headers.
 */
public class ExoMediaPlayer extends BaseInternalPlayer {
    private SimpleExoPlayer player;
    private boolean prepared;
    private boolean buffering;
    private boolean seeking;
    private boolean startWhenPrepared;
    private int startSeekPos;
    private int videoWidth;
    private int videoHeight;

    private final Player.Listener listener = new Player.Listener() {
        @Override
        public void onPlaybackStateChanged(int state) {
            switch (state) {
                case Player.STATE_BUFFERING:
                    // Buffering before the first READY is initial loading, not a stall, so it is
                    // not reported; the buffering flag keeps repeated BUFFERING states down to one
                    // start event.
                    if (prepared && !buffering) {
                        buffering = true;
                        submitPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_BUFFERING_START, null);
                    }
                    break;
                case Player.STATE_READY:
                    // Only the first READY after a new source prepares; prepared is cleared again
                    // by setDataSource, reset and destroy.
                    if (!prepared) {
                        onPrepared();
                    }
                    if (buffering) {
                        buffering = false;
                        submitPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_BUFFERING_END, null);
                    }
                    // Set by seekTo, so the READY that follows a seek reports it as complete
                    // exactly once.
                    if (seeking) {
                        seeking = false;
                        submitPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_SEEK_COMPLETE, null);
                    }
                    submitBufferingUpdate(player.getBufferedPercentage(), null);
                    break;
                // With REPEAT_MODE_ONE ExoPlayer keeps looping and does not reach ENDED, so
                // looping sources never report completion.
                case Player.STATE_ENDED:
                    updateStatus(STATE_PLAYBACK_COMPLETE);
                    submitPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_PLAY_COMPLETE, null);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onRenderedFirstFrame() {
            submitPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_VIDEO_RENDER_START, null);
        }

        @Override
        public void onVideoSizeChanged(VideoSize videoSize) {
            // Kept so onPrepared and the getters can report it. If no size has arrived by the
            // first READY, the prepared event carries 0 by 0.
            videoWidth = videoSize.width;
            videoHeight = videoSize.height;
            Bundle bundle = BundlePool.obtain();
            bundle.putInt(EventKey.INT_ARG1, videoWidth);
            bundle.putInt(EventKey.INT_ARG2, videoHeight);
            submitPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_VIDEO_SIZE_CHANGE, bundle);
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            updateStatus(STATE_ERROR);
            Bundle bundle = BundlePool.obtain();
            // The listener passes ExoPlayer's error type code as arg1 of a common error.
            bundle.putInt(EventKey.INT_ARG1, error.type);
            submitErrorEvent(OnErrorEventListener.ERROR_EVENT_COMMON, bundle);
        }
    };

    @Override
    public void setDataSource(DataSource dataSource) {
        Context context = PlayerLibrary.getAppContext();
        if (player == null) {
            player = new SimpleExoPlayer.Builder(context).build();
            player.addListener(listener);
        } else {
            // An existing player is reused: it is stopped and its old media cleared before the new
            // source is set.
            player.stop();
            player.clearMediaItems();
        }
        // Pending start and seek requests from the previous source must not fire on the new one.
        prepared = false;
        buffering = false;
        seeking = false;
        startWhenPrepared = false;
        startSeekPos = 0;
        Map<String, String> headers = new HashMap<>();
        boolean loop = false;
        if (dataSource.getExtra() != null) {
            headers.putAll(dataSource.getExtra());
            // isLoop is removed so it is not sent as a header, and only the exact value "1" turns
            // looping on. For example, the extra {isLoop: "1", Referer: r} loops and sends only
            // Referer.
            loop = "1".equals(headers.remove("isLoop"));
        }
        player.setRepeatMode(loop ? Player.REPEAT_MODE_ONE : Player.REPEAT_MODE_OFF);
        DefaultHttpDataSource.Factory http = new DefaultHttpDataSource.Factory()
                .setUserAgent(UserAgentUtils.buildUserAgent(context, context.getPackageName()))
                .setAllowCrossProtocolRedirects(true)
                .setDefaultRequestProperties(headers);
        String data = dataSource.getData();
        // A null data string becomes Uri.EMPTY instead of failing in Uri.parse.
        MediaItem item = MediaItem.fromUri(data == null ? Uri.EMPTY : Uri.parse(data));
        // DefaultDataSourceFactory reads local schemes such as file, asset and content itself and
        // sends network URIs through the cache, which falls back to the HTTP factory.
        player.setMediaSource(new ProgressiveMediaSource.Factory(new DefaultDataSourceFactory(context,
                new CacheDataSourceFactory(VideoPreloader.getCache(context), http)))
                .createMediaSource(item));
        // INITIALIZED is set before prepare, so start calls made while ExoPlayer loads are
        // deferred rather than ignored.
        updateStatus(STATE_INITIALIZED);
        Bundle bundle = BundlePool.obtain();
        bundle.putSerializable(EventKey.SERIALIZABLE_DATA, dataSource);
        submitPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_DATA_SOURCE_SET, bundle);
        player.prepare();
    }

    private void onPrepared() {
        prepared = true;
        updateStatus(STATE_PREPARED);
        Bundle bundle = BundlePool.obtain();
        bundle.putInt(EventKey.INT_ARG1, videoWidth);
        bundle.putInt(EventKey.INT_ARG2, videoHeight);
        submitPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_PREPARED, bundle);
        // The stored position is applied before a deferred start, so playback begins at that
        // position instead of at 0.
        if (startSeekPos > 0) {
            player.seekTo(startSeekPos);
            startSeekPos = 0;
        }
        if (startWhenPrepared) {
            startWhenPrepared = false;
            start();
        }
    }

    private boolean available() {
        int state = getState();
        // Only a prepared player in a playing, paused or completed kind of state answers position,
        // duration and seek calls; every other state gets 0 or no action.
        return player != null && prepared && state != STATE_ERROR && state != STATE_IDLE
                && state != STATE_INITIALIZED && state != STATE_STOPPED && state != STATE_END;
    }

    @Override
    public void setSurface(Surface surface) {
        if (player != null) {
            player.setVideoSurface(surface);
        }
    }

    @Override
    public void setVolume(float left, float right) {
        if (player != null) {
            // ExoPlayer has one volume, so the louder channel wins; for example, 0.2 and 0.8 give
            // 0.8.
            player.setVolume(Math.max(left, right));
        }
    }

    @Override
    public boolean isPlaying() {
        return available() && getState() == STATE_STARTED && player.getPlayWhenReady();
    }

    @Override
    public int getCurrentPosition() {
        return available() ? (int) player.getCurrentPosition() : 0;
    }

    @Override
    public int getDuration() {
        if (!available()) {
            return 0;
        }
        long duration = player.getDuration();
        // C.TIME_UNSET means the duration is not known yet and is reported as 0.
        return duration == C.TIME_UNSET ? 0 : (int) duration;
    }

    @Override
    public int getVideoWidth() {
        return videoWidth;
    }

    @Override
    public int getVideoHeight() {
        return videoHeight;
    }

    @Override
    public void start() {
        int state = getState();
        if (state == STATE_PREPARED || state == STATE_PAUSED || state == STATE_PLAYBACK_COMPLETE) {
            // Starting after completion replays from the beginning.
            if (state == STATE_PLAYBACK_COMPLETE) {
                player.seekTo(0);
            }
            player.setPlayWhenReady(true);
            updateStatus(STATE_STARTED);
            submitPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_START, null);
        } else if (state == STATE_INITIALIZED) {
            startWhenPrepared = true;
        }
    }

    @Override
    public void start(int msc) {
        // start(5000) during preparation stores 5000, and onPrepared seeks there before starting.
        // In later states a positive msc seeks now, which only acts when available() is true.
        if (getState() == STATE_INITIALIZED) {
            startSeekPos = msc;
        } else if (msc > 0) {
            seekTo(msc);
        }
        start();
    }

    @Override
    public void pause() {
        // Only a started player pauses, and only a paused one resumes; other states leave the call
        // without effect.
        if (getState() == STATE_STARTED) {
            player.setPlayWhenReady(false);
            updateStatus(STATE_PAUSED);
            submitPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_PAUSE, null);
        }
    }

    @Override
    public void resume() {
        if (getState() == STATE_PAUSED) {
            player.setPlayWhenReady(true);
            updateStatus(STATE_STARTED);
            submitPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_RESUME, null);
        }
    }

    @Override
    public void seekTo(int msc) {
        if (available()) {
            // seeking makes the next READY send the seek complete event.
            seeking = true;
            player.seekTo(msc);
            Bundle bundle = BundlePool.obtain();
            bundle.putInt(EventKey.INT_DATA, msc);
            submitPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_SEEK_TO, bundle);
        }
    }

    @Override
    public void stop() {
        int state = getState();
        // The stop event is only sent from these states, but a pending deferred start is cancelled
        // in every case.
        if (player != null && (state == STATE_PREPARED || state == STATE_STARTED
                || state == STATE_PAUSED || state == STATE_PLAYBACK_COMPLETE)) {
            player.stop();
            updateStatus(STATE_STOPPED);
            submitPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_STOP, null);
        }
        startWhenPrepared = false;
    }

    @Override
    public void reset() {
        // The player instance is kept for the next setDataSource, which resets the remaining
        // flags.
        if (player != null) {
            player.stop();
            player.clearMediaItems();
            prepared = false;
            updateStatus(STATE_IDLE);
            submitPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_RESET, null);
        }
    }

    @Override
    public void destroy() {
        // The listener is removed before release; with player null, the next setDataSource builds
        // a new instance. The destroy event is sent even if no player was ever made.
        if (player != null) {
            player.removeListener(listener);
            player.release();
            player = null;
        }
        prepared = false;
        updateStatus(STATE_END);
        submitPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_DESTROY, null);
    }
}
