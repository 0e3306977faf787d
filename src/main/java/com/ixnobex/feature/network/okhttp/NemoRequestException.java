/*
 * Carries the HTTP status code, message and optional response headers for a failed request.
 */
package com.ixnobex.feature.network.okhttp;

import okhttp3.Headers;

/**
 * HTTP 请求异常类
 */
public class NemoRequestException extends Exception {

    private int code;
    private String message;
    private Headers headers;

    /**
     * NetworkRequest2 uses this for non-2xx responses other than the only-if-cached 504.
     */
    public NemoRequestException(Headers headers, int code, String message) {
        this(code, message);
        this.headers = headers;
    }

    public NemoRequestException(int code, String message) {
        super(message);
        this.code = code;
        this.message = message;

    }

    public int getCode() {
        return code;
    }

}
