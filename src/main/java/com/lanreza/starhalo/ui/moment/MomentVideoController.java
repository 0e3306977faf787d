/*
 * Overlay for the moment video player that pauses or resumes on a tap and shows or hides the play
 * icon as the player status changes. A tap sets clickPending, and it also sets wasPaused when it
 * paused a started player. The next icon update reads both flags to choose between an animated and
 * an instant change, then clears them.
 */
package com.lanreza.starhalo.ui.moment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.kk.taurus.playerbase.event.OnPlayerEventListener;
import com.kk.taurus.playerbase.player.IPlayer;
import com.kk.taurus.playerbase.receiver.PlayerStateGetter;
import com.lanreza.starhalo.R;

public class MomentVideoController extends com.kk.taurus.playerbase.receiver.BaseCover {

    private boolean clickPending;
    private boolean wasPaused;
    private ImageView playIcon;

    public MomentVideoController(Context context) {
        super(context);
    }

    @Override protected View onCreateCoverView(Context context) {
        View view = View.inflate(context, R.layout.view_moment_video_controler, null);
        // Taps in any state other than started or paused still set clickPending, but they send no
        // request.
        view.setOnClickListener(v -> {
            PlayerStateGetter state = getPlayerStateGetter();
            clickPending = true;
            if (state != null) {
                switch (state.getState()) {
                    case IPlayer.STATE_STARTED:
                        wasPaused = true;
                        requestPause(null);
                        break;
                    case IPlayer.STATE_PAUSED:
                        requestResume(null);
                        break;
                }
            }
        });
        return view;
    }

    @Override public void onReceiverBind() {
        super.onReceiverBind();
        // The icon is looked up once on bind; updatePlayIcon depends on this having run.
        playIcon = findViewById(R.id.iv_play);
    }

    @Override public void onPlayerEvent(int eventCode, Bundle bundle) {
        // Only the status-change event is handled. Its "int_data" state paused shows the icon,
        // started hides it, and other values change nothing.
        if (eventCode == OnPlayerEventListener.PLAYER_EVENT_ON_STATUS_CHANGE) {
            int playerState = bundle.getInt("int_data");
            if (playerState == IPlayer.STATE_PAUSED) {
                updatePlayIcon(true);
            } else if (playerState == IPlayer.STATE_STARTED) {
                updatePlayIcon(false);
            }
        }
    }

    @Override public void onErrorEvent(int eventCode, Bundle bundle) {

    }

    @Override public void onReceiverEvent(int eventCode, Bundle bundle) {

    }

    /**
     * After a tap, a pause fades the icon in while shrinking it from 1.5x to normal size, and a
     * resume fades it out, each over 100ms. Without a tap, changes are instant. In both paths the
     * icon is shown only when wasPaused is set.
     */
    private void updatePlayIcon(boolean show) {
        if (clickPending) {
            if (show) {
                if (wasPaused) {
                    playIcon.setAlpha(0f);
                    playIcon.setScaleX(1.5f);
                    playIcon.setScaleY(1.5f);
                    playIcon.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(100).start();
                }
            } else {
                playIcon.animate().alpha(0f).setDuration(100).start();
            }
        } else {
            if (show) {
                if (wasPaused) {
                    playIcon.setAlpha(1f);
                }
            } else {
                playIcon.setAlpha(0f);
            }
        }
        // Both flags reset after every update, so a tap affects only the next status change.
        clickPending = false;
        wasPaused = false;
    }

}
