/*
 * Lazily creates one shared wrapper around the "activation_lib" preferences, read and written as
 * strings.
 */
package com.lanreza.activationlib.prefs;

import android.content.SharedPreferences;

import com.ixnobex.library.base.BaseContext;
import com.ixnobex.library.base.prefs.SharedPrefsHelper;

/**
 * The activation library's own preferences file, opened from the app context on first use.
 */
public class PreferenceHelper {

    private static PreferenceHelper instance;

    private final SharedPreferences prefs;

    private PreferenceHelper() {
        prefs = SharedPrefsHelper.getSharedPreferences(BaseContext.getAppContext(), "activation_lib");
    }

    /**
     * synchronized so that two threads cannot both create the instance.
     */
    public static synchronized PreferenceHelper getInstance() {
        if (instance == null) {
            instance = new PreferenceHelper();
        }
        return instance;
    }

    public void putString(String key, String value) {
        // apply queues the disk write; reads in this process see the value at once.
        prefs.edit().putString(key, value).apply();
    }

    public String getString(String key) {
        // A missing key reads as an empty string, never null.
        return prefs.getString(key, "");
    }
}
