/*
 * Static holder for the application context and a debug flag, both set by init; until init runs,
 * the getters return null and false. isMainThread compares the calling thread's Looper with the
 * main Looper.
 */
package com.ixnobex.library.base;

import android.content.Context;
import android.os.Looper;

public class BaseContext {

    private static Context appContext;
    private static boolean debuggable;

    public static void init(Context pAppContext, boolean isDebugMode) {
        appContext = pAppContext;
        debuggable = isDebugMode;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static boolean isDebuggable() {
        return debuggable;
    }

    public static boolean isMainThread() {
        return (Looper.myLooper() == Looper.getMainLooper());
    }
}
