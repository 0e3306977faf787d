/*
 * Static wrapper over one SharedPreferences file named campaign_attribution, created lazily on
 * first use. Writes lock on that instance and commit synchronously, returning whether the commit
 * succeeded. Reads go straight to the preferences without locking.
 */
package com.ixnobex.feature.channel.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixnobex.feature.base.host.HostEnvironment;
import com.ixnobex.feature.base.publish.ServiceLocator;
import com.ixnobex.library.base.prefs.SharedPrefsHelper;

/**
 * Campaign信息存储类 Campaign
 * <p>
 * 特定使用共享参数进行投放信息存储
 */
public class CampaignPrefs {

    /**
     * Null until the first call to any accessor, which sets it through ensureInit.
     */
    private static SharedPreferences prefs;

    private static void initPrefs(Context context) {
        prefs = SharedPrefsHelper.getSharedPreferences(context, "campaign_attribution");
    }

    private static void ensureInit() {
        if (prefs == null) {
            // The context comes from ServiceLocator on first use, so HostEnvironment has to be
            // obtainable by then.
            initPrefs(ServiceLocator.get(HostEnvironment.class).getContext());
        }
    }

    public static boolean putString(String key, String value) {
        ensureInit();
        synchronized (prefs) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(key, value);
            // commit writes synchronously and blocks the calling thread until it returns its
            // success flag.
            return editor.commit();
        }
    }

    public static boolean putLong(String key, long value) {
        ensureInit();
        synchronized (prefs) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong(key, value);
            return editor.commit();
        }
    }

    public static boolean putInt(String key, int value) {
        ensureInit();
        synchronized (prefs) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(key, value);
            return editor.commit();
        }
    }

    public static String getString(String key, String defaultValue) {
        ensureInit();
        // Returns defaultValue when the key is absent.
        return prefs.getString(key, defaultValue);
    }

    public static int getInt(String key, int defaultValue) {
        ensureInit();
        return prefs.getInt(key, defaultValue);
    }

    public static long getLong(String key, long defaultValue) {
        ensureInit();
        return prefs.getLong(key, defaultValue);
    }
}
