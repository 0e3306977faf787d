/*
 * Keeps one BaseVideoView alive while it moves between containers, so playback can carry on across
 * a move. attachContainer builds the view the first time it gets a non-null container, using that
 * container's context, and plugs in two dispatcher listeners and the stored receiver group. It
 * then moves the view into the container and, if given a source, starts that source. Each
 * dispatcher passes every event to a copy of its listener list. The receiver group can be set
 * before the view exists and is applied when the view is built. release stops playback and
 * detaches the view but keeps the view and its listeners; destroy also clears the listeners and
 * drops the view, so the next attach builds a fresh one.
 */
package com.lanreza.starhalo.player;

import android.os.Bundle;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.kk.taurus.playerbase.assist.OnVideoViewEventHandler;
import com.kk.taurus.playerbase.entity.DataSource;
import com.kk.taurus.playerbase.event.OnPlayerEventListener;
import com.kk.taurus.playerbase.player.IPlayer;
import com.kk.taurus.playerbase.receiver.IReceiverGroup;
import com.kk.taurus.playerbase.receiver.OnReceiverEventListener;
import com.kk.taurus.playerbase.receiver.ReceiverGroup;
import com.kk.taurus.playerbase.widget.BaseVideoView;

import java.util.ArrayList;
import java.util.List;

/**
 * One video player that moves between containers (a list row, the detail page, full screen)
 * and keeps playing across the move. The video view is made on the first attach, in the
 * container's context; player and receiver events go to every listener added.
 */
public class PlayerController {
    /**
     * Null until the first attachContainer call with a non-null container, and null again after
     * destroy; each playback method below checks for null, so calling them before an attach does
     * nothing.
     */
    private BaseVideoView videoView;
    /**
     * Starts as a ReceiverGroup built with null, so the view gets a group when it is created even
     * if setReceiverGroup was never called.
     */
    private IReceiverGroup receiverGroup = new ReceiverGroup(null);
    /**
     * The last source that was started; only hasDataSource reads it, and release clears it.
     */
    private DataSource dataSource;
    private final List<OnPlayerEventListener> playerListeners = new ArrayList<>();
    private final List<OnReceiverEventListener> receiverListeners = new ArrayList<>();

    /**
     * The only player listener the view is given; it forwards each event to every entry of
     * playerListeners.
     */
    private final OnPlayerEventListener playerDispatcher = new OnPlayerEventListener() {
        @Override
        public void onPlayerEvent(int eventCode, Bundle bundle) {
            // Loops over a copy, so a listener that removes itself or adds another inside
            // onPlayerEvent does not cause a ConcurrentModificationException.
            for (OnPlayerEventListener listener : new ArrayList<>(playerListeners)) {
                listener.onPlayerEvent(eventCode, bundle);
            }
        }
    };

    private final OnReceiverEventListener receiverDispatcher = new OnReceiverEventListener() {
        @Override
        public void onReceiverEvent(int eventCode, Bundle bundle) {
            // Loops over a copy for the same reason as the player dispatcher.
            for (OnReceiverEventListener listener : new ArrayList<>(receiverListeners)) {
                listener.onReceiverEvent(eventCode, bundle);
            }
        }
    };

    /** Uses group as the covers and receivers of this player. */
    public void attach(IReceiverGroup group) {
        setReceiverGroup(group);
    }

    /**
     * Stores the group so a view built later picks it up; if the view already exists, the new
     * group is applied to it at once.
     */
    public void setReceiverGroup(IReceiverGroup group) {
        receiverGroup = group;
        if (videoView != null) {
            videoView.setReceiverGroup(group);
        }
    }

    public IReceiverGroup getReceiverGroup() {
        return receiverGroup;
    }

    /**
     * Moves the player into container. With a source it plays that source from the start;
     * without one it goes on with what it was playing.
     */
    public void play(ViewGroup container, DataSource source) {
        attachContainer(container, source);
    }

    public void attach(ViewGroup container, DataSource source) {
        attachContainer(container, source);
    }

    /**
     * The steps run in order: build the view, move it, then set the source, so start always runs
     * with the view already inside container. Calling this again with the current container and a
     * null source changes nothing.
     */
    public void attachContainer(ViewGroup container, DataSource source) {
        if (container == null) {
            return;
        }
        // Only the first call builds the view, so any later container reuses a view created with
        // the first container's context.
        if (videoView == null) {
            videoView = new BaseVideoView(container.getContext());
            videoView.setEventHandler(new OnVideoViewEventHandler());
            videoView.setOnPlayerEventListener(playerDispatcher);
            videoView.setOnReceiverEventListener(receiverDispatcher);
            videoView.setReceiverGroup(receiverGroup);
        }
        ViewParent parent = videoView.getParent();
        // A view that is already in container is left where it is. A view in another parent is
        // removed first, because addView throws IllegalStateException for a child that already has
        // a parent.
        if (parent != container) {
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(videoView);
            }
            container.addView(videoView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // A null source leaves the current playback as it is; any non-null source, even the same
        // object again, is set and started from the beginning.
        if (source != null) {
            dataSource = source;
            videoView.setDataSource(source);
            videoView.start();
        }
    }

    public boolean hasDataSource() {
        return dataSource != null;
    }

    public void addOnPlayerEventListener(OnPlayerEventListener listener) {
        if (listener != null && !playerListeners.contains(listener)) {
            playerListeners.add(listener);
        }
    }

    public void removeOnPlayerEventListener(OnPlayerEventListener listener) {
        playerListeners.remove(listener);
    }

    public void addPlayerEventListener(OnPlayerEventListener listener) {
        addOnPlayerEventListener(listener);
    }

    public void removePlayerEventListener(OnPlayerEventListener listener) {
        removeOnPlayerEventListener(listener);
    }

    public void addOnReceiverEventListener(OnReceiverEventListener listener) {
        if (listener != null && !receiverListeners.contains(listener)) {
            receiverListeners.add(listener);
        }
    }

    public void removeOnReceiverEventListener(OnReceiverEventListener listener) {
        receiverListeners.remove(listener);
    }

    public void addReceiverEventListener(OnReceiverEventListener listener) {
        addOnReceiverEventListener(listener);
    }

    public void removeReceiverEventListener(OnReceiverEventListener listener) {
        removeOnReceiverEventListener(listener);
    }

    public int getState() {
        // Before the first attach, this reports STATE_IDLE without touching the view.
        return videoView == null ? IPlayer.STATE_IDLE : videoView.getState();
    }

    public boolean isInPlaybackState() {
        return videoView != null && videoView.isInPlaybackState();
    }

    /** Playing or paused with a source: the player holds a video the user can go on with. */
    public boolean isActive() {
        return isInPlaybackState();
    }

    public boolean isPlaying() {
        return videoView != null && videoView.isPlaying();
    }

    public int getCurrentPosition() {
        return videoView == null ? 0 : videoView.getCurrentPosition();
    }

    public void pause() {
        if (videoView != null) {
            videoView.pause();
        }
    }

    public void resume() {
        if (videoView != null) {
            videoView.resume();
        }
    }

    public void stop() {
        if (videoView != null) {
            videoView.stop();
        }
    }

    /** Ends playback and takes the video view out of its container; a later play starts anew. */
    public void release() {
        // Cleared first, so hasDataSource returns false even when no view was ever built.
        dataSource = null;
        if (videoView != null) {
            // stopPlayback ends playback but the view object is kept, so the next attachContainer
            // reuses it with the same dispatchers and receiver group.
            videoView.stopPlayback();
            ViewParent parent = videoView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(videoView);
            }
        }
    }

    /**
     * After destroy, listeners added earlier get no further events, and the next attachContainer
     * builds a new view; the receiverGroup field is kept and applied to that new view.
     */
    public void destroy() {
        release();
        playerListeners.clear();
        receiverListeners.clear();
        videoView = null;
    }
}
