/*
 * Connects the Tapjoy SDK once per process and lets ad loaders block until that connect has either
 * succeeded or failed. It also forwards start and stop events of one host activity to Tapjoy. init
 * moves a shared atomic state from 1 or -1 to 2 and starts the connect; the connect callbacks set
 * 3 or -1 and wake every thread waiting on initLock. waitForInitialization returns at once for a
 * finished state; otherwise it waits on the lock for up to ten seconds and then reports whether
 * the state is 3.
 */
package com.elravo.adn.tapjoy;

import android.app.Activity;

import com.elravo.sdk.business.context.BusinessContext;
import com.elravo.sdk.business.ad.LifecycleTracker;
import com.elravo.sdk.util2.Logger;
import com.elravo.sdk.util2.StringUtil2;
import com.tapjoy.TJConnectListener;
import com.tapjoy.Tapjoy;

import java.util.Hashtable;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Tapjoy 功能性工具类
 */
public final class TapjoyHelper {

    /**
     * Monitor shared by waitForInitialization and both connect callbacks; notifyAll must be called
     * while holding it.
     */
    private static final Object initLock = new Object();
    /**
     * 1 表示未初始化，
     * 2 表示正在初始化中，
     * 3 表示初始化成功，
     * -1 表示初始化失败
     */
    private static volatile AtomicInteger initState = new AtomicInteger(1);

    /**
     * One connect is shared by all Tapjoy ad objects and uses the application context. An empty
     * key sets the state to -1 while no connect has started, so waiters fail at once.
     */
    public static void init(String appKey) {

        if (StringUtil2.isEmpty(appKey)) {
            (new String[1])[0] = "invalidate input params, app kay is empty";
            // compareAndSet only changes a state that was never started, so an empty key cannot
            // overwrite a connect in progress (2) or one that succeeded (3).
            initState.compareAndSet(1, -1);
            return;
        }

        // Only state 1 or -1 may start a connect, so a failed connect can be retried. The state
        // moves to 2 atomically, so only one caller starts it.
        if (!initState.compareAndSet(1, 2) && !initState.compareAndSet(-1, 2)) {
            return;
        }

        Hashtable<String, Object> connectFlags = new Hashtable<>();
        connectFlags.put("TJC_OPTION_ENABLE_LOGGING", "true");
        Tapjoy.setUserConsent("1");
        // The application context is used, so the connect does not depend on any one activity.
        Tapjoy.connect(BusinessContext.getAppContext().getApplicationContext(), appKey, connectFlags, new TJConnectListener() {
            @Override
            public void onConnectSuccess() {
                // The state is set before notifyAll, so a waiter that wakes reads 3, and a thread
                // arriving later returns without waiting.
                initState.set(3);
                (new String[1])[0] = "tapjoy connect success";
                synchronized (initLock) {
                    initLock.notifyAll();
                }
            }

            @Override
            public void onConnectFailure() {
                // Setting -1 lets a later init call start a fresh connect.
                initState.set(-1);
                (new String[1])[0] = "tapjoy connect failure";
                synchronized (initLock) {
                    initLock.notifyAll();
                }
            }
        });
    }

    public static boolean waitForInitialization() {
        try {
            synchronized (initLock) {
                // notifyAll runs only while initLock is held, so a connect that finishes after
                // this check cannot notify before wait() releases the lock, and the waiter is
                // still woken.
                if (initState.get() == 3 || initState.get() == -1) {
                    return initState.get() == 3;
                }
                // Waits 10 * 1000 = 10000 ms. If the connect has not ended by then, the state is
                // still 2 and the method returns false.
                initLock.wait(10 * 1000);
            }
        } catch (InterruptedException e) {
            (new String[1])[0] = e.getLocalizedMessage();
        }
        // A timeout or an interrupt also ends here, and the result is read from the current state.
        return initState.get() == 3;
    }

    /**
     * Holds a strong reference to the activity until the listener is removed. It forwards events
     * only for that same instance, compared by identity; a null activity ignores every event.
     */
    public final static class TapjoyActivityListener extends LifecycleTracker.LifecycleListener {

        private Activity activity;

        public TapjoyActivityListener(Activity activity) {
            this.activity = activity;
            if (this.activity == null) {
                Logger.d("mActivityWeakRef == null");
            }
        }

        @Override
        public void onStarted(Activity activity) {
            if (this.activity != null && this.activity == activity) {
                Tapjoy.onActivityStart(activity);
            }
        }

        @Override
        public void onStopped(Activity activity) {
            if (this.activity != null && this.activity == activity) {
                Tapjoy.onActivityStop(activity);
            }
        }
    }
}
