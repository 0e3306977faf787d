package com.elravo.sdk.util2;

/**
 * Notes a click target that no activity could open.
 */
public final class ErrorReporter {
    public static void report(String url) {
        Logger.log("click target not opened", url);
    }
}
