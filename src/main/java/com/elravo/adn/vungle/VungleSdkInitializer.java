/*
 * Coordinates a single Vungle init shared by all ad instances. initSdk moves the shared state to 2
 * and calls Vungle.init. The callback then sets the state to 3 or -1 and wakes every thread
 * waiting on initLock. waitForInit lets loaders block until that happens or 10 s pass, then
 * reports what Vungle itself says about being initialized.
 */
package com.elravo.adn.vungle;

import android.content.Context;

import com.elravo.sdk.util2.Logger;
import com.vungle.warren.InitCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.VungleSettings;

import java.util.concurrent.atomic.AtomicInteger;

public final class VungleSdkInitializer {

    private static final Object initLock = new Object();

    // Vungle sdk 初始化状态
    // -1 初始化失败
    // 1 未初始化
    // 2 初始化中
    // 3 初始化成功
    private static volatile AtomicInteger initState = new AtomicInteger(1);

    public static void initSdk(Context context, String appId, boolean retry) {
        // Init starts only when it was never started, after a failure, or when retry is forced;
        // calls while the state is 2 or 3 do nothing.
        if (initState.get() == 1 || initState.get() == -1 || retry) {
            initState.set(2);

            VungleSettings settings = new VungleSettings.Builder().build();
            // Only the application context is handed to Vungle, never the caller's own context.
            Vungle.init(appId, context.getApplicationContext(), new InitCallback() {
                @Override
                public final void onSuccess() {
                    // The state is set before notifyAll, so a thread entering waitForInit
                    // afterwards sees a final state and does not wait.
                    initState.set(3);
                    synchronized (initLock) {
                        initLock.notifyAll();
                    }
                    for (String placement : Vungle.getValidPlacements()) {
                        Logger.log("VungleInit", placement);
                    }
                }

                @Override
                public final void onError(Throwable e) {
                    initState.set(-1);
                    synchronized (initLock) {
                        initLock.notifyAll();
                    }
                    // The message is null-guarded because the callback may pass a null Throwable.
                    Logger.log("VungleInit", "InitCallback onError: " + (e != null ? e.getLocalizedMessage() : "Throwable is null"));
                }

                @Override
                public final void onAutoCacheAdAvailable(String placementId) {
                    Logger.log("VungleInit", "InitCallback onAutoCacheAdAvailable" + "id = " + placementId);
                }
            }, settings);
        }
    }

    public static boolean waitForInit() {
        try {
            synchronized (initLock) {
                // The wait happens once and only while the state is not final; for example, init
                // ending after 3 s wakes the waiters at 3 s, and no answer lets them go at 10 s.
                if (initState.get() != 3 && initState.get() != -1) {
                    initLock.wait(10000L);
                }
            }
        } catch (InterruptedException e) {
            Logger.log("VungleInit", e.getLocalizedMessage());
        }
        // The result comes from Vungle, not from initState, so a timed-out wait gives false unless
        // the SDK has finished by then.
        return Vungle.isInitialized();
    }
}
