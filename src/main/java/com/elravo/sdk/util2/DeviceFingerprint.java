/*
 * Builds a device identifier by joining the Android ID, serial and model with dashes, using "N/A"
 * for any blank part. The joined text is hashed with StringUtils.javaHash and the hash is returned
 * as hex. For example, the parts "abc", "" and "Pixel" join to "abc-N/A-Pixel".
 */
package com.elravo.sdk.util2;

public final class DeviceFingerprint {

    public static String getFingerprint() {
        long fp = hashFingerprint(DeviceInfo2.getAndroidId(), DeviceInfo2.getSerial(), DeviceInfo2.getModel());
        return Long.toHexString(fp);
    }

    private static long hashFingerprint(String... fpParts) {
        StringBuilder builder = new StringBuilder();
        for (String part : fpParts) {
            if (builder.length() != 0) {
                builder.append("-");
            }
            builder.append(StringUtils.isBlank(part) ? "N/A" : part);
        }
        return StringUtils.javaHash(builder.toString());
    }
}
