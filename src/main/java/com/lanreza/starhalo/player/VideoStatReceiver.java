/*
 * Reports playback statistics for the current entity: a click when a data source is set, a play
 * report carrying the time from that point to prepared, a watch-time report on completion or stop,
 * and one failure report per session. Watch time grows from timer ticks only when the position
 * moves forward; receiver event -250 freezes it during user seeks, and seek completion unfreezes
 * it. Ticks also send receiver event -254 once per item after progress passes a remotely
 * configured percentage. The entity comes from the "video_entity" group value, either through a
 * listener or read lazily on the first event.
 */
package com.lanreza.starhalo.player;

import android.content.Context;
import android.os.Bundle;

import com.ixnobex.feature.base.publish.log.Logger;
import com.ixnobex.feature.remoteconfig.api.RemoteConfig;
import com.ixnobex.library.base.util.FormatUtils;
import com.kk.taurus.playerbase.event.OnPlayerEventListener;
import com.lanreza.starhalo.entity.BaseContentEntity;
import com.lanreza.starhalo.ui.home.FeedReporter;
import com.lanreza.starhalo.ui.home.StatKeyProvider;

/**
 * 详情页播放器统计上报：播放点击、播放时长、播放结束与播放错误。
 */
public class VideoStatReceiver extends com.kk.taurus.playerbase.receiver.BaseReceiver implements com.kk.taurus.playerbase.player.OnTimerUpdateListener {
    private BaseContentEntity entity;
    private boolean isReplay = false;
    /**
     * Time the data source was set, in ms. A value of 0 means no play-time report is pending.
     */
    private long playStartTime;
    private int lastPosition;
    private int duration;
    /**
     * Forward playback in ms since the last reset. reportWatchTime pads and clamps it.
     */
    private int watchedMs;
    /**
     * Reset only when a different item id is set, so replaying the same item does not send -254
     * again.
     */
    private boolean feedEventSent;
    private boolean progressFrozen;
    private boolean errorReported = false;
    private boolean finishReported = false;
    private String lastItemId;
    private StatKeyProvider pageInfo;

    com.kk.taurus.playerbase.receiver.IReceiverGroup.OnGroupValueUpdateListener entityListener = new com.kk.taurus.playerbase.receiver.IReceiverGroup.OnGroupValueUpdateListener() {
        @Override
        public String[] filterKeys() {
            return new String[]{
                    "video_entity"
            };
        }

        @Override
        public void onValueUpdate(String eventKey, Object value) {
            if ("video_entity".equals(eventKey)) {
                entity = (BaseContentEntity) value;
            }
        }
    };

    public VideoStatReceiver(Context context, StatKeyProvider pageInfo) {
        super(context);
        this.pageInfo = pageInfo;
    }

    @Override
    public void onReceiverBind() {
        super.onReceiverBind();
        getGroupValue().registerOnGroupValueUpdateListener(entityListener);
    }

    @Override
    public void onReceiverUnBind() {
        super.onReceiverUnBind();
        getGroupValue().unregisterOnGroupValueUpdateListener(entityListener);
    }

    /**
     * Only forward movement counts. With lastPosition 5000, a tick at 6000 adds 1000. A later tick
     * at 3000 adds nothing and keeps 5000, so replaying 3000 to 5000 is not counted again.
     */
    private void accumulateWatch(int currentPos) {
        if (progressFrozen) {
            return;
        }
        if (currentPos < 0) {
            return;
        }
        if (currentPos > lastPosition) {
            watchedMs += currentPos - lastPosition;
            lastPosition = currentPos;
        }
    }

    /**
     * The baseline starts at the player's current position, with negatives clamped to 0, so a
     * session that begins mid-video does not count the skipped part.
     */
    private void resetWatchState() {
        watchedMs = 0;
        com.kk.taurus.playerbase.receiver.PlayerStateGetter stateGetter = getPlayerStateGetter();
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
    public void onPlayerEvent(int eventCode, Bundle bundle) {
        // The entity may be set before this receiver binds, so the group value is read here once
        // when the field is still null.
        if (entity == null) {
            entity = (BaseContentEntity) getGroupValue().get("video_entity");
            if (entity == null) {
                return;
            }
        }
        switch (eventCode) {
            case OnPlayerEventListener.PLAYER_EVENT_ON_PREPARED:
                errorReported = false;
                finishReported = false;
                // The play report is sent only after a data-source set during this session. For
                // example, data source at 1000 and prepared at 1800 reports 800 ms.
                if (playStartTime > 0) {
                    new FeedReporter()
                            .reportVideoListPlay(entity, (int) (System.currentTimeMillis() - playStartTime), pageInfo);
                }
                resetWatchState();
                break;
            case OnPlayerEventListener.PLAYER_EVENT_ON_SEEK_COMPLETE:
                progressFrozen = false;
                // The new baseline is the position after the seek, so the distance jumped is never
                // added.
                lastPosition = getPlayerStateGetter() != null ? getPlayerStateGetter().getCurrentPosition() : 0;
                break;
            // Clearing playStartTime stops a later PLAYER_EVENT_ON_PREPARED from reporting this
            // session's duration again.
            case OnPlayerEventListener.PLAYER_EVENT_ON_PLAY_COMPLETE:
            case OnPlayerEventListener.PLAYER_EVENT_ON_STOP:
                reportWatchTime();
                playStartTime = 0;
                break;
            case OnPlayerEventListener.PLAYER_EVENT_ON_DATA_SOURCE_SET:
                errorReported = false;
                finishReported = false;
                if (!FormatUtils.isEqual(lastItemId, entity.getItem_id())) {
                    feedEventSent = false;
                }
                lastItemId = entity.getItem_id();
                new FeedReporter()
                        .reportVideoListClick(entity, isReplay, pageInfo);
                playStartTime = System.currentTimeMillis();
                resetWatchState();
                break;
        }
    }

    /**
     * Reported once per session; finishReported is cleared on PLAYER_EVENT_ON_DATA_SOURCE_SET and
     * PLAYER_EVENT_ON_PREPARED. Adds 500 ms, clamps to [0, duration], then truncates to seconds. For
     * example, 12300 becomes 12800 and is sent as 12 s; with duration 10000 it is sent as 10 s.
     */
    private void reportWatchTime() {
        if (finishReported) {
            return;
        }
        watchedMs += 500;
        if (watchedMs > duration) {
            watchedMs = duration;
        }
        if (watchedMs < 0) {
            watchedMs = 0;
        }
        new FeedReporter().reportVideoListPlayEnd(entity, watchedMs / 1000, pageInfo);
        finishReported = true;
    }

    @Override
    public void onErrorEvent(int eventCode, Bundle bundle) {
        Logger.logDebug("VideoStatReceiver", "onErrorEvent: eventCode = " + eventCode);
        if (entity == null) {
            entity = (BaseContentEntity) getGroupValue().get("video_entity");
            if (entity == null) {
                return;
            }
        }
        if (!errorReported) {
            new FeedReporter().reportVideoListPlayFail(entity, eventCode, bundle, pageInfo);
            errorReported = true;
        }
    }

    @Override
    public void onReceiverEvent(int eventCode, Bundle bundle) {
        // Credits watch time up to now, then freezes accumulation until
        // PLAYER_EVENT_ON_SEEK_COMPLETE resets lastPosition, so the seek jump is never counted.
        if (eventCode == -250) {
            if (getPlayerStateGetter() != null) {
                accumulateWatch(getPlayerStateGetter().getCurrentPosition());
            }
            progressFrozen = true;
        }
    }

    @Override
    public void onTimerUpdate(int currentPosition, int duration, int bufferPercentage) {
        // Stored for the clamp in reportWatchTime.
        this.duration = duration;
        accumulateWatch(currentPosition);
        if (!feedEventSent) {
            float feedRcmPercent = getFeedRcmPercent();
            // For example, with a 75% threshold and a duration of 60000, -254 fires on the first
            // tick past 45000. With duration 0, a positive position gives Infinity and fires it,
            // while position 0 gives NaN and does not.
            float currentPercent = currentPosition / (float) duration * 100;
            if (currentPercent > feedRcmPercent) {
                notifyReceiverEvent(-254, null);
                feedEventSent = true;
            }
        }
    }

    private int getFeedRcmPercent() {
        // A config value at or below 0 falls back to 75, and one at or above 100 becomes 99, so
        // the threshold always lies between 1 and 99.
        int show_feed_rcm_percent = RemoteConfig.INSTANCE.getConfig("buss", "player").getInt("show_feed_rcm_percent", 75);
        if (show_feed_rcm_percent <= 0) {
            show_feed_rcm_percent = 75;
        }
        if (show_feed_rcm_percent >= 100) {
            show_feed_rcm_percent = 99;
        }
        return show_feed_rcm_percent;
    }
}
