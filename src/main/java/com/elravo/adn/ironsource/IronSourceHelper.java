/*
 * Starts the IronSource SDK at most once per process for the rewarded video and interstitial
 * units, and lets adapters block until that start ends. init claims the start by moving the shared
 * initState to 2 and runs the SDK call on a ThreadManager thread. That thread then sets 3 and
 * wakes the waiters on initLock. waitForInitialization blocks for up to ten seconds.
 * ActivityCallback forwards pause and resume of its own activity to IronSource.
 */
package com.elravo.adn.ironsource;

import android.app.Activity;

import com.ironsource.mediationsdk.IronSource;
import com.elravo.sdk.business.ad.LifecycleTracker;
import com.elravo.sdk.util2.Logger;
import com.elravo.sdk.util2.StringUtil2;
import com.elravo.sdk.util2.ThreadManager;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicInteger;

public final class IronSourceHelper {

    /**
     * Holds 1 before any call, -1 after rejected input while nothing had started, 2 once a start
     * is claimed and 3 after the SDK call returns; once 2 or 3 is reached the state never goes
     * back.
     */
    private static volatile AtomicInteger initState = new AtomicInteger(1);

    private static final Object initLock = new Object();

    public static void init(final String appKey, WeakReference<Activity> activityWeakReference) {
        final Activity activity = activityWeakReference == null ? null : activityWeakReference.get();

        // Rejected input sets -1 only while nothing has started, so a waiter returns false at once.
        // A later call with valid input can still start initialization.
        if (activity == null || StringUtil2.isEmpty(appKey)) {
            Logger.log("invalidate input params, activity is null or app key is empty");
            initState.compareAndSet(1, -1);
            return;
        }

        // The state is marked started before scheduling, so a repeat call returns here.
        if (!initState.compareAndSet(1, 2) && !initState.compareAndSet(-1, 2)) {
            return;
        }
        ThreadManager.execute(new Runnable() {
            @Override
            public void run() {
                IronSource.initISDemandOnly(activity, appKey, IronSource.AD_UNIT.REWARDED_VIDEO,
                        IronSource.AD_UNIT.INTERSTITIAL);
                // The state is set before initLock is taken. A waiter holds the lock from its
                // check until wait releases it, so this notifyAll cannot fall between the two and
                // be missed.
                initState.set(3);
                synchronized (initLock) {
                    // notifyAll wakes every waiter, and each then reads state 3.
                    initLock.notifyAll();
                }
            }

        });
    }

    public static boolean waitForInitialization() {
        try {
            synchronized (initLock) {
                // State 1 also waits, so a load that starts before any init call waits the full
                // ten seconds unless init completes in the meantime.
                if (initState.get() != 3 && initState.get() != -1) {
                    initLock.wait(10000);
                }
            }
        } catch (InterruptedException e) {
            Logger.logTag("IronSourceHelper", e.getLocalizedMessage());
        }
        // Only 3 counts as ready; a timeout, an interrupt or state -1 gives false.
        return initState.get() == 3;
    }

    public static final class ActivityCallback extends LifecycleTracker.LifecycleListener {

        private Activity activityRef;

        public ActivityCallback(Activity activity) {
            this.activityRef = activity;

            if (activityRef == null) {
                Logger.log("mActivityWeakRef == null");
            }
        }

        @Override
        public final void onPaused(Activity activity) {
            // The activity is matched by identity, so events for any other activity are ignored.
            if (activityRef != null && activityRef == activity) {
                IronSource.onPause(activityRef);
            }
        }

        @Override
        public final void onResumed(Activity activity) {
            if (activityRef != null && activityRef == activity) {
                IronSource.onResume(activityRef);
            }
        }
    }
}
