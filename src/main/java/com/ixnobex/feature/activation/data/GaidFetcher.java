/*
 * Looks up the advertising id on its own thread and reports it through the FetchListener given to
 * setReader, which must be set before start. AdvertisingIdUtil.fetchAdvertisingId is tried first
 * and getGaid is the fallback.
 */
package com.ixnobex.feature.activation.data;

import android.content.Context;
import android.text.TextUtils;

import com.ixnobex.feature.activation.util.AdvertisingIdUtil;
import com.ixnobex.feature.base.host.HostEnvironment;
import com.ixnobex.feature.base.publish.EventLogger;
import com.ixnobex.feature.base.publish.ServiceLocator;
import com.ixnobex.library.base.util.ExecutorHolder;

/**
 * Fetches the gaid once on its own thread. Both callbacks run on ExecutorHolder's pool, not on this
 * thread.
 */
public class GaidFetcher extends Thread {

    private String gaid = null;

    public void setReader(FetchListener reader) {
        this.reader = reader;
    }

    private FetchListener reader;

    @Override
    public void run() {
        // The thread is created without a target Runnable, so Thread.run does nothing here.
        super.run();
        ExecutorHolder.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (reader != null) {
                            reader.onStart();
                        }
                    }
                });
        gaid = AdvertisingIdUtil.fetchAdvertisingId(getAppContext());
        // The event is sent only when the fallback succeeds, and it carries the value's hash code
        // rather than the id itself.
        if (TextUtils.isEmpty(gaid)) {
            gaid = AdvertisingIdUtil.getGaid(getAppContext());
            if (!TextUtils.isEmpty(gaid)) {
                EventLogger.event("gd_fetcher")
                        .param("from", "binder")
                        .param("val", String.valueOf(gaid.hashCode()))
                        .send();
            }
        }
        // When both lookups fail, onResult receives an empty or null gaid.
        ExecutorHolder.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (reader != null) {
                            reader.onResult(gaid);
                        }
                    }
                });
    }

    private static Context getAppContext() {
        HostEnvironment environment = ServiceLocator.get(HostEnvironment.class);
        return environment.getContext();
    }

    public interface FetchListener {

        void onStart();

        void onResult(String gaid);
    }
}
