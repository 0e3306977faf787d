/*
 * Calls EndListener.onEnd on the main thread once delayMillis has passed after start. The listener
 * is read only when the task runs, so one set after start but before the delay ends is still
 * called.
 */
package com.ixnobex.feature.activation.data;

import android.os.Handler;
import android.os.Looper;

public class DelayedTask implements Runnable {

    private long delayMillis = 5000;

    private EndListener listener;

    public DelayedTask(long delayMillis) {
        this.delayMillis = delayMillis;
    }

    public void setListener(EndListener listener) {
        this.listener = listener;
    }

    public void start() {
        new Handler(Looper.getMainLooper())
                .postDelayed(this, delayMillis);
    }

    @Override
    public void run() {
        if (listener != null) {
            listener.onEnd();
        }
    }

    public interface EndListener {

        void onEnd();
    }
}
