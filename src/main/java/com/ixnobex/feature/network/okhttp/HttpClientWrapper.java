/*
 * Holds one OkHttpClient and exposes what requests need from it: enqueueing a call, posting work
 * to the main thread, cancelling calls by tag and evicting entries from OkHttp's disk cache.
 * HttpManager.createClient reads the static size and timeouts, so changing them only affects
 * clients built afterwards.
 */
package com.ixnobex.feature.network.okhttp;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ixnobex.library.base.log.LogManager;

import java.io.IOException;
import java.util.Iterator;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class HttpClientWrapper {
    private OkHttpClient okHttpClient;
    /**
     * 10 * 1024 * 1024 * 2 = 20971520 bytes.
     */
    public static int cacheSize = 10 * 1024 * 1024 * 2; // 默认缓存20MB
    public static int connectTimeout = 12; // 连接超时
    public static int writeTimeout = 30; // 写超时
    public static int readTimeout = 12; // 读超时

    private Handler mainHandler = new Handler(Looper.getMainLooper());


    public HttpClientWrapper(OkHttpClient okHttpClient) {
        this.okHttpClient = okHttpClient;
    }


    public void enqueue(Request request, Callback responseCallback) {
        okHttpClient.newCall(request).enqueue(responseCallback);
    }

    public void postToMain(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /**
     * 清除掉等待中的或已执行的请求，可能会出现正常请求被取消
     */
    public void cancelByTag(Object tag) {
        // Queued calls are cancelled before running ones. tag must be non-null because equals is
        // called on it.
        for (Call call : okHttpClient.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : okHttpClient.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    public synchronized void clearCache(BaseRequest request) {
        try {
            Iterator<String> it = okHttpClient.cache().urls();
            String requestUrl = request.url;

            while (it.hasNext()) {
                String urlString = it.next();

                if (!TextUtils.isEmpty(urlString)) {
                    // 当缓存的url包含请求的url时清理掉缓存
                    if (urlString.contains(requestUrl)) {
                        LogManager.debug("http_log_tag", "清除外部缓存:" + urlString);
                        it.remove();
                    }
                }
            }
        } catch (IOException e) {
            // An IOException from reading the cache is printed and not rethrown.
            e.printStackTrace();
        }

    }

    public OkHttpClient getClient() {
        return okHttpClient;
    }

}
