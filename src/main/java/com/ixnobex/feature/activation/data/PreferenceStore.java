/*
 * Static wrapper around one SharedPreferences file, activation.pre, opened from the host context
 * the first time it is used. Writes lock the prefs object and commit synchronously, returning
 * whether the commit succeeded. Reads go straight to the prefs object and return the given default
 * when the key is absent.
 */
package com.ixnobex.feature.activation.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixnobex.feature.base.host.HostEnvironment;
import com.ixnobex.feature.base.publish.ServiceLocator;
import com.ixnobex.library.base.prefs.SharedPrefsHelper;

class PreferenceStore {

    private static SharedPreferences prefs;

    private static String prefsName = "activation.pre";

    private static void initPrefs(Context context) {
        prefs = SharedPrefsHelper.getSharedPreferences(context, prefsName);
    }

    /**
     * Every public method calls this first, so no explicit init is needed, but HostEnvironment
     * must be registered in ServiceLocator before the first access.
     */
    private static void ensurePrefs() {
        if (prefs == null) {
            initPrefs(getAppContext());
        }
    }

    /**
     * commit blocks until the value is written and reports success, unlike apply, which returns
     * before the write finishes.
     */
    public static boolean putString(String key, String value) {
        ensurePrefs();
        synchronized (prefs) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(key, value);
            return editor.commit();
        }
    }

    public static boolean putLong(String key, long value) {
        ensurePrefs();
        synchronized (prefs) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong(key, value);
            return editor.commit();
        }
    }

    public static boolean putBoolean(String key, boolean value) {
        ensurePrefs();
        synchronized (prefs) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(key, value);
            return editor.commit();
        }
    }

    public static boolean getBoolean(String key, boolean def) {
        ensurePrefs();
        return prefs.getBoolean(key, def);
    }

    public static String getString(String key, String def) {
        ensurePrefs();
        return prefs.getString(key, def);
    }

    public static long getLong(String key, long def) {
        ensurePrefs();
        return prefs.getLong(key, def);
    }

    private static Context getAppContext() {
        HostEnvironment environment = ServiceLocator.get(HostEnvironment.class);
        return environment.getContext();
    }
}
