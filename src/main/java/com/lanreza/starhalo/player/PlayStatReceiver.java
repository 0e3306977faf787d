/*
 * Measures how much of one feed video is watched and hands the numbers to FeedReporter. The entity
 * comes from the receiver group's "video_entity" value, either pushed through entityProvider while
 * bound or read lazily on the first event. Timer ticks add only forward movement to
 * playedDuration, receiver event -250 freezes that count until a seek completes, and a stop turns
 * it into whole seconds. Flags on the instance keep each report from repeating within a play.
 */
package com.lanreza.starhalo.player;

import android.content.Context;
import android.os.Bundle;

import com.ixnobex.feature.base.publish.log.Logger;
import com.kk.taurus.playerbase.event.OnPlayerEventListener;
import com.kk.taurus.playerbase.receiver.BaseReceiver;
import com.kk.taurus.playerbase.receiver.PlayerStateGetter;
import com.kk.taurus.playerbase.player.OnTimerUpdateListener;
import com.lanreza.starhalo.entity.BaseContentEntity;
import com.lanreza.starhalo.ui.home.FeedReporter;
import com.lanreza.starhalo.ui.home.StatKeyProvider;

/**
 * Turns player callbacks into feed statistics for one entity: a click on
 * PLAYER_EVENT_ON_DATA_SOURCE_SET, a play-time report on PLAYER_EVENT_ON_PREPARED, one progress
 * report on PLAYER_EVENT_ON_STOP and at most one failure per play.
 */
public class PlayStatReceiver extends BaseReceiver implements OnTimerUpdateListener {
    private boolean autoPlay;
    /**
     * Wall-clock milliseconds taken when the data source was set; 0 means no timed play is open.
     */
    private long startTime;
    private boolean errorReported;
    private boolean progressReported;
    /**
     * Only ever set to true, so once the play time is sent this instance sends no further click or
     * play-time report.
     */
    private boolean exitReported;
    /**
     * Player position in milliseconds up to which time is already counted in playedDuration.
     */
    private long lastPosition;
    private long playedDuration;
    /**
     * Set by receiver event -250 and cleared only by PLAYER_EVENT_ON_SEEK_COMPLETE; while true no
     * time is added.
     */
    private boolean paused;
    private BaseContentEntity entity;
    private StatKeyProvider statKeyProvider;
    private int videoDuration;
    /**
     * Keeps entity in step with the group's "video_entity" value while the receiver is bound.
     */
    com.kk.taurus.playerbase.receiver.IReceiverGroup.OnGroupValueUpdateListener entityProvider;

    public PlayStatReceiver(Context context, StatKeyProvider statKeyProvider) {
        super(context);
        this.autoPlay = false;
        this.errorReported = false;
        this.progressReported = false;
        this.exitReported = false;
        this.entityProvider = new com.kk.taurus.playerbase.receiver.IReceiverGroup.OnGroupValueUpdateListener() {
            @Override
            public String[] filterKeys() {
                return new String[]{
                        "video_entity",
                };
            }

            @Override
            public void onValueUpdate(String key, Object value) {
                if ("video_entity".equals(key)) {
                    entity = (BaseContentEntity) value;
                }
            }
        };
        this.statKeyProvider = statKeyProvider;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    @Override
    public void onReceiverBind() {
        super.onReceiverBind();
        // The same entityProvider instance is removed in onReceiverUnBind, so registration and
        // removal always pair up.
        getGroupValue().registerOnGroupValueUpdateListener(entityProvider);
    }

    @Override
    public void onReceiverUnBind() {
        super.onReceiverUnBind();
        getGroupValue().unregisterOnGroupValueUpdateListener(entityProvider);
    }

    // Adds the forward progress since the last known position, unless paused.
    private void accumulatePlayTime(long playPosition) {
        if (paused) {
            return;
        }
        // With lastPosition 4000, a tick at 6500 adds 2500 and moves lastPosition to 6500; a lower
        // position adds nothing and leaves lastPosition, so replayed spans count only past the old
        // point.
        if (playPosition >= 0 && playPosition > lastPosition) {
            playedDuration += playPosition - lastPosition;
            lastPosition = playPosition;
        }
    }

    /**
     * Starts counting from the player's current position rather than zero, so a play that begins
     * midway counts only what is watched from there; a negative position or no state getter gives
     * 0.
     */
    private void resetProgress() {
        playedDuration = 0;
        PlayerStateGetter stateGetter = getPlayerStateGetter();
        if (stateGetter != null) {
            lastPosition = stateGetter.getCurrentPosition();
            if (lastPosition < 0) {
                lastPosition = 0;
            }
        } else {
            lastPosition = 0;
        }
    }

    @Override
    public void onTimerUpdate(int currentPos, int duration, int bufferingPercentage) {
        videoDuration = duration;
        accumulatePlayTime(currentPos);
    }

    @Override
    public void onPlayerEvent(int eventCode, Bundle bundle) {
        // Events are ignored until an entity exists, so no report is ever sent without one.
        if (entity == null) {
            entity = (BaseContentEntity) getGroupValue().get("video_entity");
            if (entity == null) {
                return;
            }
        }
        switch (eventCode) {
            case OnPlayerEventListener.PLAYER_EVENT_ON_PREPARED:
                errorReported = false;
                progressReported = false;
                // startTime is 0 after PLAYER_EVENT_ON_STOP or PLAYER_EVENT_ON_PLAY_COMPLETE, so no
                // play time is sent then. After this report exitReported stays true, so neither
                // this branch nor the click branch runs again.
                if (!exitReported && startTime > 0) {
                    new FeedReporter().reportVideoListPlay(
                            entity,
                            (int) (System.currentTimeMillis() - startTime),
                            statKeyProvider);
                    exitReported = true;
                    resetProgress();
                }
                break;
            case OnPlayerEventListener.PLAYER_EVENT_ON_SEEK_COMPLETE:
                paused = false;
                // Counting resumes where the seek landed, so the skipped span is not counted.
                lastPosition = getPlayerStateGetter() != null ? getPlayerStateGetter().getCurrentPosition() : 0;
                break;
            case OnPlayerEventListener.PLAYER_EVENT_ON_STOP:
                // progressReported keeps a second stop in the same play from sending the progress
                // again.
                reportPlayProgress();
                startTime = 0;
                break;
            case OnPlayerEventListener.PLAYER_EVENT_ON_PLAY_COMPLETE:
                if (this.entity.getResourceItem() != null) {
                    // The video duration is in seconds, so 30 becomes 30000 ms; counting up to it
                    // covers the tail after the last tick, e.g. from lastPosition 29600 it adds
                    // 400, unless paused.
                    accumulatePlayTime(1000L * this.entity.getResourceItem().getVideoDuration());
                }
                // Back to 0 so a replay from the start is counted again.
                lastPosition = 0;
                startTime = 0;
                break;
            case OnPlayerEventListener.PLAYER_EVENT_ON_DATA_SOURCE_SET:
                errorReported = false;
                progressReported = false;
                if (!exitReported) {
                    new FeedReporter().reportVideoListClick(
                            entity,
                            autoPlay,
                            statKeyProvider);
                    startTime = System.currentTimeMillis();
                    resetProgress();
                }
                break;
        }
    }

    private void reportPlayProgress() {
        if (progressReported) {
            return;
        }
        // Half a second is added before the truncating division, which rounds to the nearest
        // second: 2400 ms becomes 2900 and reports 2, while 2600 becomes 3100 and reports 3.
        playedDuration += 500;
        if (playedDuration < 0) {
            playedDuration = 0;
        }
        new FeedReporter().reportVideoListPlayEnd(
                entity,
                (playedDuration / 1000L),
                statKeyProvider);
        progressReported = true;
    }

    @Override
    public void onErrorEvent(int eventCode, Bundle bundle) {
        Logger.logError("MomentStatReceiver", "onErrorEvent: eventCode = " + eventCode);
        if (entity == null) {
            entity = (BaseContentEntity) getGroupValue().get("video_entity");
        }
        if (entity == null) {
            return;
        }
        // Only the first error of a play is reported, until PLAYER_EVENT_ON_DATA_SOURCE_SET or
        // PLAYER_EVENT_ON_PREPARED clear errorReported.
        if (!errorReported) {
            new FeedReporter().reportVideoListPlayFail(
                    entity,
                    eventCode,
                    bundle,
                    statKeyProvider);
            errorReported = true;
        }
    }

    @Override
    public void onReceiverEvent(int eventCode, Bundle bundle) {
        switch (eventCode) {
            case -250:
                if (getPlayerStateGetter() != null) {
                    accumulatePlayTime(getPlayerStateGetter().getCurrentPosition());
                }
                // Counts up to the current position first, then stops accumulation until
                // PLAYER_EVENT_ON_SEEK_COMPLETE.
                paused = true;
                break;
        }
    }
}
