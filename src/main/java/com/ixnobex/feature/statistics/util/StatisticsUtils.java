/*
 * Gathers statistics helpers. A single background HandlerThread, started when the class loads,
 * runs posted and delayed tasks. Debug logs are written only when the config's debug flag is set.
 * The app version name and code are read from the package manager whenever the cached name is
 * empty, and kept in static fields.
 */
package com.ixnobex.feature.statistics.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import com.ixnobex.feature.statistics.StatisticsManager;

public class StatisticsUtils {

    private static Handler workHandler;

    static {
        // All tasks share this one thread, so they run one after another and never in parallel.
        HandlerThread handlerThread = new HandlerThread("statistics_back_run");
        handlerThread.start();
        workHandler = new Handler(handlerThread.getLooper());
    }

    public static void post(Runnable runnable) {
        workHandler.post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delay) {
        workHandler.postDelayed(runnable, delay);
    }

    public static void removeCallbacks(Runnable runnable) {
        workHandler.removeCallbacks(runnable);
    }

    public static void logDebug(String msg) {
        if (StatisticsManager.getConfig() == null)
            return;

        if (StatisticsManager.getConfig().isDebug()) {
            Log.d("Ana-", msg);
        }
    }

    public static void logAdd(String msg) {
        if (StatisticsManager.getConfig() == null)
            return;
        if (StatisticsManager.getConfig().isDebug()) {
            Log.d("Ana-add", msg);
        }
    }

    static {
        // The fields below have no initializers, so these empty strings are their starting values,
        // and they make the first getter call load the package info.
        versionName = "";
        versionCode = "";
    }

    public static String getVersionName(Context context)
    {
        if (TextUtils.isEmpty(versionName)) {
            loadVersionInfo(context);
        }
        return versionName;
    }

    public static String getVersionCode(Context context)
    {
        // Both getters reload when the cached name is empty, so versionCode is refreshed together
        // with versionName.
        if (TextUtils.isEmpty(versionName)) {
            loadVersionInfo(context);
        }
        return versionCode;
    }

    private static void loadVersionInfo(Context context) {
        try {
            PackageInfo pi = context.getPackageManager()
                                    .getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
            // From API 28 (P) the long version code is used; older releases fall back to the int
            // versionCode field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            {
                versionCode = String.valueOf(pi.getLongVersionCode());
            }
            else
            {
                versionCode = String.valueOf(pi.versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private static String versionName;
    private static String versionCode;

}
