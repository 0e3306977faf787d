/*
 * Shares one OkHttpClient, built once with 60-second connect and read timeouts, retry on
 * connection failure, and whatever HttpManager's configurator adds. execute runs a request
 * synchronously on the calling thread, so it must not run on the main thread, and the caller owns
 * the returned Response.
 */
package com.lanreza.starhalo.download;

import com.ixnobex.feature.network.okhttp.HttpManager;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpClient {

    private final static OkHttpClient client;

    static {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true);
        HttpManager.getInstance().applyConfigurator(builder);
        client = builder.build();
    }

    private static Call newCall(Request request){
        return client.newCall(request);
    }

    public static Response execute(Request request) throws IOException {
        return newCall(request).execute();
    }

}
