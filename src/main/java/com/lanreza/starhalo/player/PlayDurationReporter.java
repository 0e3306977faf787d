/*
 * Measures how a clip is watched and sends the results through FeedReporter, taking the clip from
 * the shared group value "video_entity". PLAYER_EVENT_ON_DATA_SOURCE_SET reports a click and
 * stamps the start time, and PLAYER_EVENT_ON_PREPARED reports the time from that stamp until the
 * player is ready. onTimerUpdate tracks the position and counts backward jumps, and
 * PLAYER_EVENT_ON_STOP turns those counts into a watched length. Errors are reported as failures.
 * The group listener that keeps the current entity up to date is registered in onReceiverBind and
 * removed in onReceiverUnBind.
 */
package com.lanreza.starhalo.player;

import android.content.Context;
import android.os.Bundle;

import com.ixnobex.feature.remoteconfig.api.RemoteConfig;
import com.kk.taurus.playerbase.event.OnPlayerEventListener;
import com.lanreza.starhalo.entity.BaseContentEntity;
import com.lanreza.starhalo.ui.home.ContentActionPresenter;
import com.lanreza.starhalo.ui.home.FeedReporter;
import com.lanreza.starhalo.ui.home.ShareAnimationController;
import com.lanreza.starhalo.ui.home.StatKeyProvider;

public class PlayDurationReporter extends com.kk.taurus.playerbase.receiver.BaseReceiver implements com.kk.taurus.playerbase.player.OnTimerUpdateListener {

    /**
     * Null until the group value arrives. Player and error events look it up on demand and are
     * ignored while it is still missing.
     */
    private BaseContentEntity currentEntity;
    private long playStartTime;
    /**
     * Sent with each click report; nothing in this class sets it to anything but false.
     */
    private boolean autoPlay = false;
    private FeedReporter recorder;
    private StatKeyProvider source;
    private ShareAnimationController.ActionPresenter feedAction;

    private boolean startReported = false;
    private boolean endReported = false;

    public PlayDurationReporter(Context context, StatKeyProvider source) {
        super(context);
        this.source = source;
        recorder = new FeedReporter();
        feedAction = new ContentActionPresenter(context, "feed");
    }

    @Override
    public void onReceiverBind() {
        super.onReceiverBind();
        getGroupValue().registerOnGroupValueUpdateListener(dataListener);
    }

    @Override
    public void onReceiverUnBind() {
        super.onReceiverUnBind();
        getGroupValue().unregisterOnGroupValueUpdateListener(dataListener);
    }

    /**
     * Filled by onTimerUpdate: the last position seen and how many times the position went
     * backwards, in the timer's unit, which reportPlayTime treats as milliseconds.
     */
    private int lastPosition;
    private int backSeekCount;
    /**
     * Latest total length from the timer. A local of the same name in reportPlayTime shadows it,
     * so that method reads this one as this.duration.
     */
    private int duration;

    private void resetProgress() {
        lastPosition = 0;
        backSeekCount = 0;
    }

    @Override
    public void onPlayerEvent(int eventCode, Bundle bundle) {
        if (currentEntity == null) {
            currentEntity = (BaseContentEntity) getGroupValue().get("video_entity");
            if (currentEntity == null) {
                return;
            }
        }
        switch (eventCode) {
            case OnPlayerEventListener.PLAYER_EVENT_ON_PREPARED:
                startReported = false;
                endReported = false;
                backSeekCount = 0;
                // Reports only if a start time was recorded. PLAYER_EVENT_ON_PLAY_COMPLETE and
                // PLAYER_EVENT_ON_STOP zero it, so the same run is not reported twice.
                if (playStartTime > 0) {
                    // Example: a source set at time T that becomes prepared at T + 1200 reports
                    // 1200 ms. resetProgress then clears the position and the back-seek count
                    // again.
                    recorder.reportVideoListPlay(currentEntity, (int) (System.currentTimeMillis() - playStartTime), source);
                    resetProgress();
                }
                return;
            case OnPlayerEventListener.PLAYER_EVENT_ON_DATA_SOURCE_SET:
                startReported = false;
                endReported = false;
                backSeekCount = 0;
                recorder.reportVideoListClick(currentEntity, autoPlay, source);
                // Stamped after the click report; PLAYER_EVENT_ON_PREPARED measures load time from
                // this point.
                playStartTime = System.currentTimeMillis();
                resetProgress();
                return;
            case OnPlayerEventListener.PLAYER_EVENT_ON_PLAY_COMPLETE:
                playStartTime = 0;
                // With lastPosition at zero, the first position of a following run is not mistaken
                // for a jump back.
                lastPosition = 0;
                return;
            case OnPlayerEventListener.PLAYER_EVENT_ON_STOP:
                reportPlayTime();
                playStartTime = 0;
                return;
        }
    }

    private void reportPlayTime() {
        // Fires once per run; PLAYER_EVENT_ON_DATA_SOURCE_SET and PLAYER_EVENT_ON_PREPARED clear the flag.
        if (endReported) return;
        // Each backward jump counts as one full clip length, then the last position and 500 ms are
        // added, so integer division by 1000 rounds to the nearest second. Example: length 4000,
        // two jumps and a last position of 1500 give 10000, reported as 10 s.
        int duration = backSeekCount * this.duration + lastPosition + 500;
        // Clamps a negative sum to zero, so a negative watched time is never reported.
        if (duration < 0) {
            duration = 0;
        }
        recorder.reportVideoListPlayEnd(currentEntity, duration / 1000, source);
        endReported = true;
        // The 500 ms of rounding is taken back out before the comparison with the threshold in
        // seconds. With the default of 2, the example's 9500 exceeds 2000, so a view and a
        // click-through are recorded; exactly 2000 would not be.
        if (duration - 500 > getMinPlayTime() * 1000) {
            feedAction.recordView(currentEntity);
            recorder.reportCtrClick(currentEntity, source);
        }
    }

    public int getMinPlayTime() {
        // The threshold in seconds comes from the remote config section "buss", entry
        // "ctr_mintime", key "gif", and falls back to 2.
        return RemoteConfig.INSTANCE.getConfig("buss", "ctr_mintime").getInt("gif", 2);
    }

    @Override
    public void onErrorEvent(int eventCode, Bundle bundle) {
        if (currentEntity == null) {
            currentEntity = (BaseContentEntity) getGroupValue().get("video_entity");
            if (currentEntity == null) {
                return;
            }
        }
        // At most one error report per run; PLAYER_EVENT_ON_DATA_SOURCE_SET and
        // PLAYER_EVENT_ON_PREPARED reset the flag.
        if (!startReported) {
            recorder.reportVideoListPlayFail(currentEntity, eventCode, bundle, source);
            startReported = true;
        }
    }

    @Override
    public void onReceiverEvent(int eventCode, Bundle bundle) {

    }

    @Override
    public void onTimerUpdate(int currentPosition, int totalDuration, int bufferPercentage) {
        duration = totalDuration;
        // A position lower than the previous tick, from a loop or a seek back, raises the count
        // and sends a replay report.
        if (currentPosition < lastPosition) {
            //go back;
            backSeekCount++;
            recorder.reportVideoListReplay(currentEntity, source);
        }
        lastPosition = currentPosition;
    }

    /**
     * Listens only for "video_entity" and swaps in the new entity whenever that group value
     * changes.
     */
    com.kk.taurus.playerbase.receiver.IReceiverGroup.OnGroupValueUpdateListener dataListener = new com.kk.taurus.playerbase.receiver.IReceiverGroup.OnGroupValueUpdateListener() {
        @Override
        public String[] filterKeys() {
            return new String[]{
                    "video_entity",
            };
        }

        @Override
        public void onValueUpdate(String key, Object value) {
            if ("video_entity".equals(key)) {
                currentEntity = (BaseContentEntity)value;
            }
        }
    };
}
