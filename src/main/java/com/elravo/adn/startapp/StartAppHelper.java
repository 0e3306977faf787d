package com.elravo.adn.startapp;

import android.app.Activity;

import com.elravo.sdk.business.ad.LifecycleTracker;
import com.elravo.sdk.util2.Logger;
import com.elravo.sdk.util2.StringUtil2;
import com.elravo.sdk.util2.ThreadManager;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * StartApp相关功能性工具类
 */
public final class StartAppHelper {

    /**
     * Monitor for the init handshake. The last step of init notifies on it so that
     * waitForInitialization can stop waiting early.
     */
    private static final Object initLock = new Object();
    /**
     * State codes: 1 means not started, 2 means running, 3 means done and -1 means failed.
     */
    private static volatile AtomicInteger initState = new AtomicInteger(1);

    /**
     * A missing activity or an empty key marks the state -1 unless an init has already started
     * or finished, so waiters return false at once.
     * Otherwise the SDK setup is posted to the main thread.
     */
    public static void init(String appKey, WeakReference<Activity> hostActivityWeakRef) {
        final Activity hostActivity = hostActivityWeakRef == null ? null : hostActivityWeakRef.get();
        if (hostActivity == null || StringUtil2.isEmpty(appKey)) {
            Logger.d("invalidate input params, activity is null or app key is empty");
            initState.compareAndSet(1, -1);
            return;
        }

        // Only state 1 or -1 may start an init, so a failed attempt can be retried. While the
        // state is 2 or 3, later calls return without doing anything. The state moves to 2
        // atomically, so only one caller starts it.
        if (!initState.compareAndSet(1, 2) && !initState.compareAndSet(-1, 2)) {
            return;
        }
        ThreadManager.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                StartAppSDK.init(hostActivity, appKey, false);
                StartAppAd.disableSplash();
                StartAppAd.disableAutoInterstitial();
                Logger.d("startApp init finished");
                // The state becomes 3 before the notify is sent, so any waiter that takes the lock
                // afterwards returns true without waiting.
                initState.set(3);
                StartAppSDK.setUserConsent(hostActivity, "pas", System.currentTimeMillis(), true);

                // notifyAll() wakes every waiter, and each then reads state 3.
                ThreadManager.execute(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (initLock) {
                            initLock.notifyAll();
                        }
                    }
                });
            }
        });
    }

    /**
     * Waits at most 10 s (10 * 1000 ms), and returns at once if the state is already 3 or -1. The
     * result is true only for state 3, including after a timeout or an interrupt.
     */
    public static boolean waitForInitialization() {
        try {
            synchronized (initLock) {
                if (initState.get() == 3 || initState.get() == -1) {
                    return initState.get() == 3;
                }
                initLock.wait(10 * 1000);
            }

        } catch (InterruptedException e) {
            Logger.d("StartAppHelper", e.getLocalizedMessage());
        }

        return initState.get() == 3;
    }

    /**
     * Forwards pause and resume only for the one activity it was built with.
     */
    protected final static class StartAppActivityListener extends LifecycleTracker.LifecycleListener {

        private WeakReference<Activity> activityRef;
        private StartAppAd startAppAd;

        /**
         * 构造对象
         *
         * @param activityRef activity弱引用
         */
        public StartAppActivityListener(WeakReference<Activity> activityRef, StartAppAd startAppAd) {
            this.activityRef = activityRef;
            this.startAppAd = startAppAd;
            if (this.activityRef == null) {
                Logger.d("mActivityWeakRef == null");
            }
        }

        @Override
        public void onPaused(Activity activity) {
            if (activityRef == null || startAppAd == null) {
                return;
            }
            // Compared by identity. A cleared weak reference gives null, which the check below
            // treats as a mismatch.
            if (activityRef.get() != activity) {
                return;
            }
            startAppAd.onPause();
        }

        @Override
        public void onResumed(Activity activity) {
            if (activityRef == null || startAppAd == null) {
                return;
            }
            if (activityRef.get() != activity) {
                return;
            }
            startAppAd.onResume();
        }
    }

}
