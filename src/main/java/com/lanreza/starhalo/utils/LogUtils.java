/*
 * Gates Android debug and info logging on one static level fixed at class load: at level 5 both
 * methods log, and at level 0 neither does.
 */
package com.lanreza.starhalo.utils;

import android.util.Log;

import com.lanreza.starhalo.common.CommonFlags;

public class LogUtils  {

    // Logging is off unless the flag is set
    private static int logLevel = !CommonFlags.flagOne && !"debug".equals("release") ? 0 : 5;

    public static void debug(String tag, String msg) {
        if (logLevel >= 4) {
            Log.d(tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        if (logLevel >= 3) {
            Log.i(tag, msg);
        }
    }
}
