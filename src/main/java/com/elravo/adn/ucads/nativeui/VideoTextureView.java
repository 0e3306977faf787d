/*
 * Video surface that wraps one MediaPlayer behind the VideoPlayer interface. The view registers
 * itself as the player's completion, error, info, prepared and size listener and forwards those
 * events to an optional PlayCallback. Its texture listener hands the player a new Surface whenever
 * the texture becomes available and releases it when the texture is destroyed. Playback runs
 * setPath and then start, which prepares the player if needed and leaves onPrepared to begin
 * playing. getHolder records a display mode and the video size, which onMeasure then uses to size
 * the view.
 */
package com.elravo.adn.ucads.nativeui;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.elravo.api.http.PlayCallback;
import com.elravo.api.http.VideoPlayer;
import com.elravo.sdk.util2.Logger;

import java.io.IOException;

public final class VideoTextureView extends TextureView implements MediaPlayer.OnCompletionListener,
    MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener,
    MediaPlayer.OnVideoSizeChangedListener, VideoPlayer {

    /**
     * When null, events are not forwarded: onError then reports the error as handled and onInfo
     * reports it as unhandled.
     */
    PlayCallback playCallback;

    private MediaPlayer mediaPlayer;
    private static final String TAG = "UlinkMediaView";
    /**
     * Set only by onPrepared and cleared by setPath and stop, so start knows whether preparation
     * must run first.
     */
    private boolean prepared;
    /**
     * Remembers a start request until onPrepared runs; pause, stop, release and a failed prepare
     * clear it.
     */
    private boolean pendingStart;
    private Surface videoSurface;

    private int displayMode;
    int videoWidth;
    int videoHeight;

    public VideoTextureView(Context context) {
        super(context);
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        setSurfaceTextureListener(surfaceListener);
    }

    private void recreatePlayer() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        setSurfaceTextureListener(surfaceListener);
    }

    private SurfaceTextureListener surfaceListener = new SurfaceTextureListener() {

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

        }

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            Logger.log(TAG, "onSurfaceTextureAvailable");
            // A Surface from an earlier texture is released before a new one replaces it, so only
            // one is held.
            if (videoSurface != null) {
                videoSurface.release();
            }
            videoSurface = new Surface(surface);
            // The player has no output surface until this runs.
            mediaPlayer.setSurface(videoSurface);
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            Logger.log(TAG, "onSurfaceTextureDestroyed");
            if (videoSurface != null) {
                videoSurface.release();
                videoSurface = null;
            }
            // Returning true tells TextureView to release the SurfaceTexture itself.
            return true;
        }
    };

    /**
     * 已准备好则直接播放，否则先同步准备，准备完成后再播放
     */
    @Override
    public void start() {
        if (prepared) {
            mediaPlayer.start();
        } else {
            // Set before prepare so that onPrepared, the only other place in this class that calls
            // mediaPlayer.start, begins playback.
            pendingStart = true;
            try {
                mediaPlayer.prepare();
            } catch (IOException e) {
                pendingStart = false;
                // A failed prepare is reported through onError, so the PlayCallback sees it like
                // any other player error.
                onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            }
        }
    }

    @Override
    public void pause() {
        // Clearing the flag keeps a later onPrepared from starting playback after a pause.
        pendingStart = false;
        mediaPlayer.pause();
    }

    @Override
    public void stop() {
        pendingStart = false;
        // A stopped MediaPlayer must be prepared again before it can start, so the next start goes
        // through prepare.
        prepared = false;
        mediaPlayer.stop();
    }

    @Override
    public void reset() {
        mediaPlayer.reset();
    }

    @Override
    public void release() {
        mediaPlayer.release();
        pendingStart = false;
    }

    @Override
    public void seekTo(int pos) {
        Logger.log(TAG, "seekTo : " + pos);
        mediaPlayer.seekTo(pos);
    }

    @Override
    public void setVolume(int leftVolume, int rightVolume) {
        mediaPlayer.setVolume(leftVolume, rightVolume);
    }

    @Override
    public int getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return mediaPlayer.getDuration();
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    /**
     * @param path 播放路径
     */
    @Override
    public void setPath(String path) {
        try {
            Logger.log(TAG, "player setDataSource, path = " + path);
            // Reset returns the player to its idle state, which setDataSource requires after
            // earlier use, and prepared is cleared because the new source is not yet prepared.
            mediaPlayer.reset();
            prepared = false;
            mediaPlayer.setDataSource(path);
        } catch (IOException e) {
            onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (playCallback != null) {
            playCallback.onCompletion();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (playCallback != null) {
            return playCallback.onPlayError(what,extra);
        }
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (playCallback != null) {
            return playCallback.onInfo(what, extra);
        }
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        // Playback starts only if start asked for it; otherwise the player just stays ready.
        if (pendingStart) {
            mediaPlayer.start();
        }
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        if (playCallback != null) {
            playCallback.onVideoSizeChanged(width, height);
        }
    }

    @Override
    public void setPlayCallback(PlayCallback playCallback) {
        this.playCallback = playCallback;
    }

    @Override
    public View getHolder(int type, int videoWidth, int videoHeight) {
        displayMode = type;
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        if (displayMode == 1) {
            setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        } else {
            setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }

        return this;
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Until a positive video size is known, the size from super.onMeasure stands.
        if (videoWidth <= 0 || videoHeight <= 0) {
            Logger.i("video width or height is invalidate");
            return;
        }
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        if (widthMode != MeasureSpec.AT_MOST && widthMode != MeasureSpec.UNSPECIFIED
                && widthMode != MeasureSpec.EXACTLY) {
            return;
        }

        // Mode 1 scales the video against the box that super measured; other modes keep the
        // offered width and derive the height.
        if (displayMode == 1) {
            applyAspectRatio();
        } else {
            // Example: width 1080 for a 1920 by 1080 video gives 1080 * 1080 / 1920 = 607.5,
            // truncated to 607.
            int height = (int)(videoHeight * 1f * widthSize / videoWidth);
            setMeasuredDimension(widthSize, height);
        }
    }

    private void applyAspectRatio() {
        float mViewWidth = getMeasuredWidth();
        float mViewHeight = getMeasuredHeight();

        float w, h;
        // Cross-multiplying compares aspect ratios: the side that would fall short is set to the
        // view size and the other grows, so the video covers the box. A 1000 by 1000 view with a
        // 1920 by 1080 video gives 1920000 > 1080000, so h is 1000 and w is 1920000 / 1080 = 1777.
        if (videoWidth * mViewHeight > mViewWidth * videoHeight) {
            h = mViewHeight;
            w = videoWidth * mViewHeight / videoHeight;
        } else {
            w = mViewWidth;
            h = videoHeight * mViewWidth / videoWidth;
        }
        setMeasuredDimension((int)w, (int)h);
    }

    private void resetLayoutParams() {
        if (displayMode == 1) {
            setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        } else {
            setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
    }
}
