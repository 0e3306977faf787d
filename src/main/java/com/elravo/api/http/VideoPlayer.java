/*
 * Controls playback of a video given by path: start, pause, seek, stop, reset, release, volume,
 * and position and duration queries; getHolder supplies the View that shows it, and events go to
 * the PlayCallback.
 */
package com.elravo.api.http;

import android.view.View;

public interface VideoPlayer {

    boolean isPlaying();

    void setPath(String path);

    void start();

    void pause();

    void stop();

    void release();

    void seekTo(int msec);

    void reset();

    void setVolume(int volume, int max);

    void setPlayCallback(PlayCallback playCallback);

    View getHolder(int orientation, int playType, int playState);

    int getCurrentPosition();

    int getDuration();
}
