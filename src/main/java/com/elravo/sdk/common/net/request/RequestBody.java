package com.elravo.sdk.common.net.request;

/**
 * The body of a request: its content type and the first length bytes of data.
 */
public final class RequestBody {
    public final MediaTypeUtil contentType;
    public final byte[] data;
    public final int length;

    private RequestBody(MediaTypeUtil contentType, byte[] data, int length) {
        this.contentType = contentType;
        this.data = data;
        this.length = length;
    }

    public static RequestBody create(MediaTypeUtil contentType, byte[] data, int length) {
        return new RequestBody(contentType, data, length);
    }
}
