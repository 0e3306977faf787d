/*
 * Holds one request's URL, method, body, headers, timeouts and response mode, built through the
 * mutable Config and then fixed. DefaultHttpRequest.send reads these fields directly.
 */
package com.elravo.sdk.common.net.request;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One request as built by {@link Config}; extras carry the caller's own values to the callback.
 */
public final class HttpRequestBuilder {
    public final String url;
    public final String method;
    public final RequestBody body;
    public final Map<String, String> headers;
    public final boolean streamResponse;
    public final int connectTimeout;
    public final int readTimeout;
    public final Map<String, Object> extras = new HashMap<String, Object>();
    /** Set on house-network requests sent without a scene (the non-ORTB ad requests). */
    public boolean emptyScene;

    private HttpRequestBuilder(Config config) {
        url = config.url;
        method = config.method;
        body = config.body;
        // Copied, so further header calls on the same Config don't change a request that is
        // already built.
        headers = new LinkedHashMap<String, String>(config.headers);
        streamResponse = config.streamResponse;
        connectTimeout = config.connectTimeout;
        readTimeout = config.readTimeout;
    }

    public String getUrl() {
        return url;
    }

    public static Config newBuilder() {
        return new Config();
    }

    public static final class Config {
        String url;
        /**
         * GET with no body by default; method(...) replaces the method and the body together.
         */
        String method = "GET";
        RequestBody body;
        final Map<String, String> headers = new LinkedHashMap<String, String>();
        public boolean streamResponse;
        /**
         * Milliseconds, since send passes them to HttpURLConnection's setters: 15 seconds each,
         * and 0 there means no timeout.
         */
        public int connectTimeout = 15000;
        public int readTimeout = 15000;

        public Config url(String url) {
            this.url = url;
            return this;
        }

        public Config method(String method, RequestBody body) {
            this.method = method;
            this.body = body;
            return this;
        }

        public Config header(String name, String value) {
            // A repeated name replaces the earlier value and keeps its first position.
            headers.put(name, value);
            return this;
        }

        public HttpRequestBuilder build() {
            return new HttpRequestBuilder(this);
        }
    }
}
