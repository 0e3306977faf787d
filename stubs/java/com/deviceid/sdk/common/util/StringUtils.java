// Stand-in for the device-id library's StringUtils (called member only).
package com.deviceid.sdk.common.util;

public final class StringUtils {
    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }
}
