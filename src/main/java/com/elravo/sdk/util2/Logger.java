/*
 * Sends SDK messages to logcat under the single tag "elravo"; the varargs methods join their parts
 * through join, and the others pass the string through.
 */
package com.elravo.sdk.util2;

import android.util.Log;

/**
 * The SDK's log: every message goes to logcat under the "elravo" tag, its parts joined by spaces.
 */
public final class Logger {

    private static final String TAG = "elravo";

    public static void log(Object... parts) {
        Log.d(TAG, join(parts));
    }

    public static void d(Object... parts) {
        Log.d(TAG, join(parts));
    }

    public static void i(String message) {
        Log.i(TAG, message);
    }

    public static void logTag(String tag, String message) {
        Log.d(TAG, tag + " " + message);
    }

    public static void format(String format, Object... args) {
        // With no args the text is logged as is, so a message holding '%' never goes through
        // String.format.
        Log.d(TAG, args.length == 0 ? format : String.format(format, args));
    }

    public static void logFormat(String format, Object... args) {
        format(format, args);
    }

    private static String join(Object[] parts) {
        StringBuilder sb = new StringBuilder();
        // Each part is appended with its toString, and null as "null": log("a", 1, null) gives "a
        // 1 null".
        for (Object part : parts) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(part);
        }
        return sb.toString();
    }
}
