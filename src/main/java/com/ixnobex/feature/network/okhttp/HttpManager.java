/*
 * Owns one lazily built, shared HttpClientWrapper and the recipe for building new ones.
 * createClient assembles an OkHttpClient with a disk cache under the app cache directory, the
 * timeouts from HttpClientWrapper, an in-memory cookie jar and a fixed interceptor chain.
 * getClient keeps one such client and replaces it when its cache is closed or cannot be queried.
 * RequestUtils supplies the cache path, the configurator and the report listener, so those must be
 * set before a client is built to take effect.
 */
package com.ixnobex.feature.network.okhttp;

import com.ixnobex.feature.network.okhttp.interceptor.ExceptionInterceptor;
import com.ixnobex.feature.network.okhttp.interceptor.GzipRequestInterceptor;
import com.ixnobex.feature.network.okhttp.interceptor.PostParamsInterceptor;
import com.ixnobex.feature.network.okhttp.interceptor.TimingInterceptor;
import com.ixnobex.library.base.BaseContext;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

public class HttpManager {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed object.
     */
    private static volatile HttpManager instance;
    /**
     * Static, and read by RequestUtils when a request has no baseUrl of its own.
     */
    private static String baseUrl;
    private HttpClientWrapper httpClient;

    public static String getBaseUrl() {
        return baseUrl;
    }


    public static HttpManager getInstance() {
        if (instance == null) {
            synchronized (HttpManager.class) {
                if (instance == null) {
                    instance = new HttpManager();
                }
            }
        }
        return instance;
    }

    /**
     * Each call builds a separate client with its own cookie jar. builder may be null and is only
     * read for debugLog.
     */
    public synchronized HttpClientWrapper createClient(ParamsRequest.RequestBuilder2 builder) {
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
        String cacheDir = RequestUtils.getCacheDirPath();
        // With no cache directory the client has no disk Cache, and getClient's cache() check is
        // skipped.
        if (cacheDir != null) {
            File cacheDirectory = new File(cacheDir, "httpCache");
            okHttpClientBuilder.cache(new Cache(cacheDirectory, HttpClientWrapper.cacheSize));
        }
        okHttpClientBuilder.connectTimeout(HttpClientWrapper.connectTimeout, TimeUnit.SECONDS);
        okHttpClientBuilder.readTimeout(HttpClientWrapper.readTimeout, TimeUnit.SECONDS);
        okHttpClientBuilder.writeTimeout(HttpClientWrapper.writeTimeout, TimeUnit.SECONDS);
        // Cookies live only in memory, keyed by url.host(). Each saving response replaces the whole
        // list for its key, and cookies are lost when the client is rebuilt.
        okHttpClientBuilder.cookieJar(new CookieJar() {
            private final HashMap<String, List<Cookie>> cookieStore = new HashMap<>();

            @Override
            public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                cookieStore.put(url.host(), cookies);
            }

            @Override
            public synchronized List<Cookie> loadForRequest(HttpUrl url) {
                List<Cookie> cookies = cookieStore.get(url.host());
                return cookies != null ? cookies : new ArrayList<Cookie>();
            }
        });
        // 添加拦截器
        addTimingInterceptor(okHttpClientBuilder);
        // 设置配置器
        applyConfigurator(okHttpClientBuilder);
        // OkHttp runs application interceptors in the order they were added. TimingInterceptor
        // therefore wraps any interceptors the configurator added, then PostParams and the
        // optional Gzip one, with ExceptionInterceptor innermost.
        okHttpClientBuilder.addInterceptor(new PostParamsInterceptor());
        if (builder != null && builder.debugLog) {
            okHttpClientBuilder.addInterceptor(new GzipRequestInterceptor());
        }
        okHttpClientBuilder.addInterceptor(new ExceptionInterceptor());
        return new HttpClientWrapper(okHttpClientBuilder.build());
    }

    /**
     * Rebuilds the shared client when cache().isClosed() is true or throws. The recursion ends
     * because a freshly created client is returned without that check.
     */
    public synchronized HttpClientWrapper getClient() {
        if (httpClient == null) {
            httpClient = createClient(null);
        } else {
            try {
                // 调用client会抛异常
                if (httpClient.getClient().cache() != null && httpClient.getClient().cache().isClosed()) {
                    httpClient = null;
                    return getClient();
                }
            } catch (Exception e) {
                httpClient = null;
                return getClient();
            }
        }

        return httpClient;
    }

    /**
     * 通过外部修改builder参数
     */
    public void applyConfigurator(OkHttpClient.Builder builder) {
        // The configurator runs before the remaining interceptors are added, so anything it adds
        // sits ahead of them in the chain.
        if (RequestUtils.clientConfigurator != null) {
            RequestUtils.clientConfigurator.configure(builder);
        }
    }

    /**
     * 设置了ReportListener或处于调试模式时添加拦截器
     */
    public void addTimingInterceptor(OkHttpClient.Builder builder) {
        // reportListener may still be null here when only the debug flag is true.
        if (RequestUtils.reportListener != null || BaseContext.isDebuggable()) {
            builder.addInterceptor(new TimingInterceptor(RequestUtils.reportListener));
        }
    }
}
