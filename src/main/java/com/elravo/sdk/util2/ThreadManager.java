/*
 * Runs work on a fixed-size thread pool, on lazily created looper threads selected by an Area
 * code, or one task at a time through a serial executor that feeds the same pool. Every handler
 * post goes through postInternal, which wraps the caller's runnable, stores the wrapper in
 * pendingTasks keyed by the original so removeTask can cancel it before it starts, and routes
 * optional callbacks back to the caller's looper. After enableMonitor, task exceptions are
 * rethrown on the main thread and handler tasks running past 30 seconds raise there too.
 */
package com.elravo.sdk.util2;

import android.os.Debug;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.util.Log;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 统一管理后台Handler和线程池
 * 包含后台handler、前台Handler、主页面Handler、异步线程池、串行线程池
 * 前台线程和后台线程都是单一线程，避免涉及线程间同步
 * 由于前台都是单一线程（非主线程），应避免任务之间的同步和独占导致的死锁
 */
public final class ThreadManager {

    private static HandlerThread backgroundThread;
    private static NamedHandler backgroundHandler;
    private static HandlerThread statsThread;
    private static NamedHandler statsHandler;
    private static HandlerThread workThread;
    private static NamedHandler workHandler;

    private static HandlerThread normalThread;
    private static NamedHandler normalHandler;

    /**
     * Core count plus two, never below five: 2 cores gives 5, 8 cores gives 10.
     */
    private static final int threadPoolSize = Math.max(DeviceUtils.getCpuCoreCount() + 2, 5);
    /**
     * Core and maximum sizes match and the queue is unbounded, so the pool never grows past
     * threadPoolSize and extra tasks wait in the queue; the zero keep-alive never applies.
     */
    private static ExecutorService threadPool = new ThreadPoolExecutor(
            /** Core pool size. */threadPoolSize,
            /** Maximum pool size. */threadPoolSize,
            /** Keep alive time. */0,
            /** Time unit. */TimeUnit.MILLISECONDS,
            /** Workqueue. */new LinkedBlockingQueue<Runnable>());

    /**
     * Created on first use by initMainHandler; callbacks, error reports and the watchdog all post
     * here.
     */
    private static NamedHandler mainHandler;

    /**
     * Maps each caller runnable to the wrapper actually posted plus its area, guarded by locking
     * the map itself; posting the same runnable again replaces the entry, so removeTask then
     * reaches only the latest post.
     */
    private static HashMap<Object, HandlerTask> pendingTasks = new HashMap<>();

    private static SerialExecutor[] serialExecutors = new SerialExecutor[2];

    /**
     * When true, exceptions from pooled and posted tasks are rethrown on the main looper; when
     * false they are swallowed.
     */
    private static boolean monitorEnabled = false;
    /**
     * Non-null only after enableMonitor; its presence alone arms the 30-second watchdog in
     * postInternal.
     */
    private static NamedHandler monitorHandler;

    public static void enableMonitor() {
        monitorEnabled = true;
        if (monitorHandler == null) {
            HandlerThread workThread = new HandlerThread("UlinkMonitorThread", 9);
            workThread.start();
            monitorHandler = new NamedHandler("UlinkMonitorThread", workThread.getLooper());
        }
    }

    public static void execute(final Runnable runnable) {
        executeWithPriority(runnable, null, Process.THREAD_PRIORITY_BACKGROUND);
    }

    /**
     * 指定线程优先级
     *
     * @param runnable 异步任务
     * @param callback 调用线程的回调
     * @param priority 线程优先级
     */
    public static void executeWithPriority(final Runnable runnable, final Runnable callback, final int priority) {
        try {
            // Once the pool is shut down the task is dropped with no error and no callback.
            if (threadPool.isShutdown()) {
                return;
            }
            // The callback handler is built here on the calling thread, so the callback returns to
            // the caller's looper (or the main looper if it has none) and not to a pool thread.
            final NamedHandler callbackHandler = (callback != null) ? new NamedHandler("Ulinkthreadpool", Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper()
            ) : null;
            threadPool.execute(new Runnable() {

                @Override
                public final void run() {
                    // Pool threads are reused, so the requested priority is applied per task and
                    // put back to background in the finally block.
                    Process.setThreadPriority(priority);
                    try {
                        runnable.run();

                        // Posted only when the runnable returns normally; a throw skips the
                        // callback.
                        if (callbackHandler != null) {
                            callbackHandler.post(callback);
                        }
                    } catch (final Throwable e) {
                        // Rethrowing from a main-thread post makes the failure surface on the main
                        // looper instead of ending quietly on a pool thread.
                        if (monitorEnabled) {
                            if (mainHandler == null) {
                                initMainHandler();
                            }
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    throw new RuntimeException(Log.getStackTraceString(e), e);
                                }
                            });
                        }
                    } finally {
                        if (priority != Process.THREAD_PRIORITY_BACKGROUND) {
                            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                        }
                    }

                }
            });
        } catch (final Exception e) {
            // Reached when handing the task to the pool itself throws, such as a
            // RejectedExecutionException; the task then never runs.
            if (monitorEnabled) {
                if (mainHandler == null) {
                    initMainHandler();
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        throw new RuntimeException(Log.getStackTraceString(e), e);
                    }
                });
            }

        }
    }

    /**
     * Area picks the handler thread, callbackPre runs before the task and callbackRun after it on
     * targetLooper, and delayMs delays the first step; a null runnable posts nothing.
     */
    private static void postInternal(final int area, final Runnable callbackPre, final Runnable runnable, final Runnable callbackRun, final boolean fireInThisThread, final long delayMs) {
        if (runnable == null) {
            return;
        }

        if (mainHandler == null) {
            initMainHandler();
        }

        Handler handler;
        // Each area's thread is created on first use; unknown codes, THREAD_POOL included, fall
        // back to the main handler.
        switch (area) {
            case Area.BACKGROUND:
                if (backgroundHandler == null) {
                    initBackgroundHandler();
                }
                handler = backgroundHandler;
                break;
            case Area.WORK:
                if (workHandler == null) {
                    initWorkHandler();
                }
                handler = workHandler;
                break;
            case Area.STATS:
                if (statsHandler == null) {
                    initStatsHandler();
                }
                handler = statsHandler;
                break;
            case Area.MAIN:
                handler = mainHandler;
                break;
            case Area.NORMAL:
                if (normalHandler == null) {
                    initNormalHandler();
                }
                handler = normalHandler;
                break;
            default:
                handler = mainHandler;
                break;
        }

        if (handler == null) {
            return;
        }

        final Handler handlerInner = handler;
        // With fireInThisThread the looper is null, so targetLooper becomes the main looper;
        // otherwise it is the caller's looper, or the main looper if the caller has none.
        final Looper looper = fireInThisThread ? null : Looper.myLooper();
        final Looper targetLooper = looper == null ? mainHandler.getLooper() : looper;

        final Runnable mixedRunnable = new Runnable() {
            @Override
            public void run() {
                Runnable timeOutTask = null;
                // The timer is armed before the task and cancelled after it; if the task outlasts
                // 30 seconds, a RuntimeException carrying the task's toString is thrown on the
                // main thread unless a debugger is attached.
                if (monitorHandler != null) {
                    timeOutTask = new Runnable() {
                        @Override
                        public void run() {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (!Debug.isDebuggerConnected()) {
                                        throw new RuntimeException("这里使用了ThreadManager.post函数运行了一个超过30s的任务，请查看这个任务是否是非常耗时的任务，或者存在死循环，或者存在死锁，或者存在一直卡住线程的情况，如果存在上述情况请解决或者使用ThreadManager.execute函数放入线程池执行该任务。", new Throwable(runnable.toString()));
                                    }
                                }
                            });
                        }
                    };
                }
                if (monitorHandler != null) {
                    monitorHandler.postDelayed(timeOutTask, 30 * 1000);
                }
                // Removing the entry before running means removeTask on a task that has already
                // started finds nothing and does nothing.
                synchronized (pendingTasks) {
                    pendingTasks.remove(runnable);
                }
                // The exception is caught here, so the timer is still cancelled and callbackRun
                // still fires when the task throws.
                try {
                    runnable.run();
                } catch (final Throwable e) {
                    if (monitorEnabled) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                throw new RuntimeException(Log.getStackTraceString(e), e);
                            }
                        });
                    }
                }
                if (monitorHandler != null) {
                    monitorHandler.removeCallbacks(timeOutTask);
                }
                if (callbackRun != null) {
                    // Callbacks for the main looper reuse mainHandler; any other looper gets a
                    // fresh Handler for this one post.
                    if (fireInThisThread || targetLooper == mainHandler.getLooper()) {
                        mainHandler.post(callbackRun);
                    } else {
                        Handler h = new Handler(targetLooper);
                        h.post(callbackRun);
                    }
                }
            }
        };
        // This wrapper is what the area handler receives and what pendingTasks stores, so
        // removeTask cancels it by identity.
        Runnable runnableWrapper = new Runnable() {
            @Override
            public void run() {
                // With callbackPre the wrapper hops to targetLooper, runs callbackPre there, then
                // posts mixedRunnable back to the area handler, so callbackPre finishes before the
                // task starts; without it the task runs inline on the area thread.
                if (callbackPre != null) {
                    if (fireInThisThread || targetLooper == mainHandler.getLooper()) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callbackPre.run();
                                handlerInner.post(mixedRunnable);
                            }
                        });
                    } else {
                        Handler h = new Handler(targetLooper);
                        h.post(new Runnable() {
                            @Override
                            public void run() {
                                callbackPre.run();
                                handlerInner.post(mixedRunnable);
                            }
                        });
                    }
                } else {
                    mixedRunnable.run();
                }
            }
        };
        // Recorded before posting, so a zero-delay task cannot run and remove its entry before the
        // entry exists.
        synchronized (pendingTasks) {
            pendingTasks.put(runnable, new HandlerTask(runnableWrapper, area));
        }
        handler.postDelayed(runnableWrapper, delayMs);
    }

    /**
     * Runs runnable on the background thread, then callback on the caller's looper, or the main
     * looper if the caller has none.
     */
    public static void postToBackground(final Runnable runnable, final Runnable callback) {
        postInternal(Area.BACKGROUND, null, runnable, callback, false, 0L);
    }

    public static void postOnHandler(final int area, final Runnable runnable) {
        postInternal(area, null, runnable, null, false, 0L);
    }

    public static void postDelayedOnHandler(final int area, final Runnable runnable, final long delayMs) {
        postInternal(area, null, runnable, null, false, delayMs);
    }

    /**
     * 对于已经执行的Runnable，取消也无效
     */
    public static void removeTask(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        HandlerTask handlerTask;
        synchronized (pendingTasks) {
            handlerTask = pendingTasks.get(runnable);
        }
        if (handlerTask == null) {
            return;
        }
        Runnable handlerPendingRunnable = handlerTask.runnable;
        if (handlerPendingRunnable == null) {
            return;
        }
        switch (handlerTask.handlerType) {
            case Area.BACKGROUND:
                if (backgroundHandler != null) {
                    backgroundHandler.removeCallbacks(handlerPendingRunnable);
                }
                break;
            case Area.STATS:
                if (statsHandler != null) {
                    statsHandler.removeCallbacks(handlerPendingRunnable);
                }
                break;
            case Area.WORK:
                if (workHandler != null) {
                    workHandler.removeCallbacks(handlerPendingRunnable);
                }
                break;
            case Area.NORMAL:
                if (normalHandler != null) {
                    normalHandler.removeCallbacks(handlerPendingRunnable);
                }
                break;

            case Area.MAIN:
            case Area.THREAD_POOL:
                // THREAD_POOL tasks are posted to the main handler, so they are cancelled there.
                if (mainHandler != null) {
                    mainHandler.removeCallbacks(handlerPendingRunnable);
                }
                break;
            default:
                break;
        }
        synchronized (pendingTasks) {
            pendingTasks.remove(runnable);
        }
    }

    /**
     * Each init method is synchronized on the class and rechecks null, so concurrent first posts
     * create one thread per area; start must come before getLooper, which waits until the new
     * thread's looper exists.
     */
    private static synchronized void initBackgroundHandler() {
        if (backgroundHandler == null) {
            backgroundThread = new HandlerThread("UlinkBackgroundHandler", 10);
            backgroundThread.start();
            backgroundHandler = new NamedHandler("UlinkBackgroundHandler", backgroundThread.getLooper());
        }
    }

    private static synchronized void initWorkHandler() {
        if (workHandler == null) {
            workThread = new HandlerThread("UlinkWorkHandler", 5);
            workThread.start();
            workHandler = new NamedHandler("UlinkWorkHandler", workThread.getLooper());
        }
    }

    private static synchronized void initNormalHandler() {
        if (normalHandler == null) {
            normalThread = new HandlerThread("sUlinkNormalHandler", Process.THREAD_PRIORITY_DEFAULT);
            normalThread.start();
            normalHandler = new NamedHandler("sUlinkNormalHandler", normalThread.getLooper());
        }
    }

    private static synchronized void initMainHandler() {
        if (mainHandler == null) {
            mainHandler = new NamedHandler("UlinkBackgroundHandler.MainThreadHandler + 38", Looper.getMainLooper());
        }
    }

    private static synchronized void initStatsHandler() {
        if (statsHandler == null) {
            statsThread = new HandlerThread("NoahStatsThread", 10);
            statsThread.start();
            statsHandler = new NamedHandler("UlinkBackgroundHandler", statsThread.getLooper());
        }
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void runOnMainThread(Runnable runnable) {
        // On the main thread the runnable runs synchronously; elsewhere it is posted through
        // postInternal and stays cancellable with removeTask until it starts.
        if (isMainThread()) {
            runnable.run();
        } else {
            ThreadManager.postOnHandler(Area.MAIN, runnable);
        }
    }

    /**
     * Only lazy creation is locked on the array; execute is left outside because SerialExecutor
     * synchronizes itself.
     */
    public static void executeSerial(final Runnable runnable) {
        synchronized (serialExecutors) {
            if (serialExecutors[0] == null) {
                serialExecutors[0] = new SerialExecutor();
            }
        }
        serialExecutors[0].execute(runnable);
    }

    /**
     * 分区
     */
    public static class Area {
        /**
         * Codes consumed by postInternal and removeTask; THREAD_POOL has no thread of its own and
         * is served by the main handler.
         */
        public static final int BACKGROUND = 0;
        public static final int WORK = 1;
        public static final int MAIN = 2;
        public static final int NORMAL = 3;
        public static final int STATS = 4;
        public static final int THREAD_POOL = 1024;
    }

    static final class HandlerTask {
        Runnable runnable;
        Integer handlerType;

        public HandlerTask(Runnable runnable, Integer handlerType) {
            this.runnable = runnable;
            this.handlerType = handlerType;
        }

    }

    /**
     * 串行执行器
     */
    static final class SerialExecutor implements Executor {
        /**
         * Queued tasks wait here wrapped; one wrapper is active at a time and schedules the next
         * when it ends.
         */
        final ArrayDeque<Runnable> tasks = new ArrayDeque<Runnable>();
        private Runnable active;

        public synchronized void execute(final Runnable r) {
            tasks.offer(new Runnable() {
                public void run() {
                    // Exceptions are swallowed and scheduleNext sits in finally, so a failing task
                    // never stalls the queue.
                    try {
                        r.run();
                    } catch (Throwable e) {

                    } finally {
                        scheduleNext();
                    }
                }

                // For a MatchableRunnable, equality is decided by its matches() alone, whatever
                // object is compared; offer and poll never consult it.
                @Override
                public boolean equals(Object object) {
                    if (r instanceof MatchableRunnable) {
                        return ((MatchableRunnable) r).matches();
                    } else {
                        return super.equals(object);
                    }
                }
            });
            if (active == null) {
                scheduleNext();
            }
        }

        /**
         * Tasks run strictly in turn but not on a fixed thread, since each is handed to the shared
         * pool; active returns to null when the queue is empty.
         */
        protected synchronized void scheduleNext() {
            if ((active = tasks.poll()) != null) {
                threadPool.execute(active);
            }
        }

        public interface MatchableRunnable extends Runnable {
            boolean matches();
        }
    }

}
