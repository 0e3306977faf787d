// Stand-in for PlayerBase (com.kk.taurus.playerbase), which no registry serves: only the members this project
// calls, written from its callers; it plays through android.media.MediaPlayer or a decoder plan.
package com.kk.taurus.playerbase.touch;

import android.view.MotionEvent;

/** Receivers that implement this hear the gestures on the video view. */
public interface OnTouchGestureListener {
    void onSingleTapUp(MotionEvent event);

    void onDoubleTap(MotionEvent event);

    void onDown(MotionEvent event);

    void onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

    void onEndGesture();
}
