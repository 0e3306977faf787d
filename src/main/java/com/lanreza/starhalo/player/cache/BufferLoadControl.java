/*
 * Decides for ExoPlayer when to keep loading and when to start playback. It uses time thresholds
 * in microseconds and a byte target summed from the selected tracks' default buffer sizes.
 * shouldContinueLoading moves isBuffering between on and off with a gap between the min and max
 * buffer. With a PriorityTaskManager, each off-to-on change adds priority 0 and starts a
 * StallMonitor on a background executor, and each on-to-off change removes it and stops the
 * monitor. reset, the monitor's release and shouldContinueLoading all lock this object, and
 * setPlayer must be called before the monitor has anything to poll.
 */
package com.lanreza.starhalo.player.cache;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.upstream.Allocator;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.PriorityTaskManager;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.ixnobex.library.base.util.ExecutorHolder.BackgroundExecutor;
import com.lanreza.starhalo.helper.AppConfigHelper;

/**
 * When given a PriorityTaskManager, this holds priority 0 while buffering and runs a StallMonitor
 * that gives it up once the player leaves STATE_BUFFERING.
 */
public class BufferLoadControl implements LoadControl {
    /** Buffer bytes a track of this type needs (ExoPlayer's defaults). */
    private static int defaultBufferSize(int trackType) {
        // A track type not listed here adds 0 bytes to the target.
        switch (trackType) {
            case C.TRACK_TYPE_DEFAULT:
                return DefaultLoadControl.DEFAULT_MUXED_BUFFER_SIZE;
            case C.TRACK_TYPE_AUDIO:
                return DefaultLoadControl.DEFAULT_AUDIO_BUFFER_SIZE;
            case C.TRACK_TYPE_VIDEO:
                return DefaultLoadControl.DEFAULT_VIDEO_BUFFER_SIZE;
            case C.TRACK_TYPE_TEXT:
                return DefaultLoadControl.DEFAULT_TEXT_BUFFER_SIZE;
            case C.TRACK_TYPE_METADATA:
                return DefaultLoadControl.DEFAULT_METADATA_BUFFER_SIZE;
            case C.TRACK_TYPE_CAMERA_MOTION:
                return DefaultLoadControl.DEFAULT_CAMERA_MOTION_BUFFER_SIZE;
            default:
                return 0;
        }
    }

    private final DefaultAllocator allocator;

    private final long minBufferUs;
    private final long maxBufferUs;
    private final long bufferForPlaybackUs;
    private final long bufferAfterRebufferUs;
    /**
     * Not final: recomputed in onTracksSelected and set to 0 in reset, so until tracks are
     * selected any allocation counts as reaching the byte target.
     */
    private int targetBufferSize;
    /**
     * -1 means the target is computed from the selected tracks; any other value is used as the
     * byte target directly.
     */
    private final int targetSizeOverride;
    private final boolean prioritizeTime;
    private final PriorityTaskManager priorityTaskManager;

    /**
     * True while loading is wanted; when a manager is set it also records whether priority 0 is
     * currently held.
     */
    private boolean isBuffering;

    public BufferLoadControl() {
        this(new DefaultAllocator(true, C.DEFAULT_BUFFER_SEGMENT_SIZE));
    }

    @Deprecated
    public BufferLoadControl(DefaultAllocator allocator) {
        // Same defaults as Builder: 15 s min, 50 s max, 2.5 s to start, 5 s after a rebuffer, a
        // computed byte target, and time prioritised over size.
        this(allocator, 15000, 50000, 2500, 5000, -1, true);
    }

    @Deprecated
    public BufferLoadControl(DefaultAllocator allocator, int minBufferMs, int maxBufferMs, int bufferForPlaybackMs, int bufferForPlaybackAfterRebufferMs, int targetBufferBytes, boolean prioritizeTimeOverSizeThresholds) {
        this(allocator, minBufferMs, maxBufferMs, bufferForPlaybackMs, bufferForPlaybackAfterRebufferMs, targetBufferBytes, prioritizeTimeOverSizeThresholds, null);
    }

    @Deprecated
    public BufferLoadControl(DefaultAllocator allocator, int minBufferMs, int maxBufferMs, int bufferForPlaybackMs, int bufferForPlaybackAfterRebufferMs, int targetBufferBytes, boolean prioritizeTimeOverSizeThresholds, PriorityTaskManager priorityTaskManager) {
        // The checks run before any field is set, and a failing one throws
        // IllegalArgumentException naming both values; the order required is 0 <=
        // bufferForPlayback, bufferAfterRebuffer <= min <= max.
        checkBufferSizes(
                bufferForPlaybackMs, 0, "bufferForPlaybackMs", "0");
        checkBufferSizes(
                bufferForPlaybackAfterRebufferMs,
                0,
                "bufferForPlaybackAfterRebufferMs",
                "0");
        checkBufferSizes(
                minBufferMs, bufferForPlaybackMs, "minBufferMs", "bufferForPlaybackMs");
        checkBufferSizes(
                minBufferMs,
                bufferForPlaybackAfterRebufferMs,
                "minBufferMs",
                "bufferForPlaybackAfterRebufferMs");
        checkBufferSizes(maxBufferMs, minBufferMs, "maxBufferMs", "minBufferMs");
        this.allocator = allocator;
        // The long cast keeps the multiply out of int range limits; 50000 ms becomes 50,000,000
        // µs.
        this.minBufferUs = (long)minBufferMs * 1000L;
        this.maxBufferUs = (long)maxBufferMs * 1000L;
        this.bufferForPlaybackUs = (long)bufferForPlaybackMs * 1000L;
        this.bufferAfterRebufferUs = (long)bufferForPlaybackAfterRebufferMs * 1000L;
        this.targetSizeOverride = targetBufferBytes;
        this.prioritizeTime = prioritizeTimeOverSizeThresholds;
        this.priorityTaskManager = priorityTaskManager;
    }

    @Override
    public void onPrepared() {
        // Keeps the allocator's memory, unlike stop and release, but clears the byte target and
        // any held priority.
        this.reset(false);
    }

    @Override
    public void onTracksSelected(Renderer[] renderers, TrackGroupArray trackGroups, ExoTrackSelection[] trackSelections) {
        // Example: audio and video renderers with selections give DEFAULT_AUDIO_BUFFER_SIZE +
        // DEFAULT_VIDEO_BUFFER_SIZE; a renderer whose selection is null adds nothing.
        int targetBufferSize = this.targetSizeOverride == -1 ? this.calculateTargetBufferSize(renderers, trackSelections) : this.targetSizeOverride;

        this.targetBufferSize = targetBufferSize;
        this.allocator.setTargetBufferSize(this.targetBufferSize);
    }

    @Override
    public void onStopped() {
        this.reset(true);
    }

    @Override
    public void onReleased() {
        this.reset(true);
    }

    @Override
    public Allocator getAllocator() {
        return this.allocator;
    }

    @Override
    public long getBackBufferDurationUs() {
        // No back buffer, so media behind the playback position is not kept.
        return 0L;
    }

    @Override
    public boolean retainBackBufferFromKeyframe() {
        return false;
    }

    @Override
    public synchronized boolean shouldContinueLoading(long playbackPositionUs, long bufferedDurationUs, float playbackSpeed) {
        // With targetBufferSize at 0 after a reset, this is true at once.
        boolean targetBufferReached = this.allocator.getTotalBytesAllocated() >= this.targetBufferSize;
        boolean wasBuffering = this.isBuffering;
        long minBufferUs = this.minBufferUs;
        // Above normal speed, the minimum becomes Util.getMediaDurationForPlayoutDuration(minBufferUs, playbackSpeed), capped at
        // maxBufferUs.
        if(playbackSpeed > 1.0F) {
            minBufferUs = Math.min(Util.getMediaDurationForPlayoutDuration(minBufferUs, playbackSpeed), this.maxBufferUs);
        }

        // Below the minimum, loading is wanted unless time is not prioritised and the byte target
        // is full. Between min and max with the target not reached, isBuffering keeps its last
        // value: with min 1 s, max 5 s and 3 s buffered, a running load goes on and a stopped one
        // stays stopped.
        if(bufferedDurationUs < minBufferUs) {
            this.isBuffering = this.prioritizeTime || !targetBufferReached;
        } else if(bufferedDurationUs > this.maxBufferUs || targetBufferReached) {
            this.isBuffering = false;
        }
        // Acting only on a change keeps each add(0) matched by exactly one remove(0).
        if (this.priorityTaskManager != null && this.isBuffering != wasBuffering) {
            if (this.isBuffering) {
                this.priorityTaskManager.add(0);
                // The monitor is stored so that the next off change can stop it.
                BackgroundExecutor.execute(monitor = new StallMonitor());
            } else {
                this.priorityTaskManager.remove(0);
                monitor.interruptThread();
            }
        }

        return this.isBuffering;
    }

    @Override
    public boolean shouldStartPlayback(long bufferedDurationUs, float playbackSpeed, boolean rebuffering, long targetLiveOffsetUs) {
        // Turns buffered media time into playout time; at speed 2.0, 4,000,000 µs of media is
        // 2,000,000 µs of playout.
        bufferedDurationUs = Util.getPlayoutDurationForMediaDuration(bufferedDurationUs, playbackSpeed);
        // Enough buffered for the configured playback buffer: start right away
        if (bufferedDurationUs > AppConfigHelper.getInstance().getPlayBufferMs() * 1000) {
            return true;
        }
        // A threshold of 0 or less starts at once, and when time is not prioritised a full byte
        // target also starts playback.
        long minBufferDurationUs = rebuffering ? this.bufferAfterRebufferUs : this.bufferForPlaybackUs;
        return minBufferDurationUs <= 0L || bufferedDurationUs >= minBufferDurationUs || (!this.prioritizeTime && this.allocator.getTotalBytesAllocated() >= this.targetBufferSize);
    }

    protected int calculateTargetBufferSize(Renderer[] renderers, ExoTrackSelection[] trackSelectionArray) {
        int totalUsed = 0;

        // trackSelectionArray must be at least as long as renderers, since the indices are paired
        // one to one.
        for(int i = 0; i < renderers.length; ++i) {
            if(trackSelectionArray[i] != null) {
                totalUsed += defaultBufferSize(renderers[i].getTrackType());
            }
        }

        return totalUsed;
    }

    private synchronized void reset(boolean resetAllocator) {
        this.targetBufferSize = 0;
        // Released only when held, so a reset after buffering has ended does not call remove(0) a
        // second time.
        if (priorityTaskManager != null && isBuffering) {
            priorityTaskManager.remove(0);
        }
        this.isBuffering = false;
        if(resetAllocator) {
            // Only stop and release pass true, which frees the allocator's segments.
            this.allocator.reset();
        }
    }

    private static void checkBufferSizes(int bufferValue, int comparisionValue, String bufferName, String comparisionName) {
        Assertions.checkArgument(bufferValue >= comparisionValue, bufferName + " cannot be less than " + comparisionName);
    }


    /**
     * Only setBufferDurations and setPriorityTaskManager change these fields; allocator stays null
     * until build creates one, and the byte target and time priority keep their defaults.
     */
    public static final class Builder {
        private DefaultAllocator allocator = null;
        private int minBufferMs = 15000;
        private int maxBufferMs = 50000;
        private int bufferForPlaybackMs = 2500;
        private int bufferAfterRebufferMs = 5000;
        private int targetBufferBytes = -1;
        private boolean prioritizeTime = true;
        private PriorityTaskManager priorityTaskManager = null;

        public Builder setBufferDurations(int minBufferMs, int maxBufferMs, int bufferForPlaybackMs, int bufferAfterRebufferMs) {
            this.minBufferMs = minBufferMs;
            this.maxBufferMs = maxBufferMs;
            this.bufferForPlaybackMs = bufferForPlaybackMs;
            this.bufferAfterRebufferMs = bufferAfterRebufferMs;
            return this;
        }

        public Builder setPriorityTaskManager(PriorityTaskManager priorityTaskManager) {
            this.priorityTaskManager = priorityTaskManager;
            return this;
        }

        public BufferLoadControl build() {
            if (allocator == null) {
                allocator = new DefaultAllocator(true, C.DEFAULT_BUFFER_SEGMENT_SIZE);
            }
            // The constructor's checks still apply, so durations given to setBufferDurations in
            // the wrong order make build throw.
            return new BufferLoadControl(allocator, minBufferMs, maxBufferMs, bufferForPlaybackMs, bufferAfterRebufferMs, targetBufferBytes, prioritizeTime, priorityTaskManager);
        }
    }

    public void setPlayer(SimpleExoPlayer player) {
        this.player = player;
    }
    /**
     * Read by StallMonitor on its own thread; while it is null the monitor loop ends without
     * releasing anything.
     */
    SimpleExoPlayer player;

    /**
     * Called from the monitor thread. Clearing isBuffering stops a later transition from calling
     * remove(0) again.
     */
    private void releasePriorityIfBuffering() {
        // The only caller holds the outer lock, which is the same one shouldContinueLoading and
        // reset use, so this cannot interleave with a change of state.
        if (priorityTaskManager != null && isBuffering) {
            priorityTaskManager.remove(0);
            isBuffering = false;
        }
    }

    private StallMonitor monitor;
    public class StallMonitor implements Runnable {
        private Thread thread;
        /**
         * volatile because interruptThread writes it from the loading thread while run reads it on
         * the executor's thread.
         */
        private volatile boolean cancelled;
        public StallMonitor() {
        }
        /**
         * thread is set only after run has started; a call before that marks the monitor cancelled so run does nothing.
         */
        public void interruptThread() {
            cancelled = true;
            if (thread != null) {
                thread.interrupt();
            }
        }
        @Override
        public void run() {
            thread = Thread.currentThread();
            // Thread.interrupted also clears the flag, so an interrupt is used up by whichever
            // check sees it first.
            while (player != null && !cancelled && !Thread.interrupted()) {
                try {
                    // Polls the player every 1.5 s; an interrupt during the sleep ends the monitor
                    // without releasing priority.
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
                // Releases only after the player has left buffering; cancelled is checked again
                // under the lock so that a stop that got there first is not followed by a second
                // remove.
                if (!Thread.interrupted() && player.getPlaybackState() != Player.STATE_BUFFERING) {
                    synchronized (BufferLoadControl.this) {
                        if (!cancelled) {
                            releasePriorityIfBuffering();
                        }
                    }
                    break;
                }
            }
        }
    }
}
