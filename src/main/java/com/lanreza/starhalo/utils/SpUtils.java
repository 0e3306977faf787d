/*
 * Wraps PrefsStore key-value storage so no call throws: when the store raises an exception, each
 * put prints the stack trace and returns false, and each get prints it and returns its default.
 * putStringAsync defers the same write to a background executor, and getPreferences hands out the
 * underlying SharedPreferences for direct access.
 */
package com.lanreza.starhalo.utils;

import android.content.SharedPreferences;

import com.ixnobex.library.base.prefs.PrefsStore;
import com.ixnobex.library.base.util.ExecutorHolder;

public class SpUtils {

    /**
     * Returns before the write runs, so a getString straight after may still see the old value,
     * and the result of the write is discarded.
     */
    public static void putStringAsync(final String key, final String value) {
        ExecutorHolder.BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                putString(key, value);
            }
        });
    }

    public static boolean putString(String key, String value) {
        try {
            return PrefsStore.putString(key, value);
        } catch (Exception pE) {
            pE.printStackTrace();
            return false;
        }
    }

    /**
     * Uses null as the default, so a missing key returns null; LanguageUtils checks such results
     * with TextUtils.isEmpty.
     */
    public static String getString(String key) {
        return getString(key, null);
    }

    public static String getString(String key, String defaultVal) {
        try {
            return PrefsStore.getString(key, defaultVal);
        } catch (Exception pE) {
            pE.printStackTrace();
            return defaultVal;
        }
    }

    public static boolean putLong(String key, long value) {
        try {
            return PrefsStore.putLong(key, value);
        } catch (Exception pE) {
            pE.printStackTrace();
            return false;
        }
    }

    /**
     * A failure returns 0, which cannot be told apart from a stored 0.
     */
    public static long getLong(String key) {
        try {
            return PrefsStore.getLong(key);
        } catch (Exception pE) {
            pE.printStackTrace();
            return 0;
        }
    }

    public static boolean putInt(String key, int value) {
        try {
            return PrefsStore.putInt(key, value);
        } catch (Exception pE) {
            pE.printStackTrace();
            return false;
        }
    }

    public static int getInt(String key, int defaultV){
        try {
            return PrefsStore.getInt(key, defaultV);
        } catch (Exception pE) {
            pE.printStackTrace();
            return defaultV;
        }
    }

    public static Boolean putBoolean(String key, Boolean value) {
        try {
            return PrefsStore.putBoolean(key, value);
        } catch (Exception pE) {
            pE.printStackTrace();
            return false;
        }
    }

    /**
     * defaultVal is a boxed Boolean and may be null; it is passed to PrefsStore and, on failure,
     * returned as is.
     */
    public static Boolean getBoolean(String key, Boolean defaultVal) {
        try {
            return PrefsStore.getBoolean(key, defaultVal);
        } catch (Exception pE) {
            pE.printStackTrace();
            return defaultVal;
        }
    }

    public static SharedPreferences getPreferences() {
        return PrefsStore.getPrefs();
    }
}
