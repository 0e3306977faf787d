/*
 * Turns any non-IOException throwable from the rest of the chain into an IOException, and reports
 * it to the configured ErrorCallback first. IOExceptions are rethrown unchanged and not reported.
 */
package com.ixnobex.feature.network.okhttp.interceptor;

import com.ixnobex.feature.network.NetworkManagerImpl;
import com.ixnobex.feature.network.request.netlog.ErrorCallback;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class ExceptionInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        try {
            return chain.proceed(chain.request());
        } catch (Throwable t) {
            if (t instanceof IOException) {
                throw (IOException)t;
            }
            ErrorCallback callback = NetworkManagerImpl.getConfig().getErrorCallback();
            if (null != callback) {
                callback.onError(t, "on unexpected exception " + t.toString() + ", request=" + chain.request());
            }
            // Wrapping keeps the cause while letting callers handle only IOException.
            throw new IOException(t);
        }
    }
}
