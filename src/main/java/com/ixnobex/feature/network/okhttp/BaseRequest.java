/*
 * Abstract base for an HTTP request that yields a T: it holds the method code, URL, header and
 * parameter maps, and the client wrapper, while subclasses supply parsing and the OkHttp
 * callbacks.
 */
package com.ixnobex.feature.network.okhttp;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Headers;

public abstract class BaseRequest<T> implements ResponseParser<T>, okhttp3.Callback {
    protected int method;
    protected String url;
    protected BaseRequest self;
    protected Map<String, String> headers;
    protected Map<String, String> params;
    protected HttpClientWrapper delivery;

    /**
     * Returns null rather than an empty Headers when no headers are set; otherwise it copies each
     * entry while holding the map's lock, so writers that also lock the map can't change it
     * mid-copy.
     */
    public Headers buildHeaders() {
        final Headers.Builder builder = new Headers.Builder();
        if (headers != null && !headers.isEmpty()) { // 获取header
            synchronized (headers) {
                for (String key : headers.keySet()) {
                    builder.add(key, headers.get(key));
                }
            }
            return builder.build();
        }
        return null;
    }

    public BaseRequest(int method, String url, HttpClientWrapper client) {
        this.method = method;
        this.url = url;
        self = this;
        this.headers = new HashMap<>();
        this.params = new HashMap<>();
        delivery = client;
    }

    /**
     * Asks the client to cancel by passing this request object as the tag.
     */
    public void finish () {
        delivery.cancelByTag(this);
    }
}
