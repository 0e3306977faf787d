/*
 * Debug-time assertions and exception rethrowing: checkCondition and throwIfDebug act only when
 * SdkConstants.isDebug is set, while rethrowAsRuntime always throws; both throwing paths wrap the
 * deepest cause found by getRootCause in a RuntimeException.
 */
package com.elravo.sdk.util2;

import com.elravo.sdk.business.debug.SdkConstants;

public final class DebugUtils {

    public static void checkCondition(boolean condition, String message) {
        if (!condition && SdkConstants.isDebug) {
            throw new AssertionError(message);
        }
    }

    public static void throwIfDebug(Throwable e) {
        if (SdkConstants.isDebug) {
            throw new RuntimeException(getRootCause(e));
        }
    }

    public static void rethrowAsRuntime(final Throwable e) {
        throw new RuntimeException(getRootCause(e));
    }

    /**
     * Follows getCause down to the innermost throwable, stopping early if a throwable names itself
     * as its cause.
     */
    private static Throwable getRootCause(Throwable e) {
        Throwable t = e;
        while (t.getCause() != null) {
            if (t == t.getCause()) {
                break;
            }
            t = t.getCause();
        }
        return t;
    }
}
