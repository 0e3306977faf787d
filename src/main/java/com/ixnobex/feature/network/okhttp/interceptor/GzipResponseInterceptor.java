/*
 * Asks for gzip on every request and unzips successful gzip responses itself. The whole body is
 * read, decoded as UTF-8 text and put back as a plain body without Content-Encoding.
 */
package com.ixnobex.feature.network.okhttp.interceptor;

import android.text.TextUtils;

import com.ixnobex.library.base.util.GzipUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class GzipResponseInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request original = chain.request();
        Request request = original.newBuilder()
                .header("Accept-Encoding", "gzip")
                .build();
        Response resp = chain.proceed(request);
        if (resp == null || !resp.isSuccessful()) {
            return resp;
        }
        //only decompress response data of 'gzip' type
        if (!"gzip".equalsIgnoreCase(resp.header("Content-Encoding"))) {
            return resp;
        }

        // bytes() consumes the body, so both branches below must attach a new one.
        byte[] raw = resp.body().bytes();
        // Decoded as UTF-8 whatever charset the content type names.
        String decompressed = GzipUtils.decompressToString(raw, "UTF-8");
        if (!TextUtils.isEmpty(decompressed)) {
            ResponseBody body = ResponseBody.create(resp.body().contentType(), decompressed);
            resp = resp.newBuilder().body(body).removeHeader("Content-Encoding").build();
        } else {
            // An empty or failed decompression puts the original bytes back and keeps
            // Content-Encoding.
            resp = resp.newBuilder().body(ResponseBody.create(resp.body().contentType(), raw)).build();
        }
        return resp;
    }
}
