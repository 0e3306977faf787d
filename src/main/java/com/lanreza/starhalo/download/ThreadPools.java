/*
 * Builds fixed-size thread pools whose threads carry a set priority and numbered names.
 */
package com.lanreza.starhalo.download;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPools {

    /**
     * @return ExecutorService
     */
    public static ExecutorService createExecutor(int poolSize, int threadPriority) {
        LinkedBlockingDeque blockingQueue = new LinkedBlockingDeque<Runnable>();
        NamedThreadFactory threadFactory = createThreadFactory(threadPriority);
        // Core and maximum sizes are equal and the deque is unbounded, so extra work queues
        // instead of adding threads. The 30 ms keep-alive does not apply to core threads unless
        // core timeout is enabled, so the threads stay alive once created.
        return new ThreadPoolExecutor(poolSize, poolSize, 30, TimeUnit.MILLISECONDS, blockingQueue, threadFactory);
    }

    private static NamedThreadFactory createThreadFactory(int priority) {
        return new NamedThreadFactory(priority);
    }

    private static class NamedThreadFactory implements ThreadFactory {
        private final static AtomicInteger poolCounter = new AtomicInteger(1);
        private AtomicInteger threadCounter = new AtomicInteger(1);
        private ThreadGroup threadGroup;
        private String namePrefix;
        private int priority;

        public NamedThreadFactory(int priority) {
            this.priority = priority;
            this.threadGroup = Thread.currentThread().getThreadGroup();
            // Names look like "fileupload-<pool>-thread-<n>"; the pool number comes from a counter
            // shared by all factories, and the thread number from this factory's own counter.
            this.namePrefix = "fileupload-" + this.poolCounter.getAndIncrement() + "-thread-";
        }

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(this.threadGroup, r, this.namePrefix + this.threadCounter.getAndIncrement());
            thread.setPriority(priority);
            // A new thread inherits daemon status from the thread that creates it, so this forces
            // pool threads to be non-daemon.
            if (thread.isDaemon()) {
                thread.setDaemon(false);
            }
            return thread;
        }
    }
}
