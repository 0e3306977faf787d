// Stand-in for PlayerBase (com.kk.taurus.playerbase), which no registry serves: only the members this project
// calls, written from its callers; it plays through android.media.MediaPlayer or a decoder plan.
package com.kk.taurus.playerbase.player;

/** Player states. */
public interface IPlayer {
    int STATE_END = -2;
    int STATE_ERROR = -1;
    int STATE_IDLE = 0;
    int STATE_INITIALIZED = 1;
    int STATE_PREPARED = 2;
    int STATE_STARTED = 3;
    int STATE_PAUSED = 4;
    int STATE_PLAYBACK_COMPLETE = 5;
    int STATE_STOPPED = 6;
}
