package com.lanreza.starhalo.ui.home;

import com.lanreza.starhalo.player.PlayerController;

/**
 * A page or adapter that owns a cached inline player (PlayerCache, under its player tag). A
 * detail page opened from it takes the same player by that tag. Hosts name the three members
 * in one of the forms below; each form answers through the other.
 */
public interface FeedHost {
    /** Whether the player exists already (asking does not create it). */
    default boolean hasPlayer() {
        return isPlayerReady();
    }

    default boolean isPlayerReady() {
        return hasPlayer();
    }

    default PlayerController getPlayer() {
        return getPlayerController();
    }

    default PlayerController getPlayerController() {
        return getPlayer();
    }

    /** The PlayerCache key of the player. */
    default String getPlayerTag() {
        return getPlayerKey();
    }

    default String getPlayerKey() {
        return getPlayerTag();
    }
}
