/*
 * HTTP calls: request blocks until an HttpResponse; requestAsync reports through ResultCallback.
 */
package com.elravo.api.http;

public interface HttpClient {

    /**
     * 阻塞同步请求
     */
    HttpResponse request(HttpRequest httpRequest);

    /**
     * 异步请求
     */
    void requestAsync(HttpRequest httpRequest, ResultCallback resultCallback);

}
