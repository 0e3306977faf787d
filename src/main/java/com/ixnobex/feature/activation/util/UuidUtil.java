/*
 * Returns a new random (version 4) UUID as the standard 36-character hyphenated string.
 */
package com.ixnobex.feature.activation.util;

import java.util.UUID;

public class UuidUtil {

    public static String randomUuid() {
        return UUID.randomUUID().toString();
    }
}
