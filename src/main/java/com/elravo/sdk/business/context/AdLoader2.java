/*
 * Runs each ad load request as a queued task. load checks the task through ThreadManager, queues
 * it by slot and ad type, and rejects a second task with the same load type. It then starts only
 * the queue head, or a cache task whose cache has expired, through a slot config request. The
 * loader is also the LoadListener that serves a cached adapter or fetches through FetchListener,
 * and the FetchCallback that gets the result. Every outcome ends in onLoadSuccess or
 * notifyFailure, which post the task callback and, through finishTask, drop the task and start the
 * next one for the same key.
 */
package com.elravo.sdk.business.context;

import com.elravo.api.AdError2;
import com.elravo.sdk.business.adapter.BaseAdAdapter;
import com.elravo.sdk.business.bidding2.FetchCallback;
import com.elravo.sdk.business.request.SlotConfigRequest;
import com.elravo.sdk.session.stats.SessionStatsEvents;
import com.elravo.sdk.stat.report.AdEventReporter;
import com.elravo.sdk.stat.report.AdEventReporter.PendingTaskReport;
import com.elravo.sdk.stat.report.AdEventReporter.TaskStartReport;
import com.elravo.sdk.util2.ThreadManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

import org.json.JSONObject;

public final class AdLoader2 implements LoadExecutor.LoadListener, FetchCallback {

    volatile LoadExecutor executor;//控制任务加载队列和预加载队列的执行
    //处理广告队列的请求逻辑
    volatile FetchListener fetcher;
    //处理广告缓存内容的存取逻辑
    volatile CachePoolProxy poolProxy;
    //任务队列管理
    TaskQueue taskQueue = new TaskQueue();

    private AdLoader2() {
    }

    /**
     * The loader is created the first time Holder is touched; the private constructor leaves this
     * as the only instance.
     */
    public static final class Holder {

        public static AdLoader2 instance = new AdLoader2();
    }


    /**
     * 尝试读取广告
     */
    public final void load(final AdTask task) {
        ThreadManager.execute(new Runnable() {

            @Override
            public void run() {
                // An unavailable context fails with no stats and no queue cleanup, since the task
                // has not been enqueued yet.
                if (!task.context.isAvailable()) {
                    notifyFailure(false, task, AdError2.CONTEXT_UNAVAILABLE);
                    return;
                }
                AdLoader2.this.init(task.context);
                taskQueue.enqueue(task);
                //队列中有其他同类型的任务，然后直接返回
                boolean duplicated = false;
                Queue<AdTask> queue;
                synchronized (taskQueue) {
                    queue = taskQueue.queues.get(TaskQueue.keyOf(task));
                }
                if (queue != null) {
                    // Example: A with load type 1 is queued for slot s and ad type 3. B with load
                    // type 1 arrives for the same key, finds A, and fails with TASK_DUPLICATED;
                    // finishTask then removes B without starting anything.
                    for (AdTask other : queue) {
                        if (other != task && other.loadType == task.loadType) {
                            duplicated = true;
                            break;
                        }
                    }
                }
                if (duplicated) {
                    notifyFailure(true, task, AdError2.TASK_DUPLICATED);
                    return;
                }
                AdTask nextTask = null;
                // A task that is not the head waits unless it is a cache load whose slot cache has
                // expired, in which case it starts at once. Tasks built with allowPreload are
                // never queued, so they can only start through that branch. Example: preload A
                // heads the queue and cache load B arrives while its cache is still fresh, so B
                // waits until finishTask for A calls load(B).
                if (taskQueue.peekNext(task) != task) {
                    if (task.isCacheLoad() && task.context.getCache().isExpired(task.slotKey)) {
                        nextTask = task;
                    }
                } else {
                    nextTask = taskQueue.peekNext(task);
                }
                if (nextTask != null) {
                    ThreadManager.postOnHandler(4, new PendingTaskReport(nextTask));
                    //请求广告位
                    new SlotConfigRequest(nextTask, executor.listener).fetch(nextTask, false);
                }
            }
        });
    }

    //初始化相关的业务组件信息
    private void init(BusinessContext context) {
        if (executor == null) {
            synchronized (this) {
                if (executor == null) {
                    executor = new LoadExecutor(AdLoader2.this);
                }
            }
        }
        if (fetcher == null) {
            synchronized (this) {
                if (fetcher == null) {
                    fetcher = new FetchListener(AdLoader2.this);
                }
            }
        }
        if (poolProxy == null) {
            synchronized (this) {
                if (poolProxy == null) {
                    poolProxy = new CachePoolProxy(context);
                }
            }
        }
    }

    /**
     * 执行广告队列
     */
    @Override
    public void onLoadRequested(AdTask task) {
        // Stats stores are flushed and a session keyed by the ad JSON plus the task uuid is opened
        // before any branch, so every requested task gets a session whether it succeeds or fails.
        task.context.getReporter().saveNow();
        task.context.getBidder().flush();
        task.context.getSlotProvider().flush();

        String adJson = SessionStatsEvents.buildAdJson(task);
        String sKey = SessionStatsEvents.concatKey(adJson, task.uuid);
        JSONObject startData = SessionStatsEvents.mapToJson(task.context.getFetchStore().toMap());

        JSONObject slotJson = SessionStatsEvents.buildSlotJson(task, adJson);

        task.context.getReporter().startSession(sKey, startData, slotJson);
        task.context.getReporter().addSessionAction(sKey, "phase_ad_load", null);
        ThreadManager.postOnHandler(4, new TaskStartReport(task));
        // For preloads, removeByPlacement picks the path: true fetches fresh ads, and false fails
        // with PRELOAD_DISABLED and lets the next task run.
        if (task.isPreloadLoad()) {
            //当前广告位的预加载已关闭，则不需要继续了
            if (poolProxy.removeByPlacement(task.slotKey)) {
                fetcher.fetchAd(task);
                return;
            } else {
                notifyFailure(true, task, AdError2.PRELOAD_DISABLED);
                String allow_preload = "allow preload = false, task cancel, slot = " + task.slotKey;
                return;
            }
        } else if (task.isCacheLoad()) {
            //直接负责广告缓存的读取逻辑
            //从缓存池中读取缓存
            BaseAdAdapter adn = poolProxy.getAdn(task.slotKey);
            ThreadManager.postOnHandler(4, new AdEventReporter.CacheHitReport(task, adn != null));
            //没有可用缓存，请求广告获取
            if (adn == null) {
                fetcher.fetchAd(task);
                return;
            }
            // On a cache hit, taskId becomes the adapter's source name instead of the random id
            // FetchListener gives a fetched task.
            task.taskId = adn.getAdProduct().getSourceName();
            onLoadSuccess(task, adn);
            String get_ad_cache = "fetch ad from cache pool, slot = " + task.slotKey;
        }
    }

    @Override
    public void onLoadRejected(AdTask task) {
        notifyFailure(true, task, AdError2.LOAD_REJECTED);
    }

    /**
     * 广告获取成功
     */
    @Override
    public void onFetchSuccess(AdTask task, List<BaseAdAdapter> adapters) {
        // Only the first adapter is used, and a null or empty list counts as NO_AD.
        if (adapters == null || adapters.isEmpty()) {
            notifyFailure(true, task, AdError2.NO_AD);
            return;
        }
        onLoadSuccess(task, adapters.get(0));
    }

    /**
     * 广告获取失败
     */
    @Override
    public void onFetchFail(AdTask task, AdError2 error) {
        notifyFailure(true, task, error);
    }


    /**
     * A preload result goes into the cache pool and reports an empty list of shown adapters, while
     * other loads report the adapter itself. finishTask gets no error, so the next queued task
     * starts.
     */
    private void onLoadSuccess(AdTask task, BaseAdAdapter adn) {
        List<BaseAdAdapter> lastPvList = new ArrayList<BaseAdAdapter>();
        if (task.isPreloadLoad()) {
            //预加载获取结果缓存
            AdEventReporter.reportCachePut(task, adn);
            poolProxy.addAdn(adn);
        } else {
            lastPvList.add(adn);
        }
        SessionStatsEvents.reportAdLoaded(task, 1, lastPvList);
        AdEventReporter.reportFetchState(task, 1, adn, null);
        AdEventReporter.reportLoadAd(task, "ad_loaded", adn, null);
        ThreadManager.postOnHandler(2, new Runnable() {
            @Override
            public void run() {
                task.notifyLoaded(adn);
            }
        });
        finishTask(task, null);
    }

    /**
     * A null error reaches the callback and stats as NO_AD, but finishTask gets the original
     * value, and null there still starts the next task. With useCallback false, only the callback
     * runs: no stats and no queue removal.
     */
    final void notifyFailure(boolean useCallback, final AdTask task, final AdError2 adError) {
        final AdError2 error = adError == null ? AdError2.NO_AD : adError;
        ThreadManager.postOnHandler(2, new Runnable() {
            @Override
            public void run() {
                task.notifyFailure(error);
            }
        });
        if (useCallback) {
            SessionStatsEvents.reportAdLoaded(task, 0, null);
            AdEventReporter.reportFetchState(task, 0, null, error);
            AdEventReporter.reportLoadAd(task, "ad_failed", null, error);
            finishTask(task, adError);
        }
    }

    private void finishTask(AdTask task, AdError2 adError) {
        taskQueue.remove(task);
        // Duplicate failures skip this step, so the head task that caused the rejection is not
        // loaded a second time.
        if (adError == null || adError.getErrorCode() != AdError2.TASK_DUPLICATED.getErrorCode()) {
            AdTask nextTask = taskQueue.peekNext(task);
            if (nextTask != null) {
                load(nextTask);
            }
        }
    }
}
