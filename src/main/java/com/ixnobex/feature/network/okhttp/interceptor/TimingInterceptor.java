/*
 * Measures how long the rest of the chain takes to return a response and passes method, URL and
 * time to the ReportListener on ExecutorHolder, off the calling thread. Nothing is reported when
 * the call throws.
 */
package com.ixnobex.feature.network.okhttp.interceptor;

import com.ixnobex.feature.network.okhttp.ReportListener;
import com.ixnobex.library.base.util.ExecutorHolder;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class TimingInterceptor implements Interceptor {
    private ReportListener monitor;

    public TimingInterceptor(ReportListener monitor){
        this.monitor = monitor;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        final Request request = chain.request();
        long start = System.nanoTime();
        Response resp;
        try {
            resp = chain.proceed(request);
        }catch (Exception e){
            // Every exception, IOException included, is rethrown as a new IOException that keeps
            // only the message.
            throw new IOException(e.getMessage());
        }
        // Long division runs before the conversion to double, so the fraction is dropped:
        // 1,999,999 ns gives 1.0 ms.
        final double elapsedMs = (System.nanoTime() - start) / 1000000L;
        if(monitor != null){
            ExecutorHolder.execute(new Runnable() {
                @Override
                public void run() {
                    if(request != null){
                        try {
                            // A failing listener is only printed, so it never affects the
                            // response.
                            monitor.onReport(request.method(), request.url() == null ? "null" : request.url().toString(), elapsedMs);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
        return resp;
    }
}
