/*
 * Keeps one FIFO of pending tasks per slot and ad type. All three methods lock this object, and
 * AdLoader2 locks it too when reading the map directly.
 */
package com.elravo.sdk.business.context;

import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public final class TaskQueue {

    Map<String, Queue<AdTask>> queues = new HashMap<String, Queue<AdTask>>();

    //创建唯一标识符
    static String keyOf(AdTask task) {
        return task.slotKey + "-" + task.adType;
    }

    public synchronized void enqueue(AdTask task) {
        String key = keyOf(task);
        Queue<AdTask> queue = queues.get(key);
        if (queue == null) {
            queue = new LinkedBlockingQueue<AdTask>();
            queues.put(key, queue);
        }

        //过滤掉预加载的任务
        if (!queue.contains(task) && !task.allowPreload) {
            queue.offer(task);
        }
    }

    /**
     * Returns the head without removing it, or null when the key was never queued or its queue is
     * empty.
     */
    public synchronized AdTask peekNext(AdTask task) {
        String key = keyOf(task);
        Queue<AdTask> queue = queues.get(key);
        if (queue != null) {
            return queue.peek();
        }
        return null;
    }

    /**
     * Empty queues stay in the map after removal.
     */
    public synchronized void remove(AdTask task) {
        String key = keyOf(task);
        Queue<AdTask> queue = queues.get(key);
        if (queue != null) {
            queue.remove(task);
        }
    }
}
