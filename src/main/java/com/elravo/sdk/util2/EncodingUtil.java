package com.elravo.sdk.util2;

import android.util.Base64;

/**
 * Base64 text of the ad server's encrypted payloads (bid prices) and of the cipher keys.
 */
public final class EncodingUtil {

    private EncodingUtil() {
    }

    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.NO_WRAP);
    }
}
