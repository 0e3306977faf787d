/*
 * Watches playback progress of the video held in the receiver group's "video_entity" value and,
 * once past 90 percent, starts one author-detail load through UserDetailPresenter whose result is
 * stored on that entity. A player event must have arrived first so onPlayerEvent can fetch the
 * entity, since the progress path does nothing without it. Past 30 percent, each timer tick also
 * sends receiver event -256 to the group.
 */
package com.lanreza.starhalo.player;

import android.content.Context;
import android.os.Bundle;

import com.kk.taurus.playerbase.receiver.BaseReceiver;
import com.kk.taurus.playerbase.player.OnTimerUpdateListener;
import com.lanreza.starhalo.entity.BaseContentEntity;
import com.lanreza.starhalo.entity.UserDetailInfo;
import com.lanreza.starhalo.ui.me.UserDetailContract;
import com.lanreza.starhalo.ui.me.UserDetailPresenter;

public class AuthorInfoReceiver extends BaseReceiver implements OnTimerUpdateListener {

    private BaseContentEntity entity;

    private boolean authorRequested;

    /**
     * Passing true marks the author as already requested, so progress starts no load; false allows
     * a new load and drops the entity so the next player event reads it again from the group.
     */
    public void setActive(boolean isActive){
        authorRequested = isActive;
        if(!isActive){
            entity = null;
        }
    }

    public AuthorInfoReceiver(Context context) {
        super(context);
    }

    @Override
    public void onTimerUpdate(int currentPos, int duration, int bufferingPercentage) {
        // An unknown duration (0) gives no meaningful percentage, so the update is skipped.
        // At 95000 of 100000 the result is 95.
        if (duration <= 0) {
            return;
        }
        float percent = 1f * currentPos / duration * 100;
        if (percent > 90) {
            requestAuthorOnProgress(percent);
        }

        // This branch has no flag, unlike the 90 percent one, so event -256 goes out on every tick
        // past 30 percent.
        if (percent > 30) {
            notifyReceiverEvent(-256, null);
        }
    }

    // Loads the author's details once, when enough of the video has been played.
    private void requestAuthorOnProgress(float percent) {
        if (!authorRequested) {
            if (entity == null) {
                return;
            }
            new UserDetailPresenter(
                    new UserDetailContract.UserDetailView() {
                        @Override
                        public void showUserDetail(UserDetailInfo detailInfo) {
                            // The reply is applied only if an entity is still held and its author
                            // matches, since setActive(false) may have cleared it and a later
                            // event may have read a different one while the load ran.
                            if (entity != null && entity.getAuthorId().equals(detailInfo.getUid())) {
                                entity.setAuthor(detailInfo);
                            }
                        }

                        @Override
                        public void showError() {
                            // Clearing the flag lets the next tick past 90 percent try the load
                            // again.
                            authorRequested = false;
                        }

                        @Override
                        public String getKey() {
                            return null;
                        }

                        @Override
                        public Context getContext() {
                            return null;
                        }

                        @Override
                        public boolean isDestroyed2() {
                            return false;
                        }
                    })
                    .loadUserDetail(entity.getAuthorId());
            // Set once the load is started, so later ticks past 90 percent start no second load.
            authorRequested = true;
        }
    }

    @Override
    public void onPlayerEvent(int eventCode, Bundle bundle) {
        if (entity == null) {
            // Read lazily; while the group holds no entity, every later event tries again.
            entity = (BaseContentEntity) getGroupValue().get("video_entity");
            if (entity == null) {
                return;
            }
        }
    }

    @Override
    public void onErrorEvent(int eventCode, Bundle bundle) {

    }

    @Override
    public void onReceiverEvent(int eventCode, Bundle bundle) {

    }
}
