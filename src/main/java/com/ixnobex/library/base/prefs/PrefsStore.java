/*
 * Static helpers read and write single typed values in one named preference file, and every call
 * resolves the file again through getPrefs. Writes use a blocking commit and return its result.
 * Any exception is printed, then becomes false on a write or the caller's default on a read. The
 * application context is taken lazily from BaseContext once it is available and kept in a static
 * field.
 */
package com.ixnobex.library.base.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixnobex.library.base.BaseContext;

public class PrefsStore {

    /**
     * Package-visible and filled lazily by getPrefs. It stays null until BaseContext returns a
     * context.
     */
    static Context appContext;
    private static String prefsName = "p_vidmate_new";

    public static boolean putString(String key, String value){
        try{
            SharedPreferences.Editor editor = getPrefs().edit();
            editor.putString(key, value);
            // commit blocks until the write finishes and reports success, unlike apply.
            return editor.commit();
        }catch(Exception e){
            e.printStackTrace();
        }
        return false;
    }
    public static String getString(String key, String defaultValue){
        try{
            return getPrefs().getString(key, defaultValue);
        }catch(Exception e){
            e.printStackTrace();
        }
        return defaultValue;
    }

    public static boolean putLong(String key, long value){
        try{
            SharedPreferences.Editor editor = getPrefs().edit();
            editor.putLong(key, value);
            return editor.commit();
        }catch(Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Both a missing key and a failure return 0, so a stored zero cannot be told apart from an
     * absent key.
     */
    public static long getLong(String key){
        try{
            return getPrefs().getLong(key, 0L);
        }catch(Exception e){
            e.printStackTrace();
        }
        return 0L;
    }

    public static boolean putInt(String key, int value){
        try{
            SharedPreferences.Editor editor = getPrefs().edit();
            editor.putInt(key, value);
            return editor.commit();
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    public static int getInt(String key, int defValue){
        try{
            return getPrefs().getInt(key, defValue);
        }catch(Exception e){
            e.printStackTrace();
        }
        return defValue;
    }

    /**
     * The Boolean is unboxed for putBoolean, so a null value throws, is caught, and false is
     * returned.
     */
    public static Boolean putBoolean(String key, Boolean value){
        try{
            SharedPreferences.Editor editor = getPrefs().edit();
            editor.putBoolean(key, value);
            return editor.commit();
        }catch(Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * A null default is unboxed and throws, so the catch returns that same null default.
     */
    public static Boolean getBoolean(String key, Boolean defaultValue){
        try{
            return getPrefs().getBoolean(key, defaultValue);
        }catch(Exception e){
            e.printStackTrace();
        }
        return defaultValue;
    }

    public static SharedPreferences getPrefs(){
        // Keeps the application context rather than the one BaseContext returns. If BaseContext
        // still has none, appContext stays null and is passed on as null.
        if( appContext == null && BaseContext.getAppContext() != null ){
            appContext = BaseContext.getAppContext().getApplicationContext();
        }
        return SharedPrefsHelper.getSharedPreferences(appContext, prefsName);
    }

}
