/*
 * Caches SharedPreferences objects by file name, so later requests reuse the first instance. That
 * instance is opened in private mode from the Context passed on the first call for that name.
 */
package com.elravo.sdk.util2;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public final class PrefsCache {
    private static final Map<String, SharedPreferences> cache = new HashMap<>();

    public static SharedPreferences getPreferences(Context context, String str) {
        SharedPreferences sharedPreferences = cache.get(str);
        if (sharedPreferences != null) {
            return sharedPreferences;
        }
        // On a miss, the given context opens the file. Later calls for the same name ignore their
        // context argument.
        SharedPreferences newPreferences = context.getSharedPreferences(str, Context.MODE_PRIVATE);
        cache.put(str, newPreferences);
        return newPreferences;
    }
}
