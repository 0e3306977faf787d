package com.elravo.sdk.util2;

import com.elravo.sdk.business.debug.SdkConstants;

/**
 * Debug 工具类
 */
public final class DebugLevelUtils {
    /**
     * Returns whether the configured SDK level is at least {@code level}.
     */
    public static boolean isLogLevelEnabled(int level) {
        // Despite the name, this compares the level with androidSdkInt.
        return SdkConstants.androidSdkInt >= level;
    }
}
