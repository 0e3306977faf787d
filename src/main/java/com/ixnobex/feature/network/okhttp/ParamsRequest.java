/*
 * Request subclass that fills NetworkRequest2's cache and parameter fields from a RequestBuilder2.
 * The constructor turns the builder's CacheControlBuilder into a CacheControl and builds params2
 * through RequestUtils.buildParams. It then derives the url from method and merges the default
 * headers. RequestBuilder2 is a plain mutable holder whose setters return itself.
 */
package com.ixnobex.feature.network.okhttp;

import java.util.Map;

public abstract class ParamsRequest<T> extends NetworkRequest2<T> {
    private String cacheKey = null;
    private byte[] payload = null;
    private boolean usesCache = false;
    private boolean shouldCache;


    public ParamsRequest(RequestBuilder2<T> builder) {
        // The url starts empty and is replaced below once params2 exists, because buildUrl puts
        // params2 into the query.
        super(builder.method, "", builder.client, builder.callback);
        // builder.cacheControl is dereferenced twice, so it must be set before construction.
        cacheControl = builder.cacheControl.build();
        cacheResponse = builder.cacheResponse;
        networkFallback = builder.cacheControl.networkFallback;
        // With signed true, params2 becomes a single data entry holding the JSON of all
        // parameters.
        params2 = RequestUtils.buildParams(builder.params, builder.signed);
        shouldCache = builder.shouldCache;
        url = buildUrl(builder);
        addParams(RequestUtils.getDefaultHeaders());
    }

    protected String buildUrl(RequestBuilder2<T> builder) {
        // Method 2, which sendRequest sends as a form POST, gets a url without a query. Other
        // methods get params2 appended as a query string.
        if (2 == method) {
            return RequestUtils.resolveUrl(builder.baseUrl, builder.path);
        } else {
            return RequestUtils.buildFullUrl(builder.baseUrl, builder.path, params2);
        }
    }

    public static class RequestBuilder2<T> {
        /**
         * 1 is the default; 2 is the value sendRequest treats as a form POST.
         */
        public int method = 1;
        public String path = "";
        public boolean shouldCache;
        public Map<String, String> params;
        public CacheControls.CacheControlBuilder cacheControl;
        public NetworkRequest2.ResponseCallback<T> callback;
        public boolean cacheResponse = false;
        public String baseUrl = "";
        /**
         * This default is evaluated when the builder is created, which creates or reuses
         * HttpManager's shared client.
         */
        public HttpClientWrapper client = HttpManager.getInstance().getClient();
        public boolean debugLog;
        public boolean signed;

        public RequestBuilder2<T> setMethod(int method) {
            this.method = method;
            return this;
        }

        public RequestBuilder2<T> setPath(String path) {
            this.path = path;
            return this;
        }

        public RequestBuilder2<T> setShouldCache(boolean shouldCache) {
            this.shouldCache = shouldCache;
            return this;
        }

        public RequestBuilder2<T> setParams(Map<String, String> params) {
            this.params = params;
            return this;
        }

        public RequestBuilder2<T> setCacheControl(CacheControls.CacheControlBuilder cacheControl) {
            this.cacheControl = cacheControl;
            return this;
        }

        public RequestBuilder2 setCallback(NetworkRequest2.ResponseCallback<T> callback) {
            this.callback = callback;
            return this;
        }

        public RequestBuilder2<T> setBaseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }


        public RequestBuilder2<T> setClient(HttpClientWrapper client) {
            this.client = client;
            return this;
        }

        public RequestBuilder2<T> setDebugLog(boolean debugLog) {
            this.debugLog = debugLog;
            return this;
        }

        public RequestBuilder2<T> setSigned(boolean signed) {
            this.signed = signed;
            return this;
        }

    }
}
