package com.elravo.adn.ucads.nativeui;

/**
 * How a house video ad's player view looks and behaves: it starts muted and plays by itself, with
 * its mute button, countdown and replay button shown.
 */
public final class ViewConfig {
    /** The player's view kind, handed to VideoPlayer.getView. */
    public int viewMode = 0;
    public boolean mute = true;
    public boolean autoPlay = true;
    public boolean playerEnabled = true;
    public boolean hideMuteButton;
    public boolean hideCountdown;
    public boolean hideReplay;
    /** A click on the video toggles the sound instead of opening the ad. */
    public boolean muteOnClick;
    /** Whether the ad's cache time limits how long the view waits for its video. */
    public boolean limitCacheTime;
}
