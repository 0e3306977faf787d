/*
 * Receives an asynchronous request's outcome: a response, or an error code and message.
 */
package com.elravo.api.http;

public interface ResultCallback {

    void onResponse(HttpResponse httpResponse);
    /**
     * 失败请求走此回调
     */
    void onError(int errorCode, String exception);
}
