package com.elravo.sdk.util2;

/**
 * Device facts used to size the SDK's thread pool.
 */
public final class DeviceUtils {

    public static int getCpuCoreCount() {
        return Runtime.getRuntime().availableProcessors();
    }
}
