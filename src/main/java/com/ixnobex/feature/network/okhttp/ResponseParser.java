/*
 * Converts a body string and its Response into a typed result.
 */
package com.ixnobex.feature.network.okhttp;

import okhttp3.Response;

public interface ResponseParser<T> {
    /**
     * 解析服务器结果
     */
    T parse(Response response, String data) throws Exception;
}
