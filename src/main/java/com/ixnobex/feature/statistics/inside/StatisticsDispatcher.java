/*
 * Batches events and hands them to LogUploader. log notifies an optional callback on a background
 * executor and posts the event to the StatisticsUtils worker, where addToBatch appends it to the
 * current batch. A batch leaves when it is full or old, when the event has priority, when the
 * delayed flush fires, or when flush is called. After each hand-off currentBatch goes back to
 * null. The first getInstance creates the uploader and registers the lifecycle tracker.
 */
package com.ixnobex.feature.statistics.inside;

import com.ixnobex.feature.statistics.StatisticsManager;
import com.ixnobex.feature.statistics.util.StatisticsUtils;
import com.ixnobex.library.base.util.ExecutorHolder;

import java.util.HashMap;
import java.util.Map;

public class StatisticsDispatcher {

    private LogUploader uploader;
    private LifecycleTracker lifecycleTracker;

    public static StatisticsDispatcher getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private StatisticsDispatcher() {
        uploader = new LogUploader();
        lifecycleTracker = new LifecycleTracker(StatisticsManager.getContext());
        lifecycleTracker.register();
    }

    public synchronized void log(final HashMap<String, String> params, final int priority) {
        // Hands a copy of the event to the listener, without the action key
        if (StatisticsManager.getConfig().getCallback() != null) {
            ExecutorHolder.BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    HashMap<String, String> clone = new HashMap(params);
                    String action = clone.get("action");
                    clone.remove("action");
                    StatisticsManager.getConfig().getCallback().logEvent(action, clone);
                }
            });
        }
        StatisticsUtils.post(new Runnable() {
            @Override
            public void run() {
                addToBatch(params, priority);
            }
        });
    }

    public synchronized void flush() {
        StatisticsUtils.post(new Runnable() {
            @Override
            public void run() {
                if (currentBatch == null || currentBatch.getLogMaps() == null || currentBatch.getLogMaps().isEmpty()) {
                    return;
                }
                uploader.addMultiLog(currentBatch);
                currentBatch = null;
            }
        });
    }

    /**
     * Used only inside tasks posted through StatisticsUtils, never directly from the caller's
     * thread.
     */
    private LogBatch currentBatch;
    /**
     * Non-null while a delayed flush is pending, so at most one timer is queued.
     */
    private Runnable flushRunnable;

    private void addToBatch(Map<String, String> param, int priority) {
        if (currentBatch == null) {
            currentBatch = new LogBatch();
        }
        currentBatch.addLog(param);
        // Priority events go through saveMultiLogAndSend, which stores the batch before sending;
        // other batches may be sent directly.
        if (currentBatch.shouldUpload() || priority > 0) {
            if (priority > 0) {
                uploader.saveMultiLogAndSend(currentBatch);
            } else {
                uploader.addMultiLog(currentBatch);
            }
            currentBatch = null;
        } else if (flushRunnable == null) {
            flushRunnable = new Runnable() {
                @Override
                public void run() {
                    flushRunnable = null;
                    if (currentBatch == null || currentBatch.getLogMaps() == null || currentBatch.getLogMaps().isEmpty()) {
                        return;
                    }
                    uploader.addMultiLog(currentBatch);
                    currentBatch = null;
                }
            };
            StatisticsUtils.postDelayed(flushRunnable, StatisticsManager.getConfig().getTimeoutMs());
        }
    }

    private static class SingletonHolder {
        private static final StatisticsDispatcher INSTANCE = new StatisticsDispatcher();
    }
}
