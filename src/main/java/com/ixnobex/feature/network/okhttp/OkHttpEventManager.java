/*
 * Times every OkHttp call and reports whether it succeeded or failed, and how long it took, to
 * NetLogHelper. The factory hands this one instance to every call, so all calls share the
 * callRecords map, keyed by Call. callStart creates a record holding the start time. callEnd or
 * callFailed stamps the end time and posts a report 100 ms later on the background handler. A
 * markSuccess that lands inside that delay is still included, because the report reads the record
 * only when it runs.
 */
package com.ixnobex.feature.network.okhttp;

import android.util.Log;

import com.ixnobex.feature.network.NetworkManagerImpl;
import com.ixnobex.feature.network.request.netlog.NetLogHelper;
import com.ixnobex.library.base.util.ExecutorHolder;

import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.EventListener;

/**
 * Event Listener for OkHttpClient
 **/
public class OkHttpEventManager extends EventListener {
    private static volatile OkHttpEventManager instance;

    /**
     * Returns the same listener for each call instead of a fresh one, which is why per-call state
     * must live in callRecords.
     */
    private EventListener.Factory eventListenerFactory = new EventListener.Factory() {
        @Override
        public EventListener create(Call call) {
            return OkHttpEventManager.this;
        }
    };

    /**
     * Uses double-checked locking; the volatile field makes sure other threads see a fully built
     * instance once it is set.
     */
    public static OkHttpEventManager getInstance() {
        if (instance == null) {
            synchronized (OkHttpEventManager.class) {
                if (instance == null)
                    instance = new OkHttpEventManager();
            }
        }
        return instance;
    }

    private OkHttpEventManager() {
    }

    public EventListener.Factory getEventListenerFactory() {
        return eventListenerFactory;
    }

    /**
     * Entries are added in callStart and removed only by the delayed report task. A call that never
     * reaches callEnd or callFailed keeps its entry.
     */
    private ConcurrentHashMap<Call, CallRecord> callRecords = new ConcurrentHashMap<>();

    @Override
    public void callStart(final Call call) {
        super.callStart(call);

        CallRecord record = new CallRecord();
        // If the same Call object starts again, this replaces its earlier record.
        callRecords.put(call, record);
        if (NetworkManagerImpl.getConfig().isDebug()){
            Log.e("OkHttpEventManager", "callStart: " + getCallUrl(call));
        }
    }

    @Override
    public void callEnd(Call call) {
        super.callEnd(call);

        // With no record, this call never passed through callStart here, so nothing is reported.
        CallRecord record = callRecords.get(call);
        if (record != null) {
            record.endTime = System.currentTimeMillis();
            scheduleReport(call);
        }

        if (NetworkManagerImpl.getConfig().isDebug()){
            Log.e("OkHttpEventManager", "callEnd: " + getCallUrl(call));
        }
    }

    private String getCallUrl(Call call){
        // Returns an empty string when the call, request or URL is null, so logging and reporting
        // never throw here.
        if (call != null && call.request() != null && call.request().url()!= null)
            return call.request().url().toString();
        return "";
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        super.callFailed(call, ioe);

        CallRecord record = callRecords.get(call);
        if (record != null) {
            record.endTime = System.currentTimeMillis();
            record.failed = true;
            scheduleReport(call);
        }

        if (NetworkManagerImpl.getConfig().isDebug()){
            Log.e("OkHttpEventManager", "callFailed: " + getCallUrl(call));
        }
    }

    private void scheduleReport(final Call call) {
        ExecutorHolder.BackgroundExecutor.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The remove means each record is reported at most once. If both callEnd and
                // callFailed schedule tasks for one call, only the first task finds the record,
                // and the second returns.
                CallRecord record = callRecords.remove(call);
                if (record == null)
                    return;
                NetLogHelper.getInstance().recordResult(getCallUrl(call), record.success, record.failed, record.getDuration());
                if (NetworkManagerImpl.getConfig().isDebug()) {
                    Log.e("OkHttpEventManager", "report: " + getCallUrl(call));
                }
            }
        }, 100);
    }

    /**
     * Only changes a record that still exists. Once the delayed report has removed it, for example
     * a success marked well after the 100 ms delay, the flag is dropped.
     */
    public void markSuccess(Call call, boolean success) {
        CallRecord record = callRecords.get(call);
        if (record != null)
            record.success = success;
        if (NetworkManagerImpl.getConfig().isDebug()) {
            Log.e("OkHttpEventManager", "onSuccessCall: " + getCallUrl(call));
        }
    }

    private static class CallRecord {
        private long startTime;
        private long endTime;
        private boolean success;
        private boolean failed;

        public CallRecord() {
            this.startTime = System.currentTimeMillis();
            this.success = false;
            this.failed = false;
        }

        /**
         * Returns 0 when the end time is not after the start, which includes a record whose
         * endTime was never set. For a start of 1000 and an end of 1250 it gives 250.
         */
        public long getDuration() {
            return endTime > startTime ? endTime - startTime : 0;
        }
    }
}
