/*
 * Gzip-compresses each request body on the way out and sets Content-Encoding to gzip. The new body
 * streams the original body through a GzipSink when OkHttp writes it, so nothing is compressed
 * ahead of time.
 */
package com.ixnobex.feature.network.okhttp.interceptor;

import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class GzipRequestInterceptor implements Interceptor {

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request originalRequest = chain.request();
        // Requests with no body, or that already name an encoding, are sent as they are so a body
        // is never compressed twice.
        if (originalRequest.body() == null || originalRequest.header("Content-Encoding") != null) {
            return chain.proceed(originalRequest);
        }

        Request compressedRequest = originalRequest.newBuilder()
                .header("Content-Encoding", "gzip")
                .method(originalRequest.method(), gzipBody(originalRequest.body()))
                .build();

        return chain.proceed(compressedRequest);
    }

    private RequestBody gzipBody(final RequestBody body) {
        return new RequestBody() {
            @Override public MediaType contentType() {
                return body.contentType();
            }

            // An unknown length of -1 means the body is sent without a Content-Length header.
            @Override public long contentLength() {
                return -1; // We don't know the compressed length in advance!
            }

            @Override public void writeTo(BufferedSink sink) throws IOException {
                BufferedSink gzipSink = Okio.buffer(new GzipSink(sink));
                body.writeTo(gzipSink);
                // Closing finishes the deflate stream and writes the gzip trailer; without it the
                // server would get a truncated stream.
                gzipSink.close();
            }
        };
    }
}
