/*
 * Drives one slot's ad request through a waterfall of fetch tasks built from the slot's config
 * array. fetch() builds the tasks and starts the first one; on success it arms an overall timeout
 * (default 60000 ms), and otherwise it reports the build error. Each node failure starts the next
 * task in priority order until none remain. The first non-empty success or the final failure goes
 * to the caller, after which the callback is cleared and the timeout removed. Preload slots get a
 * single parallel task over local adns instead of the node waterfall.
 */
package com.elravo.sdk.business.bidding2;

import com.elravo.api.AdError2;
import com.elravo.sdk.business.ad.AdResult;
import com.elravo.sdk.business.adapter.BaseAdAdapter;
import com.elravo.sdk.business.request.AdnSettings;
import com.elravo.sdk.business.request.ConfigStore;
import com.elravo.sdk.business.context.AdTask;
import com.elravo.sdk.util.NetworkTypes;
import com.elravo.sdk.util2.ThreadManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class WaterfallFetcher implements FetchCallback {

    /**
     * Index of the next task to run. runNextTask advances it before calling fetch, so a failure
     * reported synchronously inside fetch moves on to the following task.
     */
    private int taskIndex = 0;
    private List<AdnFetchTask> tasks;
    private FetchCallback callback;
    private AdTask slot;
    private Runnable timeoutTask = new Runnable() {

        @Override
        public final void run() {
            notifyFail(AdError2.REQUEST_AD_TIME_OUT);
        }
    };

    public WaterfallFetcher(AdTask slot, FetchCallback callback) {
        this.slot = slot;
        this.callback = callback;
    }

    public final void fetch() {
        AdResult result = buildTasks();
        if (result.success) {
            long timeout = slot.context.getPool().getLongByPlacement(slot.slotKey, "fetch_ad_timeout", 60000L);
            ThreadManager.postDelayedOnHandler(1, timeoutTask, timeout);
            return;
        }
        notifyFail(result.adnResult);
    }

    @Override
    public final void onFetchSuccess(AdTask slot, List<BaseAdAdapter> list) {
        // An empty adapter list fails the whole request, not just this node, so no further task
        // runs.
        if (!(list.size() > 0)) {
            notifyFail(AdError2.ADAPTER_ERROR);
            return;
        }
        ThreadManager.removeTask(timeoutTask);
        FetchCallback fetchCallback = this.callback;
        if (fetchCallback != null) {
            fetchCallback.onFetchSuccess(this.slot, list);
        }
        // With the callback cleared, later results, such as other loads from a parallel task, no
        // longer reach the caller.
        this.callback = null;
    }

    @Override
    public final void onFetchFail(AdTask slot, AdError2 error) {
        if (!runNextTask()) {
            // A null node error is reported as REQUEST_ALL_AD_NODE_FAIL.
            AdError2 adError = error != null ? error : AdError2.REQUEST_ALL_AD_NODE_FAIL;
            notifyFail(adError);
        }
    }

    /**
     * Returns error 1002 with a sub code. The sub code is 10015 when the config array is missing
     * or empty, 10016 when the slot version is not positive, and 10017 when the version does not
     * match the caller's ad type. It is 10018 when no task was built and 10019 when the first task
     * could not start. success is true only when a task's fetch has been started.
     */
    private AdResult buildTasks() {
        ConfigStore configStore = this.slot.context.getPool();
        JSONArray jsonArray = configStore.getJsonArray(this.slot.slotKey);
        AdResult adResult = new AdResult();
        AdError2 error = new AdError2(1002);
        boolean success = false;
        if (jsonArray != null && jsonArray.length() > 0) {
            String[] logParams = {"get config", "mediation size:" + jsonArray.length()};
            int slotVersion = configStore.getSlotVersion(this.slot.slotKey);
            if (slotVersion <= 0) {
                error.setErrorSubCode(10016);
                String[] errorLogParams = {"config ad type error", "ad type:".concat(String.valueOf(slotVersion))};
            } else if (!NetworkTypes.matchesNetwork(this.slot.adType, slotVersion)) {
                String[] errorLogParams = {"request ad is not match config, please check", "caller type:" + this.slot.adType,
                        "config type = ".concat(String.valueOf(slotVersion))};
                error.setErrorSubCode(10017);
            } else {
                if (this.slot.allowPreload) {
                    (new String[1])[0] = "read ad from local database";
                    this.tasks = createLocalTasks(slotVersion, jsonArray);
                } else {
                    (new String[1])[0] = "fetch ad with adn";
                    this.tasks = createTasks(slotVersion, jsonArray);
                }
                if (this.tasks.size() <= 0) {
                    (new String[1])[0] = "fetch ad node size:" + this.tasks.size();
                    error.setErrorSubCode(10018);
                } else {
                    // With a non-empty list and taskIndex still 0, this always starts the first
                    // task and returns true.
                    success = runNextTask();
                    if (!success) {
                        error.setErrorSubCode(10019);
                    }
                }
            }
        } else {
            error.setErrorSubCode(10015);
        }
        adResult.success = success;
        adResult.adnResult = error;
        return adResult;
    }

    private boolean runNextTask() {
        List<AdnFetchTask> list = this.tasks;
        if (list != null) {
            int i = this.taskIndex;
            // An index past the end means every task has run; returning false lets the caller
            // report the failure.
            if (i >= 0 && i < list.size()) {
                this.taskIndex++;
                AdnFetchTask adnFetchTask = this.tasks.get(this.taskIndex - 1);
                adnFetchTask.fetch();
                return true;
            }
        }
        return false;
    }

    /**
     * Node type 1 becomes a SingleFetchTask and type 2 a BiddingFetchTask. Other types, and nodes
     * with no usable adns, are dropped. Tasks are sorted by ascending priority value, so nodes
     * with priorities 3, 1, 2 run in the order 1, 2, 3.
     */
    private List<AdnFetchTask> createTasks(int slotVersion, JSONArray nodes) {
        AdnFetchTask fetchTask;
        List<AdnFetchTask> result = new ArrayList<>();
        for (int index = 0; index < nodes.length(); index++) {
            JSONObject node = nodes.optJSONObject(index);
            List<AdnSettings> nodeAdns = parseNodeAds(slotVersion, node);
            if (nodeAdns.size() > 0) {
                int nodeType = node.optInt("adn_node_type");
                int priority = node.optInt("priority");
                fetchTask = null;
                if (1 != nodeType) {
                    if (2 == nodeType) {
                        fetchTask = new BiddingFetchTask(priority, this.slot, this, nodeAdns);
                    }
                } else {
                    fetchTask = new SingleFetchTask(priority, this.slot, this, nodeAdns);
                }
                if (fetchTask != null) {
                    result.add(fetchTask);
                }
            }
        }
        Collections.sort(result, new Comparator<AdnFetchTask>() {

            @Override
            public final int compare(AdnFetchTask fetchTask1, AdnFetchTask fetchTask2) {
                if (fetchTask1.getPriority() < fetchTask2.getPriority()) {
                    return -1;
                }
                return 1;
            }
        });
        return result;
    }

    /**
     * Returns no task unless the key "local_cache" is 1. Otherwise it returns one
     * ParallelFetchTask over the usable adns of all nodes with placementType 1. parseNodeAds sets
     * placementType to the slot version, so adns are kept only when that version is 1. For other
     * versions the task gets an empty list, starts nothing, and the request then ends only by the
     * overall timeout.
     */
    private List<AdnFetchTask> createLocalTasks(int slotVersion, JSONArray nodes) {
        List<AdnFetchTask> result = new ArrayList<>();
        if (this.slot.context.getPool().getIntByKey("local_cache", -1) != 1) {
            return result;
        }
        List<AdnSettings> localAdns = new ArrayList<>();
        for (int index = 0; index < nodes.length(); index++) {
            for (AdnSettings adnSettings: parseNodeAds(slotVersion, nodes.optJSONObject(index))) {
                if (adnSettings.placementType == 1) {
                    localAdns.add(adnSettings);
                }
            }
        }
        result.add(new ParallelFetchTask(this.slot, this, localAdns));
        return result;
    }

    /**
     * Returns an empty list for a null node, a non-positive adn_node_type or priority, or a
     * missing adns array. Each adn object is stamped with the slot version, node type, node
     * priority and slot key. Its bidCount is read from the config store by slot key and adn id.
     */
    private List<AdnSettings> parseNodeAds(int slotVersion, JSONObject node) {
        List<AdnSettings> result = new ArrayList<>();
        if (node == null) {
            return result;
        }
        int nodeType = node.optInt("adn_node_type");
        if (nodeType <= 0) {
            return result;
        }
        int priority = node.optInt("priority");
        if (priority <= 0) {
            return result;
        }
        JSONArray adns = node.optJSONArray("adns");
        if (adns == null) {
            return result;
        }
        ConfigStore configStore = this.slot.context.getPool();
        for (int index = 0; index < adns.length(); index++) {
            JSONObject adnJson = adns.optJSONObject(index);
            if (adnJson != null) {
                AdnSettings adnSettings = new AdnSettings(adnJson);
                adnSettings.placementType = slotVersion;
                adnSettings.adnStatus = nodeType;
                adnSettings.adnIndex = priority;
                adnSettings.adnAppKeyValue = this.slot.slotKey;
                adnSettings.bidCount = configStore.getIntOrDefault(adnSettings.adnAppKeyValue, adnSettings.getAdnId());
                // only adns whose state is 1 are used
                if (adnSettings.json.optInt("state", 0) == 1) {
                    result.add(adnSettings);
                }
            }
        }
        return result;
    }

    /**
     * Cancels the overall timeout and reports once. Because the callback is then cleared, a second
     * call, such as the timeout firing after a failure, reaches no one.
     */
    final void notifyFail(AdError2 error2) {
        ThreadManager.removeTask(this.timeoutTask);
        FetchCallback iLoadCallback = this.callback;
        if (iLoadCallback != null) {
            iLoadCallback.onFetchFail(this.slot, error2);
        }
        this.callback = null;
    }
}
