package com.elravo.sdk.common.net.request;

/**
 * Why a request got no response: code -1 for an I/O failure, -2 for a timeout.
 */
public final class HttpError {
    public final int code;
    public final String message;

    public HttpError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
