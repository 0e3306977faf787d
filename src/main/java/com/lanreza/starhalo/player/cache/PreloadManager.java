/*
 * Runs at most one listed preload per entity on a cached thread pool, and a five-permit semaphore
 * limits how many downloads go ahead together. startPreload filters by content type and entity
 * equality, lists the task and submits it. stopPreload cancels a task and unlists it, and each
 * task unlists itself when run ends. Every access to tasks is synchronized on the list.
 */
package com.lanreza.starhalo.player.cache;

import com.lanreza.starhalo.app.StarHaloApplication;
import com.lanreza.starhalo.entity.BaseContentEntity;
import com.lanreza.starhalo.entity.IResourceItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;

public class PreloadManager {
    private static final PreloadManager instance = new PreloadManager();
    private final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Extra tasks block in acquire on their pool thread until a running one releases a permit.
     */
    private final Semaphore downloadPermits = new Semaphore(5);
    private final List<PreloadTask> tasks = new ArrayList<>();

    public static PreloadManager getInstance() {
        return instance;
    }

    private PreloadManager() {
    }

    public void startPreload(int priority, BaseContentEntity entity) {
        if (entity == null) {
            return;
        }

        IResourceItem ri = entity.getResourceItem();

        if (ri == null) {
            return;
        }

        // Only video, moment and gif items are preloaded.
        if (!"video".equals(ri.getCtype())
                && !"moment".equals(ri.getCtype())
                && !"gif".equals(ri.getCtype())) {
            return;
        }

        synchronized (tasks) {
            for (PreloadTask task : tasks) {
                // Equal entities are matched with equals, so a second request while the first is
                // still listed does nothing, even with a different priority.
                if (task != null && entity.equals(task.entity)) {
                    return;
                }
            }

            PreloadTask task = new PreloadTask(priority, entity);
            tasks.add(task);
            executor.execute(task);
        }
    }

    public void stopPreload(BaseContentEntity entity) {
        synchronized (tasks) {
            if (entity == null) {
                return;
            }

            for (PreloadTask task : tasks) {
                if (task != null && entity.equals(task.entity)) {
                    task.cancel();
                    // The break right after the remove means the iterator is never advanced after
                    // the list changes.
                    tasks.remove(task);
                    break;
                }
            }
        }
    }

    private class PreloadTask implements Runnable {
        private int priority;
        private BaseContentEntity entity;
        private AtomicBoolean cancelled;
        private Thread thread;

        public PreloadTask(int priority, BaseContentEntity entity) {
            this.priority = priority;
            this.entity = entity;
            this.cancelled = new AtomicBoolean(false);
        }

        /**
         * thread is null before run starts; in that case only the flag is set, and run skips the
         * download once it has a permit.
         */
        public void cancel() {
            cancelled.set(true);
            if (thread != null) {
                thread.interrupt();
            }
        }

        @Override
        public void run() {
            thread = Thread.currentThread();
            boolean acquired = false;
            try {
                // An interrupt from cancel during the wait throws here, and acquired stays false
                // so no permit is given back that was not taken.
                downloadPermits.acquire();
                acquired = true;
                if (!cancelled.get()) {
                    // cancelled is passed on and checked again before the write begins.
                    VideoPreloader.cacheEntity(entity, StarHaloApplication.getInstance(), cancelled);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The task is unlisted before its permit is freed; a task stopped earlier is already
            // gone, so this remove does nothing.
            removeTask(this);
            if (acquired) {
                downloadPermits.release();
            }
        }
    }

    private void removeTask(PreloadTask task) {
        synchronized (tasks) {
            if (task != null) {
                tasks.remove(task);
            }
        }
    }
}
