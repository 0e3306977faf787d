/*
 * Tracks how long the app has at least one started activity and passes memory pressure on to the
 * dispatcher. Activity starts and stops move one counter. The first start records the session
 * start, and the last stop sends an on_time event with the session length in seconds at priority
 * 1, which makes the dispatcher store and upload it at once. Nothing arrives until register is
 * called.
 */
package com.ixnobex.feature.statistics.inside;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

public class LifecycleTracker implements Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {

    private Context appContext;
    private long sessionStart = 0L;
    /**
     * Number of activities started and not yet stopped; zero means no session is open.
     */
    public int startedCount = 0;

    public LifecycleTracker(Context context) {
        appContext = context;
    }

    public void register() {
        appContext.registerComponentCallbacks(this);
        // Activity callbacks are registered only when the application context is an Application;
        // component callbacks are registered on the given context either way.
        if (appContext.getApplicationContext() instanceof Application) {
            ((Application) appContext.getApplicationContext()).registerActivityLifecycleCallbacks(this);
        }
    }

    public void onTrimMemory(int level) {
        // TRIM_MEMORY_RUNNING_LOW and every higher level, such as TRIM_MEMORY_UI_HIDDEN, flush the
        // pending batch.
        if (level >= TRIM_MEMORY_RUNNING_LOW) {
            StatisticsDispatcher.getInstance().flush();
        }
    }

    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    public void onActivityDestroyed(Activity activity) {
    }

    public void onActivityPaused(Activity activity) {
    }

    public void onActivityResumed(Activity activity) {
    }

    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    public void onActivityStarted(Activity activity) {
        if (++startedCount == 1) {
            sessionStart = System.currentTimeMillis();
        }
    }

    public void onActivityStopped(Activity activity) {
        if (--startedCount == 0) {
            // Example: a session of 65400 ms is reported as "65". An elapsed time of zero or less
            // sends no event and only flushes the pending batch.
            final long time = System.currentTimeMillis() - sessionStart;
            if (time > 0) {
                new LogEvent("on_time").putParam("on_time", String.valueOf(time / 1000)).setPriority(1).send();
            } else {
                StatisticsDispatcher.getInstance().flush();
            }
            sessionStart = 0;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onLowMemory() {

    }
}
