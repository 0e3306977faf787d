/*
 * Receives VideoPlayer events: completion, errors, info codes and video size changes.
 */
package com.elravo.api.http;

public interface PlayCallback {
    void onCompletion();

    boolean onPlayError(int error, int paramInt);

    boolean onInfo(int info, int infoStatus);

    void onVideoSizeChanged(int width, int height);
}
