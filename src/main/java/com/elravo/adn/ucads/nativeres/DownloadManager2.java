/*
 * Keeps the shared list of download tasks and starts them from a runnable posted to ThreadManager
 * handler 0, with at most three counted in runningCount. Tasks come in through AddTaskRunnable and
 * leave through removeTask. Each such change, each finished download (through the wrapping
 * listener) and DownloadManagerChecker call schedule again, so a freed slot gets refilled. A
 * normal pass skips tasks that failed within the last three minutes. An update pass gives every
 * task's condition a new network state and skips both that wait and the connectivity check.
 */
package com.elravo.adn.ucads.nativeres;

import android.net.NetworkInfo;

import com.elravo.sdk.business.debug.SdkConstants;
import com.elravo.sdk.util2.Logger;
import com.elravo.sdk.util2.NetworkUtil;
import com.elravo.sdk.util2.ThreadManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class DownloadManager2 {

    interface TaskListener {
        void onDownloadStart(DownloadRequest request);
        void onDownloadProgress(DownloadRequest request);
        void onDownloadFinished(DownloadRequest request, boolean success);
    }

    /**
     * A copy-on-write list, so the loops in schedule and findTask walk a snapshot while other
     * runnables add or remove tasks.
     */
    volatile List<DownloadTask> tasks = new CopyOnWriteArrayList<DownloadTask>();

    /**
     * Counts downloads started and not yet reported finished. It goes up only in schedule and down
     * only in the wrapping onDownloadFinished; the direct retry in DownloadTask reuses the held
     * slot without touching it.
     */
    volatile AtomicInteger runningCount = new AtomicInteger(0);

    TaskListener listener;

    /**
     * DownloadManagerChecker writes this to space out its periodic scheduling passes.
     */
    long lastCheckTime = 0L;

    public DownloadManager2(TaskListener taskListener) {
        // On each finish the wrapper first frees a running slot, then tells the caller, then
        // schedules, so a waiting task can take the freed slot.
        listener = new TaskListener() {
            @Override
            public final void onDownloadStart(DownloadRequest request) {
                taskListener.onDownloadStart(request);
            }

            @Override
            public final void onDownloadFinished(DownloadRequest request, boolean success) {
                runningCount.decrementAndGet();
                taskListener.onDownloadFinished(request, success);

                schedule(null, false);
            }

            @Override
            public final void onDownloadProgress(DownloadRequest request) {
                taskListener.onDownloadProgress(request);
            }
        };
    }

    /**
     * A linear scan that calls url.equals, so url must not be null. It returns the first matching
     * task, or null.
     */
    public DownloadTask findTask(String url) {
        for (DownloadTask task : tasks) {
            if (url.equals(task.request.info.url)) {
                return task;
            }
        }
        return null;
    }

    final void removeTask(final DownloadRequest request) {
        // This is posted to handler 0, the same target that schedule uses.
        ThreadManager.postOnHandler(0, new Runnable() {
            @Override
            public final void run() {
                boolean update = false;
                int i = 0;
                // Only the first task whose request equals the given one is removed, and a new
                // pass is scheduled only when something was removed.
                while (true) {
                    if (i < tasks.size()) {
                        DownloadTask t = tasks.get(i);
                        if (t.request.equals(request)) {
                            tasks.remove(i);
                            update = true;
                            if (SdkConstants.forceUpgrade) {
                                Logger.log("DownloadManager", "remove a download task");
                            }
                            break;
                        } else {
                            i++;
                        }
                    } else {
                        break;
                    }
                }

                if (update) {
                    schedule(null, false);
                }
            }
        });
    }

    /**
     * The state is used only when update is true.
     */
    public final void schedule(final NetworkInfo.State state, final boolean update) {
        ThreadManager.postOnHandler(0, new Runnable() {
            @Override
            public final void run() {
                if (SdkConstants.forceUpgrade) {
                    Logger.log("DownloadManager", "do work enter, update condition: " + update);
                }

                // A normal pass does nothing while offline; an update pass goes on, so tasks still
                // learn the new state when it is a disconnect.
                if (!update && !NetworkUtil.isConnected()) {
                    if (SdkConstants.forceUpgrade) {
                        Logger.log("DownloadManager", "network disconnected. return");
                    }
                    return;
                }

                for (DownloadTask task : tasks) {

                    if (update) {
                        if (SdkConstants.forceUpgrade) {
                            Logger.log("DownloadTask", "update state " + state);
                        }
                        task.request.networkCallback.onStateChanged(state);
                    }

                    // The cap is checked for each task, and runningCount only grows inside this
                    // loop. Once three downloads run, the later tasks are not started, though an
                    // update pass still hands them the state above.
                    if (runningCount.get() < 3) {

                        if (SdkConstants.forceUpgrade) {
                            Logger.log("DownloadTask", "download start");
                        }

                        boolean accept;

                        if (SdkConstants.forceUpgrade) {
                            Logger.log("DownloadTask"," state is =" + task.status + " can download =" + (task.request.networkCallback.canDownload()) + " need wait =" + (System.currentTimeMillis() - task.lastFailTime <= 180000L) );
                        }

                        // neither finished (3) nor already downloading (1)
                        if (task.status != 3 && task.status != 1) {
                            accept = task.request.networkCallback.canDownload();
                        } else {
                            accept = false;
                        }

                        // A normal pass holds back a task that failed within the last 180000 ms.
                        // For example, a failure 100000 ms ago is held back, because 100000 >
                        // 180000 is false. A task that never failed has lastFailTime 0, so it
                        // passes.
                        if (!update) {
                            if (accept && System.currentTimeMillis() - task.lastFailTime > 180000L) {
                                accept = true;
                            } else {
                                accept = false;
                            }
                        }

                        // startDownload sets status 1, so later passes skip this task until it
                        // fails or finishes.
                        if (accept) {
                            task.startDownload();
                        }

                        if (accept) {
                            if (SdkConstants.forceUpgrade) {
                                Logger.log("DownloadManager", task.request.info.url + " working");
                            }
                            runningCount.incrementAndGet();
                            continue;
                        } else {
                            if (SdkConstants.forceUpgrade) {
                                Logger.log("DownloadManager", task.request.info.url + " no work");
                            }
                            continue;
                        }

                    }
                }
            }
        });
    }
}
