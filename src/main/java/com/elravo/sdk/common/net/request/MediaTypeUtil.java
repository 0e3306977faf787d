package com.elravo.sdk.common.net.request;

/**
 * A content type as sent in the Content-Type header.
 */
public final class MediaTypeUtil {
    private final String value;

    private MediaTypeUtil(String value) {
        this.value = value;
    }

    public static MediaTypeUtil parse(String value) {
        return value == null ? null : new MediaTypeUtil(value.trim());
    }

    @Override
    public String toString() {
        return value;
    }
}
