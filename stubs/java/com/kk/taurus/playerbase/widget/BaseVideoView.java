// Stand-in for PlayerBase (com.kk.taurus.playerbase), which no registry serves: only the members this project
// calls, written from its callers.
package com.kk.taurus.playerbase.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.kk.taurus.playerbase.assist.OnVideoViewEventHandler;
import com.kk.taurus.playerbase.config.PlayerConfig;
import com.kk.taurus.playerbase.entity.DataSource;
import com.kk.taurus.playerbase.entity.DecoderPlan;
import com.kk.taurus.playerbase.event.BundlePool;
import com.kk.taurus.playerbase.event.EventKey;
import com.kk.taurus.playerbase.event.OnPlayerEventListener;
import com.kk.taurus.playerbase.player.BaseInternalPlayer;
import com.kk.taurus.playerbase.player.IPlayer;
import com.kk.taurus.playerbase.player.OnTimerUpdateListener;
import com.kk.taurus.playerbase.player.SysMediaPlayer;
import com.kk.taurus.playerbase.receiver.BaseCover;
import com.kk.taurus.playerbase.receiver.IReceiver;
import com.kk.taurus.playerbase.receiver.IReceiverGroup;
import com.kk.taurus.playerbase.receiver.OnReceiverEventListener;
import com.kk.taurus.playerbase.receiver.PlayerStateGetter;
import com.kk.taurus.playerbase.render.AspectRatio;
import com.kk.taurus.playerbase.render.IRender;
import com.kk.taurus.playerbase.render.RenderTextureView;
import com.kk.taurus.playerbase.touch.OnTouchGestureListener;

/**
 * A video view: a decoder from the default decoder plan drawing on a TextureView, with the
 * receivers of its group laid over it (covers by level). Player and error events go to every
 * receiver, then to the OnPlayerEventListener; a timer sends PLAYER_EVENT_ON_TIMER_UPDATE once a
 * second while playing; receiver events go to the event handler, the OnReceiverEventListener and
 * every receiver; gestures go to receivers that implement OnTouchGestureListener.
 */
public class BaseVideoView extends FrameLayout {
    private static final int TIMER_INTERVAL_MS = 1000;

    private final FrameLayout mRenderContainer;
    private final FrameLayout mCoverContainer;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final GestureDetector mGestureDetector;

    private BaseInternalPlayer mPlayer;
    private RenderTextureView mRender;
    private Surface mSurface;
    private DataSource mDataSource;
    private AspectRatio mAspectRatio = AspectRatio.AspectRatio_FIT_PARENT;
    private float mLeftVolume = -1;
    private float mRightVolume = -1;
    private boolean mBuffering;
    private boolean mTimerEnabled = true;
    private boolean mScrolling;

    private IReceiverGroup mReceiverGroup;
    private OnPlayerEventListener mOnPlayerEventListener;
    private OnReceiverEventListener mOnReceiverEventListener;
    private OnVideoViewEventHandler mEventHandler;

    public BaseVideoView(Context context) {
        this(context, null);
    }

    public BaseVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mRenderContainer = new FrameLayout(context);
        addView(mRenderContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mCoverContainer = new FrameLayout(context);
        addView(mCoverContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                forGestures(l -> l.onDown(e));
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                forGestures(l -> l.onSingleTapUp(e));
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                forGestures(l -> l.onDoubleTap(e));
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                mScrolling = true;
                forGestures(l -> l.onScroll(e1, e2, distanceX, distanceY));
                return true;
            }
        });
    }

    // ---- playback ----

    private BaseInternalPlayer ensurePlayer() {
        if (mPlayer != null) {
            return mPlayer;
        }
        DecoderPlan plan = PlayerConfig.getDefaultPlan();
        try {
            mPlayer = (BaseInternalPlayer) Class.forName(plan.getClassPath()).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | RuntimeException e) {
            mPlayer = new SysMediaPlayer();
        }
        mPlayer.setOnPlayerEventListener(this::onPlayerEvent);
        mPlayer.setOnErrorEventListener(this::onErrorEvent);
        if (mLeftVolume >= 0) {
            mPlayer.setVolume(mLeftVolume, mRightVolume);
        }
        if (mSurface != null) {
            mPlayer.setSurface(mSurface);
        }
        return mPlayer;
    }

    /**
     * The picture is always drawn on a TextureView in this stub, while PlayerBase can also draw on
     * a SurfaceView chosen through setRenderType.
     */
    private void ensureRender() {
        if (mRender != null) {
            return;
        }
        mRender = new RenderTextureView(getContext());
        mRender.updateAspectRatio(mAspectRatio);
        mRender.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                mSurface = new Surface(surfaceTexture);
                if (mPlayer != null) {
                    mPlayer.setSurface(mSurface);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                if (mPlayer != null) {
                    mPlayer.setSurface(null);
                }
                mSurface = null;
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
            }
        });
        mRenderContainer.addView(mRender, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void setDataSource(DataSource dataSource) {
        mDataSource = dataSource;
        ensureRender();
        BaseInternalPlayer player = ensurePlayer();
        if (player.getState() != IPlayer.STATE_IDLE) {
            player.reset();
        }
        player.setDataSource(dataSource);
    }

    public void start() {
        if (mPlayer != null && mDataSource != null && mDataSource.getStartPos() > 0) {
            mPlayer.start(mDataSource.getStartPos());
        } else if (mPlayer != null) {
            mPlayer.start();
        }
    }

    public void start(int msc) {
        if (mPlayer != null) {
            mPlayer.start(msc);
        }
    }

    public void pause() {
        if (mPlayer != null) {
            mPlayer.pause();
        }
    }

    public void resume() {
        if (mPlayer != null) {
            mPlayer.resume();
        }
    }

    public void seekTo(int msc) {
        if (mPlayer != null) {
            mPlayer.seekTo(msc);
        }
    }

    public void stop() {
        if (mPlayer != null) {
            mPlayer.stop();
        }
    }

    /** Plays the current data source again from msc. */
    public void rePlay(int msc) {
        if (mDataSource != null) {
            setDataSource(mDataSource);
            start(msc);
        }
    }

    /** Ends playback for good: the decoder is destroyed and the picture removed. */
    public void stopPlayback() {
        mHandler.removeCallbacks(mTimerRunnable);
        if (mPlayer != null) {
            mPlayer.destroy();
            mPlayer = null;
        }
        if (mRender != null) {
            mRenderContainer.removeView(mRender);
            mRender = null;
        }
        mSurface = null;
    }

    public int getState() {
        return mPlayer != null ? mPlayer.getState() : IPlayer.STATE_IDLE;
    }

    public boolean isInPlaybackState() {
        int state = getState();
        return state != IPlayer.STATE_END && state != IPlayer.STATE_ERROR && state != IPlayer.STATE_IDLE
                && state != IPlayer.STATE_INITIALIZED && state != IPlayer.STATE_STOPPED;
    }

    public boolean isPlaying() {
        return mPlayer != null && mPlayer.isPlaying();
    }

    public int getCurrentPosition() {
        return mPlayer != null ? mPlayer.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return mPlayer != null ? mPlayer.getDuration() : 0;
    }

    public void setVolume(float left, float right) {
        mLeftVolume = left;
        mRightVolume = right;
        if (mPlayer != null) {
            mPlayer.setVolume(left, right);
        }
    }

    public void setAspectRatio(AspectRatio aspectRatio) {
        mAspectRatio = aspectRatio;
        if (mRender != null) {
            mRender.updateAspectRatio(aspectRatio);
        }
    }

    /** Null before the first data source is set. */
    public IRender getRender() {
        return mRender;
    }

    // ---- receivers and listeners ----

    public void setOnPlayerEventListener(OnPlayerEventListener listener) {
        mOnPlayerEventListener = listener;
    }

    public void setOnReceiverEventListener(OnReceiverEventListener listener) {
        mOnReceiverEventListener = listener;
    }

    public void setEventHandler(OnVideoViewEventHandler eventHandler) {
        mEventHandler = eventHandler;
    }

    public IReceiverGroup getReceiverGroup() {
        return mReceiverGroup;
    }

    public void setReceiverGroup(IReceiverGroup receiverGroup) {
        if (mReceiverGroup == receiverGroup) {
            return;
        }
        if (mReceiverGroup != null) {
            mReceiverGroup.removeOnReceiverGroupChangeListener(mGroupChangeListener);
            for (IReceiver receiver : mReceiverGroup.getReceivers()) {
                detachReceiver(receiver);
            }
        }
        mReceiverGroup = receiverGroup;
        if (receiverGroup != null) {
            for (IReceiver receiver : receiverGroup.getReceivers()) {
                attachReceiver(receiver);
            }
            receiverGroup.addOnReceiverGroupChangeListener(mGroupChangeListener);
        }
    }

    private final IReceiverGroup.OnReceiverGroupChangeListener mGroupChangeListener =
            new IReceiverGroup.OnReceiverGroupChangeListener() {
                @Override
                public void onReceiverAdd(String key, IReceiver receiver) {
                    attachReceiver(receiver);
                }

                @Override
                public void onReceiverRemove(String key, IReceiver receiver) {
                    detachReceiver(receiver);
                }
            };

    private void attachReceiver(IReceiver receiver) {
        receiver.bindReceiverEventListener(mInternalReceiverEventListener);
        receiver.bindStateGetter(mStateGetter);
        if (receiver instanceof BaseCover) {
            BaseCover cover = (BaseCover) receiver;
            int level = cover.getCoverLevel();
            int index = mCoverContainer.getChildCount();
            for (int i = 0; i < mCoverContainer.getChildCount(); i++) {
                Object tag = mCoverContainer.getChildAt(i).getTag(R_TAG_LEVEL);
                if (tag instanceof Integer && (Integer) tag > level) {
                    index = i;
                    break;
                }
            }
            View view = cover.getView();
            view.setTag(R_TAG_LEVEL, level);
            mCoverContainer.addView(view, index, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    private void detachReceiver(IReceiver receiver) {
        if (receiver instanceof BaseCover) {
            mCoverContainer.removeView(((BaseCover) receiver).getView());
        }
        receiver.bindReceiverEventListener(null);
        receiver.bindStateGetter(null);
    }

    /** View tag key for a cover's level (any id-like constant of the app's range is avoided). */
    private static final int R_TAG_LEVEL = 0x0f0f0f01;

    private interface Each<T> {
        void run(T item);
    }

    private void forReceivers(Each<IReceiver> action) {
        if (mReceiverGroup != null) {
            for (IReceiver receiver : mReceiverGroup.getReceivers()) {
                action.run(receiver);
            }
        }
    }

    private void forGestures(Each<OnTouchGestureListener> action) {
        forReceivers(r -> {
            if (r instanceof OnTouchGestureListener) {
                action.run((OnTouchGestureListener) r);
            }
        });
    }

    private final PlayerStateGetter mStateGetter = new PlayerStateGetter() {
        @Override
        public int getState() {
            return BaseVideoView.this.getState();
        }

        @Override
        public int getCurrentPosition() {
            return BaseVideoView.this.getCurrentPosition();
        }

        @Override
        public int getDuration() {
            return BaseVideoView.this.getDuration();
        }

        @Override
        public int getBufferPercentage() {
            return mPlayer != null ? mPlayer.getBufferPercentage() : 0;
        }

        @Override
        public boolean isBuffering() {
            return mBuffering;
        }
    };

    private final OnReceiverEventListener mInternalReceiverEventListener = (eventCode, bundle) -> {
        if (eventCode == BaseCover.CODE_REQUEST_NOTIFY_TIMER) {
            mTimerEnabled = true;
            scheduleTimer();
        } else if (eventCode == BaseCover.CODE_REQUEST_STOP_TIMER) {
            mTimerEnabled = false;
            stopTimer();
        }
        if (mEventHandler != null) {
            mEventHandler.onAssistHandle(this, eventCode, bundle);
        }
        if (mOnReceiverEventListener != null) {
            mOnReceiverEventListener.onReceiverEvent(eventCode, bundle);
        }
        forReceivers(r -> r.onReceiverEvent(eventCode, bundle));
    };

    private void onPlayerEvent(int eventCode, Bundle bundle) {
        switch (eventCode) {
            case OnPlayerEventListener.PLAYER_EVENT_ON_VIDEO_SIZE_CHANGE:
            case OnPlayerEventListener.PLAYER_EVENT_ON_PREPARED:
                if (mRender != null && bundle != null) {
                    mRender.updateVideoSize(bundle.getInt(EventKey.INT_ARG1), bundle.getInt(EventKey.INT_ARG2));
                }
                break;
            case OnPlayerEventListener.PLAYER_EVENT_ON_BUFFERING_START:
                mBuffering = true;
                break;
            case OnPlayerEventListener.PLAYER_EVENT_ON_BUFFERING_END:
                mBuffering = false;
                break;
            case OnPlayerEventListener.PLAYER_EVENT_ON_STATUS_CHANGE:
                if (bundle != null && bundle.getInt(EventKey.INT_DATA) == IPlayer.STATE_STARTED) {
                    scheduleTimer();
                } else {
                    mHandler.removeCallbacks(mTimerRunnable);
                }
                break;
            default:
                break;
        }
        forReceivers(r -> r.onPlayerEvent(eventCode, bundle));
        if (mOnPlayerEventListener != null) {
            mOnPlayerEventListener.onPlayerEvent(eventCode, bundle);
        }
    }

    /**
     * Error events stop at the receivers in this stub, while PlayerBase also passes them to an
     * OnErrorEventListener set on the view.
     */
    private void onErrorEvent(int eventCode, Bundle bundle) {
        mHandler.removeCallbacks(mTimerRunnable);
        forReceivers(r -> r.onErrorEvent(eventCode, bundle));
    }

    private void stopTimer() {
        mHandler.removeCallbacks(mTimerRunnable);
    }

    private void scheduleTimer() {
        mHandler.removeCallbacks(mTimerRunnable);
        if (mTimerEnabled && getState() == IPlayer.STATE_STARTED) {
            mHandler.post(mTimerRunnable);
        }
    }

    private final Runnable mTimerRunnable = new Runnable() {
        @Override
        public void run() {
            if (!mTimerEnabled || getState() != IPlayer.STATE_STARTED) {
                return;
            }
            int curr = getCurrentPosition();
            int duration = getDuration();
            int buffer = mStateGetter.getBufferPercentage();
            Bundle bundle = BundlePool.obtain();
            bundle.putInt(EventKey.INT_ARG1, curr);
            bundle.putInt(EventKey.INT_ARG2, duration);
            bundle.putInt(EventKey.INT_ARG3, buffer);
            forReceivers(r -> {
                if (r instanceof OnTimerUpdateListener) {
                    ((OnTimerUpdateListener) r).onTimerUpdate(curr, duration, buffer);
                }
            });
            onPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_TIMER_UPDATE, bundle);
            mHandler.postDelayed(this, TIMER_INTERVAL_MS);
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = mGestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mScrolling) {
            mScrolling = false;
            forGestures(OnTouchGestureListener::onEndGesture);
        }
        return handled || super.onTouchEvent(event);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mHandler.removeCallbacks(mTimerRunnable);
    }
}
