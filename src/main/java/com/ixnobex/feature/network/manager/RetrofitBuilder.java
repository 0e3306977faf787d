/*
 * Builds a Retrofit service proxy over a freshly configured OkHttp client for one base URL. create
 * assembles the interceptor chain, custom TLS and hostname verification, 60 second timeouts and
 * the shared event listener. It then pairs the client with a Gson converter and any registered
 * call adapter factories. Every call builds a new client, so services created separately do not
 * share a connection pool.
 */
package com.ixnobex.feature.network.manager;

import com.ixnobex.feature.base.host.StringCipher;
import com.ixnobex.feature.network.NetworkManagerImpl;
import com.ixnobex.feature.network.okhttp.OkHttpEventManager;
import com.ixnobex.feature.network.okhttp.interceptor.DecryptInterceptor;
import com.ixnobex.feature.network.okhttp.interceptor.ExceptionInterceptor;
import com.ixnobex.feature.network.okhttp.interceptor.GzipResponseInterceptor;
import com.ixnobex.feature.network.okhttp.interceptor.PostParamsInterceptor;
import com.ixnobex.feature.network.utils.NemoHostnameVerifier;
import com.ixnobex.feature.network.utils.TLSSocketFactory;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public class RetrofitBuilder {
    private String baseUrl;
    private boolean loggingEnabled = true;
    private List<Interceptor> interceptors = new ArrayList<>();
    private List<retrofit2.CallAdapter.Factory> adapterFactories = new ArrayList<>();

    public RetrofitBuilder(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public <T> T create(Class<T> service) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        // Added first, so it is the outermost application interceptor: it sees each request before
        // all the others and each response after them.
        builder.addInterceptor(new ExceptionInterceptor());

        for (Interceptor i : interceptors) {
            builder.addInterceptor(i);
        }

        if (NetworkManagerImpl.getConfig().getInterceptors() != null) {
            for (Interceptor i : NetworkManagerImpl.getConfig().getInterceptors()) {
                builder.addInterceptor(i);
            }
        }

        // Placed after the caller's and the config's interceptors, so it sees the request after
        // their changes. Decryption and gzip handling come later still and therefore see responses
        // earlier.
        builder.addInterceptor(new PostParamsInterceptor());

        StringCipher cipher = NetworkManagerImpl.getConfig().getHostProvider();
        if (cipher != null) {
            builder.addInterceptor(new DecryptInterceptor(cipher, OkHttpEventManager.getInstance()));
        }

        if (loggingEnabled) {
            builder.addInterceptor(new GzipResponseInterceptor());
        }

        try {
            TLSSocketFactory tls = new TLSSocketFactory();
            // If the TLS factory cannot be built, the error is only printed and the client keeps
            // OkHttp's default socket factory.
            builder = builder.sslSocketFactory(tls, tls.getTrustManager());
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        builder.hostnameVerifier(new NemoHostnameVerifier())
                .connectTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS);
        // Uses the event listener factory of the shared OkHttpEventManager, the same instance that
        // is handed to DecryptInterceptor.
        builder.eventListenerFactory(OkHttpEventManager.getInstance().getEventListenerFactory());
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        for (retrofit2.CallAdapter.Factory factory : adapterFactories) {
            retrofitBuilder.addCallAdapterFactory(factory);
        }
        return retrofitBuilder
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                .baseUrl(baseUrl)
                .client(builder.build())
                .build()
                .create(service);
    }
}
