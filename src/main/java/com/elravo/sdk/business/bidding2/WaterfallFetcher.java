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

/**
 * Runs waterfall nodes one at a time in priority order until one yields adapters. It reports to
 * its callback at most once, because the callback is cleared after the first result.
 */
public final class WaterfallFetcher implements FetchCallback {

    private int taskIndex = 0;
    private List<AdnFetchTask> tasks;
    private FetchCallback callback;
    private AdTask slot;
    /**
     * Ends the whole waterfall after fetch_ad_timeout, no matter which node is still running.
     */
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
        AdResult buildTasks = buildTasks();
        if (buildTasks.success) {
            // The timeout (default 60000 ms) is armed only when the first node was started.
            // Otherwise the error from buildTasks, with its sub code, is reported at once.
            long longByPlacement = slot.context.getPool().getLongByPlacement(slot.slotKey, "fetch_ad_timeout", 60000L);
            ThreadManager.postDelayedOnHandler(1, timeoutTask, longByPlacement);
            return;
        }
        notifyFail(buildTasks.adnResult);
    }

    @Override
    public final void onFetchSuccess(AdTask slot, List<BaseAdAdapter> list) {
        // An empty adapter list fails the whole fetch rather than just this node, so later nodes
        // are not tried.
        if (!(list.size() > 0)) {
            notifyFail(AdError2.ADAPTER_ERROR);
            return;
        }
        ThreadManager.removeTask(timeoutTask);
        FetchCallback fetchCallback = this.callback;
        if (fetchCallback != null) {
            fetchCallback.onFetchSuccess(this.slot, list);
        }
        // Cleared so that any later success, failure or timeout is dropped.
        this.callback = null;
    }

    @Override
    public final void onFetchFail(AdTask slot, AdError2 error) {
        // A failed node starts the next one. The error goes up only when no node is left, and
        // REQUEST_ALL_AD_NODE_FAIL is used if the node gave none.
        if (!runNextTask()) {
            AdError2 adError = error != null ? error : AdError2.REQUEST_ALL_AD_NODE_FAIL;
            notifyFail(adError);
        }
    }

    /**
     * Reads the slot's node array and starts the first node. The sub codes on error 1002 are:
     * 10015 no nodes configured, 10016 slot version not positive, 10017 version does not match the
     * requested ad type, 10018 no usable node, 10019 first node not started.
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
                // With preload, all adns go into a single parallel local task instead of the
                // prioritized node list.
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

    /**
     * taskIndex is advanced before fetch. If fetch fails synchronously and calls back into
     * onFetchFail, the next node starts instead of this one running again.
     */
    private boolean runNextTask() {
        List<AdnFetchTask> list = this.tasks;
        if (list != null) {
            int i = this.taskIndex;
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
     * with no usable adn, are dropped.
     */
    private List<AdnFetchTask> createTasks(int i, JSONArray jSONArray) {
        AdnFetchTask singleFetchTask;
        List arrayList = new ArrayList();
        for (int i2 = 0; i2 < jSONArray.length(); i2++) {
            JSONObject optJSONObject = jSONArray.optJSONObject(i2);
            List<AdnSettings> parseNodeAds = parseNodeAds(i, optJSONObject);
            if (parseNodeAds.size() > 0) {
                int optInt = optJSONObject.optInt("adn_node_type");
                int optInt2 = optJSONObject.optInt("priority");
                singleFetchTask = null;
                if (1 != optInt) {
                    if (2 == optInt) {
                        singleFetchTask = new BiddingFetchTask(optInt2, this.slot, this, parseNodeAds);
                    }
                } else {
                    singleFetchTask = new SingleFetchTask(optInt2, this.slot, this, parseNodeAds);
                }
                if (singleFetchTask != null) {
                    arrayList.add(singleFetchTask);
                }
            }
        }
        // Sorted by ascending priority value, so priorities 3, 1, 2 run in the order 1, 2, 3.
        Collections.sort(arrayList, new Comparator() {

            @Override
            public final int compare(Object obj, Object obj2) {
                AdnFetchTask fetchTask1 = (AdnFetchTask) obj;
                AdnFetchTask fetchTask2 = (AdnFetchTask) obj2;
                if (fetchTask1.getPriority() < fetchTask2.getPriority()) {
                    return -1;
                }
                return 1;
            }
        });
        return arrayList;
    }

    /**
     * Used only when local_cache is 1. parseNodeAds sets placementType to the slot version, so
     * adns from every node are kept exactly when that version is 1.
     */
    private List<AdnFetchTask> createLocalTasks(int i, JSONArray jSONArray) {
        List<AdnFetchTask> arrayList = new ArrayList<>();
        if (this.slot.context.getPool().getIntByKey("local_cache", -1) != 1) {
            return arrayList;
        }
        List<AdnSettings> arrayList2 = new ArrayList<>();
        for (int i2 = 0; i2 < jSONArray.length(); i2++) {
            for (AdnSettings adnSettings: parseNodeAds(i, jSONArray.optJSONObject(i2))) {
                if (adnSettings.placementType == 1) {
                    arrayList2.add(adnSettings);
                }
            }
        }
        arrayList.add(new ParallelFetchTask(this.slot, this, arrayList2));
        return arrayList;
    }

    /**
     * Returns an empty list for a null node, a non-positive adn_node_type or priority, or a
     * missing adns array. Each kept adn carries the node type in adnStatus, the node priority in
     * adnIndex and the slot key in adnAppKeyValue.
     */
    private List<AdnSettings> parseNodeAds(int i, JSONObject jSONObject) {
        List<AdnSettings> arrayList = new ArrayList<>();
        if (jSONObject == null) {
            return arrayList;
        }
        int optInt = jSONObject.optInt("adn_node_type");
        if (optInt <= 0) {
            return arrayList;
        }
        int optInt2 = jSONObject.optInt("priority");
        if (optInt2 <= 0) {
            return arrayList;
        }
        JSONArray optJSONArray = jSONObject.optJSONArray("adns");
        if (optJSONArray == null) {
            return arrayList;
        }
        ConfigStore configStore = this.slot.context.getPool();
        for (int i2 = 0; i2 < optJSONArray.length(); i2++) {
            JSONObject optJSONObject = optJSONArray.optJSONObject(i2);
            if (optJSONObject != null) {
                AdnSettings adnSettings = new AdnSettings(optJSONObject);
                adnSettings.placementType = i;
                adnSettings.adnStatus = optInt;
                adnSettings.adnIndex = optInt2;
                adnSettings.adnAppKeyValue = this.slot.slotKey;
                adnSettings.bidCount = configStore.getIntOrDefault(adnSettings.adnAppKeyValue, adnSettings.getAdnId());
                // only adns whose state is 1 are used
                if (adnSettings.json.optInt("state", 0) == 1) {
                    arrayList.add(adnSettings);
                }
            }
        }
        return arrayList;
    }

    /**
     * Cancels the timeout and reports the failure once. The callback is then cleared so later
     * results are ignored.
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
