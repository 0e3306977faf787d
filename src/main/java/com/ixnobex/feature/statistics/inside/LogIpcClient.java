/*
 * Sends events and flush requests to StatisticsProvider through the content resolver. The URIs are
 * built from the package name on the first call to addLog or flush. isMainProcess caches whether
 * the current process name equals the package name. Any exception from the resolver calls is
 * swallowed, so a lost event goes unreported.
 */
package com.ixnobex.feature.statistics.inside;

import android.app.ActivityManager;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.ixnobex.feature.statistics.StatisticsManager;
import com.ixnobex.feature.statistics.util.StatisticsUtils;
import com.ixnobex.library.base.util.FormatUtils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;

public class LogIpcClient {
    private static boolean initialized = false;
    private static boolean mainProcess;
    /**
     * Set once by init; addlog and flush are the path words StatisticsProvider matches on.
     */
    private static Uri addLogUri;
    private static Uri flushUri;
    private static Context appContext;

    private static Uri buildUri(Context context, String path) {
        String baseUri = "content://" + context.getPackageName() + ".StatisticsProvider";
        return Uri.parse(baseUri + "/" + path);
    }

    public static void addLog(HashMap<String, String> params, int priority) {
        init();
        StatisticsUtils.logDebug("--IPC--put--log");
        // Written into the caller's own map; the provider removes it again and parses it as the
        // priority.
        params.put("KEY_LOG_PRIORITY", String.valueOf(priority));

        try {
            appContext.getContentResolver().insert(addLogUri, toContentValues(params));
        } catch (Exception e) {
        }
    }

    public static void flush() {
        init();
        StatisticsUtils.logDebug("--IPC--flush--log");
        try {
            ContentValues values = new ContentValues();
            appContext.getContentResolver().insert(flushUri, values);
        } catch (Exception e) {
        }
    }

    // Replaces the backing map of ContentValues via reflection, or copies the entries where that fails.
    private static ContentValues toContentValues(HashMap<String, String> param) {
        ContentValues values = new ContentValues();
        try {
            Field field = ContentValues.class.getDeclaredField("mValues");
            field.setAccessible(true);
            // On success the ContentValues holds the given map itself as its storage, not a copy.
            field.set(values, param);
        } catch (Exception e) {
            for (String key : param.keySet()) {
                values.put(key, param.get(key));
            }
        }
        return values;
    }

    private synchronized static void init() {
        // Runs only once; later calls reuse the stored context and URIs.
        if (appContext != null) {
            return;
        }
        appContext = StatisticsManager.getContext();
        addLogUri = buildUri(appContext, "addlog");
        flushUri = buildUri(appContext, "flush");
    }

    public synchronized static boolean isMainProcess(Context context) {
        // Computed once and cached. A failed lookup, or a pid missing from the running list, is
        // cached as false.
        if (initialized) {
            return mainProcess;
        }
        initialized = true;
        mainProcess = false;
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            int pid = android.os.Process.myPid();
            Iterator<ActivityManager.RunningAppProcessInfo> iterator = activityManager.getRunningAppProcesses().iterator();
            while (iterator.hasNext()) {
                ActivityManager.RunningAppProcessInfo appProcessInfo = iterator.next();
                if (appProcessInfo.pid == pid) {
                    mainProcess = FormatUtils.isEqual(context.getPackageName(), appProcessInfo.processName);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mainProcess;
    }
}
