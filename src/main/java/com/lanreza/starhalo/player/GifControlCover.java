/*
 * Shows a pause icon over a short clip and lets a tap anywhere on the cover pause or resume it,
 * with a more button that opens the content menu. Views are looked up in onReceiverBind:
 * onCoverAttachedToWindow relies on that having run, and setMoreVisible only stores the flag until
 * then. A tap sets the tapped flag before asking to pause or resume. The
 * PLAYER_EVENT_ON_STATUS_CHANGE that follows reads and clears that flag to choose between an
 * animated and an instant icon change.
 */
package com.lanreza.starhalo.player;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.kk.taurus.playerbase.event.OnPlayerEventListener;
import com.kk.taurus.playerbase.player.IPlayer;
import com.kk.taurus.playerbase.receiver.PlayerStateGetter;
import com.lanreza.starhalo.R;
import com.lanreza.starhalo.entity.BaseContentEntity;
import com.lanreza.starhalo.helper.ContentMoreMenu;
import com.lanreza.starhalo.ui.home.ContentActionPresenter;
import com.lanreza.starhalo.ui.home.StatKeyProvider;
import com.lanreza.starhalo.utils.AppUtils;

/**
 * Cover for short clips. A tap anywhere calls requestPause or requestResume depending on
 * STATE_STARTED or STATE_PAUSED, and the more button opens the content menu.
 */
public class GifControlCover extends com.kk.taurus.playerbase.receiver.BaseCover implements View.OnClickListener {

    private ImageView pauseButton;
    private ImageView moreButton;

    /**
     * Kept so the choice survives until the view exists; onCoverAttachedToWindow applies it again
     * each time the cover is attached.
     */
    private boolean moreVisible = true;
    private StatKeyProvider source;

    public GifControlCover(Context context, StatKeyProvider source) {
        super(context);
        this.source = source;
    }

    @Override
    protected View onCreateCoverView(Context context) {
        View view = View.inflate(context, R.layout.layout_contron_gif_cover, null);
        view.setOnClickListener(v -> onCoverClick(v));
        return view;
    }

    private boolean tapped;

    private void onCoverClick(View view) {
        PlayerStateGetter state = getPlayerStateGetter();
        // Marks the next play-state change as coming from a tap, so only that change is animated.
        // It is set even when state is null or neither STATE_STARTED nor STATE_PAUSED.
        tapped = true;
        if (state != null) {
            switch (state.getState()) {
                case IPlayer.STATE_STARTED:
                    requestPause(null);
                    break;
                case IPlayer.STATE_PAUSED:
                    requestResume(null);
                    break;
            }
        }
    }

    @Override
    protected void onCoverAttachedToWindow() {
        super.onCoverAttachedToWindow();
        moreButton.setVisibility(moreVisible ? View.VISIBLE : View.GONE);
    }

    public void setMoreVisible(boolean visible) {
        moreVisible = visible;
        if (moreButton != null) {
            moreButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }



    @Override
    public void onReceiverBind() {
        super.onReceiverBind();
        pauseButton = findViewById(R.id.iv_pause);
        moreButton = findViewById(R.id.iv_more);
        // Only the more button is routed to onClick; pauseButton gets no listener of its own here.
        moreButton.setOnClickListener(this);
    }

    @Override
    public void onReceiverUnBind() {
        super.onReceiverUnBind();
    }

    @Override
    public void onPlayerEvent(int eventCode, Bundle bundle) {
        switch (eventCode) {
            case OnPlayerEventListener.PLAYER_EVENT_ON_STATUS_CHANGE:
                // The new state arrives under "int_data". A paused state shows the icon (argument
                // true) and a started state hides it; any other state leaves the icon as it is.
                int playState = bundle.getInt("int_data");
                if (playState == IPlayer.STATE_PAUSED) {
                    updatePauseAnimation(true);
                } else if (playState == IPlayer.STATE_STARTED) {
                    updatePauseAnimation(false);
                }
                break;
        }
    }

    /**
     * Without a preceding tap the alpha jumps straight to 1 or 0. After a tap, showing fades the
     * icon in from alpha 0 while it shrinks from 1.5x to normal size over 100 ms, and hiding fades
     * only the alpha to 0 over 100 ms. Both paths clear tapped, so one tap animates at most one
     * change.
     */
    private void updatePauseAnimation(boolean isPlaying) {
        if (!tapped) {
            if (isPlaying) {
                pauseButton.setAlpha(1f);
            } else {
                pauseButton.setAlpha(0f);
            }
            tapped = false;
            return;
        }
        if (isPlaying) {
            pauseButton.setAlpha(0);
            pauseButton.setScaleX(1.5f);
            pauseButton.setScaleY(1.5f);
            pauseButton.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(100).start();
        } else {
            pauseButton.animate().alpha(0f).setDuration(100).start();
        }
        tapped = false;
    }

    @Override
    public void onErrorEvent(int eventCode, Bundle bundle) {
        // Every error is passed on to the receiver group as event -251 with no bundle.
        notifyReceiverEvent(-251, null);
    }

    @Override
    public void onReceiverEvent(int eventCode, Bundle bundle) {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_more) {
            // The entity comes from the shared group value "video_entity", and without one the tap
            // does nothing. The host activity is found from the view and cast to FragmentActivity
            // for the menu.
            BaseContentEntity entity = (BaseContentEntity)getGroupValue().get("video_entity");
            if (entity != null) {
                new ContentMoreMenu((FragmentActivity) AppUtils.findActivity(v), entity
                        , new ContentActionPresenter(v.getContext(), "feed"), source).show();
            }
        }
    }
}
