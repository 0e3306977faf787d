/*
 * Base class for one HTTP request that puts a second, app-level cache from CacheManager in front
 * of OkHttp. execute() chooses between serving a stored body, sending the request, or doing
 * nothing, based on cacheControl. sendRequest() builds the OkHttp Request and enqueues this object
 * as its Callback, so onResponse and onFailure receive the outcome. parseResponse() turns the body
 * into T through the subclass's parse() and stores it under cacheKey, and tryServeFromCache()
 * reuses that entry when the network fails. Results reach ResponseCallback on the main thread
 * through delivery.postToMain.
 */
package com.ixnobex.feature.network.okhttp;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.ixnobex.feature.network.okhttp.cache.Cache2;
import com.ixnobex.feature.network.okhttp.cache.CacheManager;
import com.ixnobex.library.base.log.LogManager;
import com.ixnobex.library.base.util.GzipUtils;

import java.io.IOException;
import java.util.Map;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 用OKHTTP发送请求，需要继承此类，此类封装了一些基本的功能，包括cache，回调等
 */
public abstract class NetworkRequest2<T> extends BaseRequest<T> {
    /**
     * The last Request built by sendRequest; it is reassigned on each send.
     */
    protected Request request;
    protected boolean inFlight;
    /**
     * When this is null or noCache() is set, the app-level cache is bypassed. When CacheManager is
     * not initialized, it is handed to OkHttp instead.
     */
    protected CacheControl cacheControl;
    /**
     * When true, execute drops stored entries for this request before looking them up, so that
     * lookup misses.
     */
    protected boolean cacheResponse;
    /**
     * When execute serves a cached body, the network request is also sent afterwards.
     */
    protected boolean networkFallback;
    public static final MediaType htmlMediaType = MediaType.parse("text/html; charset=utf-8");

    /**
     * Used only for parseCharset.
     */
    RequestUtils utils = new RequestUtils();
    protected final Gson gson = new Gson();
    protected final JsonParser jsonParser = new JsonParser();
    /**
     * Set by execute only on the app-cache path. It stays null otherwise, which turns off storing
     * in parseResponse and the fallback in tryServeFromCache.
     */
    private String cacheKey;
    private NetworkRequest2.ResponseCallback<T> callback;
    /**
     * Request parameters. They are sent as a form body for method 2, and together with the
     * stripped url they build cacheKey.
     */
    protected Map<String, String> params2;

    public NetworkRequest2(int method, String url, HttpClientWrapper client, NetworkRequest2.ResponseCallback<T> callback) {
        super(method, url, client);
        this.callback = callback;
    }

    public void execute() {
        LogManager.debug("http_log_tag", "getUrl==" + url);
        // delivery.clearCache(self) runs before any lookup, whether or not CacheManager is
        // initialized.
        if (cacheResponse) {
            delivery.clearCache(self);
        }
        // Without an initialized CacheManager the request is sent directly, and sendRequest
        // attaches cacheControl to the OkHttp request instead.
        if (CacheManager.getInstance().isInitialized()) {
            if (cacheControl == null) {
                sendRequest();
                return;
            }
            // Returning before cacheKey is built keeps noCache requests out of both storing and
            // fallback.
            if (cacheControl.noCache()) {
                sendRequest();
                return;
            }

            String strippedPath;
            if (url.indexOf("?") > 0) {
                strippedPath = url.substring(0, url.indexOf("?"));
            } else {
                strippedPath = url;
            }
            cacheKey = CacheManager.getInstance().buildCacheKey(strippedPath, params2);
            if (cacheResponse) {
                // Because the entry is removed before get(), a forced refresh cannot be answered
                // from this cache.
                CacheManager.getInstance().getCache().remove(cacheKey);
            }
            Cache2.CacheEntry entry = CacheManager.getInstance().getCache().get(cacheKey);
            // When onlyIfCached() is set, the network is not called here. A fresh entry is parsed
            // and an expired one is delivered as null. A missing or empty entry gets no callback.
            if (cacheControl.onlyIfCached()) {
                if (entry != null && entry.data != null && entry.data.length != 0) {
                    // maxAgeSeconds() and maxStaleSeconds() are scaled by 1000 for isExpired and
                    // put. For example, 60 becomes 60000.
                    if (!entry.isExpired(cacheControl.maxAgeSeconds() * 1000)) {
                        handleCachedResponse(cacheKey, new String(entry.data), false);
                    } else {
                        handleCachedResponse(cacheKey, null, false);
                    }
                }
                return;
            }
            // When neither maxAgeSeconds() nor maxStaleSeconds() is positive, nothing is sent and
            // no callback runs.
            if (cacheControl.maxAgeSeconds() <= 0 && cacheControl.maxStaleSeconds() <= 0) {
                return;
            }
            // maxAgeSeconds() wins over maxStaleSeconds(). For example, maxAgeSeconds()=0 and
            // maxStaleSeconds()=300 gives a 300-second window.
            int cacheTime;
            if (cacheControl.maxAgeSeconds() > 0) {
                cacheTime = cacheControl.maxAgeSeconds();
            } else {
                cacheTime = cacheControl.maxStaleSeconds();
            }
            // For example, cacheTime 60 calls isExpired(60000). A missing or empty entry, or one
            // that isExpired reports, is fetched from the network instead.
            if (entry != null && entry.data != null && entry.data.length != 0 && !entry.isExpired(1000 * cacheTime)) {
                handleCachedResponse(cacheKey, new String(entry.data), false);
            } else {
                sendRequest();
            }
            return;
        }
        sendRequest();
    }

    /**
     * Any exception while building goes to onFailure, wrapped in an IOException when needed.
     */
    protected void sendRequest() {
        try {
            Request.Builder builder = new Request.Builder();
            builder.url(url);
            builder.tag(self);
            // Only method 2 gets a body, built from the pairs in params2. Other methods send no
            // body; ParamsRequest puts params2 into their query string instead.
            if (2 == method && params2 != null) {
                FormBody.Builder form = new FormBody.Builder();

                for (Map.Entry<String, String> entry : params2.entrySet()) {
                    // Entries with a null key or value are skipped.
                    if (entry.getValue() != null && entry.getKey() != null) {
                        form.add(entry.getKey(), String.valueOf(entry.getValue()));
                    }
                }
                builder.post(form.build());
            }
            // Its result replaces all headers set on the builder so far.
            if (buildHeaders() != null) {
                builder.headers(buildHeaders());
            }

            // cacheControl is passed to OkHttp only when CacheManager is not initialized.
            // Otherwise execute has already applied it to the app-level cache.
            if (cacheControl != null && !CacheManager.getInstance().isInitialized()) {
                builder.cacheControl(cacheControl);
            }
            request = builder.build();
            // Set before enqueue and cleared in onResponse's finally block.
            inFlight = true;
            // this is passed as the Callback, so the outcome comes back through onResponse or
            // onFailure.
            delivery.enqueue(request, this);
        } catch (Exception e) {
            inFlight = false;
            // Non-IO exceptions are wrapped so that onFailure keeps its IOException signature;
            // call is null here.
            onFailure(null, e instanceof IOException ? (IOException) e : new IOException(e));
        }
    }

    /**
     * Merges into the inherited headers map, not into params2. Null or empty input is ignored.
     */
    public void addParams(Map<String, String> params) {
        if (params != null && !params.isEmpty()) {
            synchronized (headers) {
                headers.putAll(params);
            }
        }
    }

    public String getCharset(Response response) {
        return utils.parseCharset(response);
    }

    /**
     * All callbacks are posted to the main thread. When isSuccessful() is false, a stored body is
     * tried before any error is reported.
     */
    @Override
    public void onResponse(Call call, final Response response)
            throws IOException {
        try {
            if (response.isSuccessful()) {
                final T result = parseResponse(response);
                // A null result clears this request through delivery. It is still delivered to
                // onSuccess as null.
                if (result == null) {
                    delivery.clearCache(self);
                }
                if (callback != null) {
                    delivery.postToMain(new Runnable() {

                        @Override
                        public void run() {
                            if (callback != null) {
                                try {
                                    // fromCache is true when OkHttp answered from its own disk
                                    // cache, separate from the app-level cache.
                                    callback.onSuccess(result, self, response.cacheResponse() != null);
                                } catch (Exception e) {
                                    LogManager.debug("http_log_tag", "network response exception=" + e.getMessage());
                                }
                            }
                        }
                    });
                }
            } else {
                // A stored body from the app-level cache counts as success and suppresses the
                // error.
                if (tryServeFromCache()) {
                    return;
                }
                if (callback != null) {
                    delivery.postToMain(new Runnable() {

                        @Override
                        public void run() {
                            // OkHttp returns this code and message when only-if-cached finds no
                            // usable cached response. That case maps to NoCacheException; all
                            // other failures map to NemoRequestException.
                            if (response.code() == 504 && "Unsatisfiable Request (only-if-cached)".equals(response.message())) {
                                if (callback != null) {
                                    try {
                                        callback.onError(new NoCacheException("Unexpected: No local cache"), self);
                                    } catch (Exception e) {
                                        LogManager.error("http_log_tag", "network response exception=" + e.getMessage());
                                    }
                                }
                            } else {
                                if (callback != null) {
                                    try {
                                        callback.onError(new NemoRequestException(response.headers(), response.code(), response.message()), self);
                                    } catch (Exception e) {
                                        LogManager.error("http_log_tag", "network response exception=" + e.getMessage());
                                    }
                                }
                            }
                        }
                    });
                }
            }
        } catch (final Exception ex) {
            // Exceptions from parseResponse or parse land here and are delivered to onError on the
            // main thread.
            LogManager.debug("http_log_tag", "network response exception=" + ex.getMessage());
            if (callback != null) {
                delivery.postToMain(new Runnable() {

                    @Override
                    public void run() {
                        if (callback != null) {
                            try {
                                callback.onError(ex, self);
                            } catch (Exception e) {
                                LogManager.debug("http_log_tag", "network response exception=" + e.getMessage());
                            }
                        }
                    }
                });
            }
        } finally {
            // response.body() is closed on every path, after the posted callbacks were queued, so
            // those callbacks must not read it.
            inFlight = false;
            if (response != null) {
                response.body().close();
            }
        }
    }

    /**
     * With no callback, nothing runs, not even the cache fallback. exception wraps the cause when
     * called from sendRequest.
     */
    @Override
    public void onFailure(Call call, final IOException exception) {
        if (callback != null) {
            if (tryServeFromCache()) {
                return;
            }
            // Reached only when no stored body could be served.
            delivery.postToMain(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        try {
                            callback.onError(exception, self);
                        } catch (Exception e) {
                            LogManager.debug("http_log_tag", "network onFailure exception=" + e.getMessage());
                        }
                    }
                }
            });
        }
    }

    /**
     * cacheKey is non-empty only after execute got past its null check on cacheControl, so
     * maxAgeSeconds() is reached with a non-null cacheControl. Only maxAgeSeconds() enables this
     * fallback, not maxStaleSeconds(). Entry expiry is not checked.
     */
    protected boolean tryServeFromCache() {
        if (CacheManager.getInstance().isInitialized() && !TextUtils.isEmpty(cacheKey) && cacheControl.maxAgeSeconds() > 0) {
            Cache2.CacheEntry entry = CacheManager.getInstance().getCache().get(cacheKey);
            if (entry != null && entry.data != null && entry.data.length != 0) {
                handleCachedResponse(cacheKey, new String(entry.data), true);
                return true;
            }
        }
        return false;
    }


    /**
     * Returns null for a missing body or a failed gzip decompression. Exceptions from reading the
     * body or from parse() propagate to onResponse, while Errors are printed and yield null.
     */
    protected T parseResponse(Response response)
            throws Exception {
        if (response == null || response.body() == null) {
            return null;
        }
        byte[] body = null;
        // 解压Gzip
        if ("gzip".equals(response.headers().get("Content-Encoding"))) {
            body = GzipUtils.decompress(response.body().bytes());
            if (body == null) {
                return null;
            }
        } else {
            body = response.body().bytes();
        }
        if (body == null) {
            return null;
        }
        String bodyStr = null;
        try {
            // The charset comes from the Content-Type header and falls back to UTF-8.
            bodyStr = new String(body, getCharset(response));
            LogManager.debug("http_log_tag", bodyStr);
            T res = parse(response, bodyStr);

            // Stores only when noStore() is false, parse gave non-null, and execute built a key.
            // maxAgeSeconds() wins over maxStaleSeconds(); for example, maxStaleSeconds()=120
            // stores for 120000.
            if (cacheControl != null && !cacheControl.noStore() && res != null && !TextUtils.isEmpty(cacheKey) && CacheManager.getInstance().isInitialized()) {
                if (cacheControl.maxAgeSeconds() > 0) {
                    CacheManager.getInstance().put(cacheKey, bodyStr, cacheControl.maxAgeSeconds() * 1000);
                } else if (cacheControl.maxStaleSeconds() != 0) {
                    CacheManager.getInstance().put(cacheKey, bodyStr, cacheControl.maxStaleSeconds() * 1000);
                }
            }
            return res;

        } catch (Error err) {
            err.printStackTrace();
        }
        return null;
    }

    /**
     * onSuccess may receive null data, and object and vm receive self. fromCache is true for
     * app-level cache hits and for OkHttp cache responses.
     */
    public interface ResponseCallback<T> {
        void onSuccess(T data, Object object, boolean fromCache);

        void onError(Exception exception, Object vm);
    }


    /**
     * Posts onSuccess with fromCache true even when the result is null, and removes the entry in
     * that case. With networkFallback the finally block also sends the request, except when serving
     * a failure fallback, so callbacks can fire twice.
     */
    private void handleCachedResponse(String cacheKey, final String cache, boolean servingFailure) {
        try {
            T result = null;
            try {
                if (cache != null) {
                    // parse is called with a null Response for cached bodies, so implementations
                    // must cope with that. A null cache string skips parsing and leaves result
                    // null.
                    result = parse(null, cache);
                }
                if (result == null) {
                    // An entry that parses to null, or an expired entry passed in as null, is
                    // removed so later lookups miss.
                    CacheManager.getInstance().getCache().remove(cacheKey);
                }
                if (callback != null) {
                    final T cached = result;
                    delivery.postToMain(new Runnable() {

                        @Override
                        public void run() {
                            if (callback != null) {
                                try {
                                    callback.onSuccess(cached, self, true);
                                } catch (Exception e) {
                                    LogManager.debug("http_log_tag", "cache response exception=" + e.getMessage());
                                }
                            }
                        }
                    });
                }

            } catch (final Exception ex) {
                LogManager.debug("http_log_tag", "cache response exception=" + ex.getMessage());
                if (callback != null) {
                    delivery.postToMain(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                try {
                                    callback.onError(ex, self);
                                } catch (Exception e) {
                                    LogManager.debug("http_log_tag", "cache response exception=" + e.getMessage());
                                }
                            }
                        }
                    });
                }
            }
        } finally {
            // servingFailure is true only for calls from tryServeFromCache, so a failed request is
            // not resent from here.
            if (networkFallback && !servingFailure) {
                sendRequest();
            }
        }

    }

}
