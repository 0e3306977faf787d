/*
 * Adds a download request to the manager's shared task list unless a task for the same URL is
 * already there, then asks the manager to schedule. A new task gets the current time in totalTime
 * and is told the current network state. It is placed right after the last task whose totalTime is
 * not later than its own, so the list stays ordered by that time. With no such task, it is
 * appended.
 */
package com.elravo.adn.ucads.nativeres;

import android.net.NetworkInfo;

import com.elravo.sdk.business.debug.SdkConstants;
import com.elravo.sdk.util2.Logger;
import com.elravo.sdk.util2.NetworkUtil;

public final class AddTaskRunnable implements Runnable {
    final DownloadManager2 manager;

    final DownloadRequest request;

    public AddTaskRunnable(DownloadManager2 downloadManager2, DownloadRequest request1) {
        this.manager = downloadManager2;
        this.request = request1;
    }

    @Override
    public final void run() {
        boolean insert = false;
        int addPosition = 0;

        String url = request.info.url;
        // Tasks are deduplicated by URL, so a second request for a queued URL is dropped, but the
        // scheduling call at the end still runs.
        DownloadTask task = manager.findTask(url);

        if (task == null) {
            task = new DownloadTask(manager.listener, request);
            request.totalTime = System.currentTimeMillis();

            NetworkInfo activedNetworkInfo = NetworkUtil.getActiveNetworkInfo();
            android.net.NetworkInfo.State networkState = activedNetworkInfo == null ? null : activedNetworkInfo.getState();
            // The condition learns the network state before any scheduling pass looks at the task;
            // when there is no active network it gets null.
            task.request.networkCallback.onStateChanged(networkState);

            // The scan runs from the tail. For example, with times [10, 20, 40] and a new time of
            // 30, it stops at 20 (index 1) and inserts at index 2.
            for (int i = manager.tasks.size() - 1; i >= 0; i--) {
                DownloadTask tsk = manager.tasks.get(i);
                if (tsk.request.totalTime <= request.totalTime) {
                    manager.tasks.add(i + 1, task);
                    insert = true;
                    addPosition = i + 1;

                    if (SdkConstants.forceUpgrade) {
                        Logger.log("DownloadManager", "add a download task at index " + addPosition);
                    }
                    break;
                }
            }

            if (!insert) {
                if (SdkConstants.forceUpgrade) {
                    Logger.log("DownloadManager", "add a download task at index " + addPosition);
                }
                manager.tasks.add(task);
            }

        }

        // This runs for duplicates too, so adding a known URL still triggers a scheduling pass.
        manager.schedule(null, false);

    }
}
