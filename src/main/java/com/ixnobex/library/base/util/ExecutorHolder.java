package com.ixnobex.library.base.util;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The program's threads: one background pool and the main-thread handler. Work given a key (a
 * page's key, a tag) waits on the main handler under that key until it is due, so cancel(key)
 * drops whatever has not started yet.
 */
public final class ExecutorHolder {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private static final ExecutorService POOL = new ThreadPoolExecutor(4, 4, 30, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger();

        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "bg-" + count.incrementAndGet());
            t.setDaemon(true);
            return t;
        }
    });

    static {
        ((ThreadPoolExecutor) POOL).allowCoreThreadTimeOut(true);
    }

    /** The background pool as an object, for callers that hold an executor. */
    public static final Background backgroundExecutor = new Background();

    private ExecutorHolder() {
    }

    public static Handler getHandler() {
        return MAIN;
    }

    public static Handler getMainHandler() {
        return MAIN;
    }

    /** Runs now when called on the main thread, otherwise posts to it. */
    public static void runOnMainThread(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            MAIN.post(r);
        }
    }

    public static void runOnUiThread(Runnable r) {
        runOnMainThread(r);
    }

    public static void post(Runnable r) {
        MAIN.post(r);
    }

    public static void postDelayed(Runnable r, long delayMs) {
        MAIN.postDelayed(r, delayMs);
    }

    /** Posts r to the main thread under key; removeCallbacks(key) or cancel(key) drops it. */
    public static void postDelayed(Object key, Runnable r, long delayMs) {
        MAIN.postAtTime(r, key, SystemClock.uptimeMillis() + delayMs);
    }

    public static void removeCallbacks(Object key) {
        MAIN.removeCallbacksAndMessages(key);
    }

    public static void execute(Runnable r) {
        POOL.execute(r);
    }

    public static void execute(String key, Runnable r) {
        executeDelayed(key, r, 0);
    }

    public static void runInBackground(Runnable r) {
        POOL.execute(r);
    }

    public static void runOnBackground(Runnable r) {
        POOL.execute(r);
    }

    public static void runOnIoThread(Runnable r) {
        POOL.execute(r);
    }

    public static void runOnWorkThread(Runnable r) {
        POOL.execute(r);
    }

    public static void executeDelayed(Runnable r, long delayMs) {
        MAIN.postDelayed(() -> POOL.execute(r), delayMs);
    }

    /** Runs r in the background after delayMs unless cancel(key) comes first. */
    public static void executeDelayed(Object key, Runnable r, long delayMs) {
        MAIN.postAtTime(() -> POOL.execute(r), key, SystemClock.uptimeMillis() + delayMs);
    }

    /** Runs task in the background, then then on the main thread unless cancel(owner) came first. */
    public static void runAsync(Object owner, Runnable task, Runnable then) {
        POOL.execute(() -> {
            task.run();
            MAIN.postAtTime(then, owner, SystemClock.uptimeMillis());
        });
    }

    public static void cancel(Object key) {
        MAIN.removeCallbacksAndMessages(key);
    }

    /**
     * One step of a two-step task: the first step runs in the background and passes its value on
     * with setResult; the second gets it in onResult on the main thread.
     */
    public abstract static class Callback<T> {
        private T result;

        public abstract void onResult(T result);

        public void setResult(T result) {
            this.result = result;
        }

        public T getResult() {
            return result;
        }
    }

    /** The static face of the pool that most callers use. */
    public static final class BackgroundExecutor {
        private BackgroundExecutor() {
        }

        public static Executor get() {
            return POOL;
        }

        public static Handler getHandler() {
            return MAIN;
        }

        public static void execute(Runnable r) {
            POOL.execute(r);
        }

        public static Future<?> submit(Runnable r) {
            return POOL.submit(r);
        }

        public static void runInBackground(Runnable r) {
            POOL.execute(r);
        }

        public static void runTask(Runnable r) {
            POOL.execute(r);
        }

        public static void runIoTask(Runnable r) {
            POOL.execute(r);
        }

        public static void runOnMainThread(Runnable r) {
            ExecutorHolder.runOnMainThread(r);
        }

        public static void runOnUiThread(Runnable r) {
            ExecutorHolder.runOnMainThread(r);
        }

        public static void post(Runnable r) {
            MAIN.post(r);
        }

        public static void postToMain(Runnable r) {
            MAIN.post(r);
        }

        /** Posts r to the main thread, to run after what is already queued there. */
        public static void executeDeferred(Runnable r) {
            MAIN.post(r);
        }

        public static void postDelayed(Runnable r, long delayMs) {
            MAIN.postDelayed(r, delayMs);
        }

        public static void postDelayed(Object key, Runnable r, long delayMs) {
            ExecutorHolder.postDelayed(key, r, delayMs);
        }

        public static void executeDelayed(Runnable r, long delayMs) {
            ExecutorHolder.executeDelayed(r, delayMs);
        }

        public static void executeDelayed(Object key, Runnable r, long delayMs) {
            ExecutorHolder.executeDelayed(key, r, delayMs);
        }

        public static void schedule(Runnable r, long delayMs) {
            ExecutorHolder.executeDelayed(r, delayMs);
        }

        public static void runDelayed(Runnable r, long delayMs) {
            MAIN.postDelayed(r, delayMs);
        }

        public static void runDelayed(Object key, Runnable r, long delayMs) {
            ExecutorHolder.executeDelayed(key, r, delayMs);
        }

        public static void cancel(Object key) {
            MAIN.removeCallbacksAndMessages(key);
        }

        public static void execute(Object key, Runnable r) {
            ExecutorHolder.executeDelayed(key, r, 0);
        }

        /** Runs one step in the background under key; cancel(key) before it starts drops it. */
        public static <T> void executeWithKey(Object key, final Callback<T> task) {
            ExecutorHolder.executeDelayed(key, () -> task.onResult(null), 0);
        }

        public static <T> void execute(Object key, final Callback<T> background, final Callback<T> main) {
            MAIN.postAtTime(() -> POOL.execute(() -> {
                background.onResult(null);
                final T value = background.getResult();
                MAIN.postAtTime(() -> main.onResult(value), key, SystemClock.uptimeMillis());
            }), key, SystemClock.uptimeMillis());
        }

        public static <T> void executeThen(final Callback<T> background, final Callback<T> main) {
            POOL.execute(() -> {
                background.onResult(null);
                final T value = background.getResult();
                MAIN.post(() -> main.onResult(value));
            });
        }

        public static void executeThen(final Runnable background, final Runnable main) {
            POOL.execute(() -> {
                background.run();
                MAIN.post(main);
            });
        }
    }

    /** The pool as an instance, for Kotlin callers of ExecutorHolder.backgroundExecutor. */
    public static final class Background implements Executor {
        private Background() {
        }

        @Override
        public void execute(Runnable r) {
            POOL.execute(r);
        }

        public void postDelayed(Runnable r, long delayMs) {
            ExecutorHolder.executeDelayed(r, delayMs);
        }
    }
}
