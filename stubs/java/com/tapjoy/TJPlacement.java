/* Stand-in for the Tapjoy SDK (not served by a registry): the members the ad adapters call. */
package com.tapjoy;

import android.os.Handler;
import android.os.Looper;

/**
 * One placement: the stand-in reaches no ad server, so a request (once connected) fills it with one
 * plain video ad; showContent reports show, video start / complete and dismiss (no screen drawn).
 */
public class TJPlacement {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final String name;
    private final TJPlacementListener listener;
    private TJPlacementVideoListener videoListener;
    private boolean contentReady;
    private boolean contentAvailable;

    TJPlacement(String name, TJPlacementListener listener) {
        this.name = name;
        this.listener = listener;
    }

    public String getName() {
        return name;
    }

    public void setVideoListener(TJPlacementVideoListener videoListener) {
        this.videoListener = videoListener;
    }

    public void requestContent() {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (!Tapjoy.isConnected() || name == null || name.isEmpty()) {
                    listener.onRequestFailure(TJPlacement.this, new TJError(204, "No content available"));
                    return;
                }
                contentAvailable = true;
                listener.onRequestSuccess(TJPlacement.this);
                contentReady = true;
                listener.onContentReady(TJPlacement.this);
            }
        });
    }

    public boolean isContentReady() {
        return contentReady;
    }

    public boolean isContentAvailable() {
        return contentAvailable;
    }

    public void showContent() {
        if (!contentReady) {
            return;
        }
        contentReady = false;
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                listener.onContentShow(TJPlacement.this);
                if (videoListener != null) {
                    videoListener.onVideoStart(TJPlacement.this);
                    videoListener.onVideoComplete(TJPlacement.this);
                }
                listener.onContentDismiss(TJPlacement.this);
            }
        });
    }
}
