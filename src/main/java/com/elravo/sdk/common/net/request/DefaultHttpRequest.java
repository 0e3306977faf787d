/*
 * Sends one HTTP request over HttpURLConnection and delivers the outcome in two shapes. The SDK
 * path sets the request field and then calls execute on the caller's thread or enqueue on a
 * ThreadManager thread; an I/O failure becomes an HttpError, and any HTTP status reaches
 * onResponse. The HttpClient path turns an api HttpRequest into a builder, sends it through the
 * same static send, reads the whole body and wraps it; requestAsync runs that path on a background
 * thread.
 */
package com.elravo.sdk.common.net.request;

import com.elravo.api.http.HttpClient;
import com.elravo.api.http.HttpRequest;
import com.elravo.api.http.ResultCallback;
import com.elravo.sdk.util2.ThreadManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * Sends a request over HttpURLConnection: execute on the calling thread, enqueue on a background
 * thread. Also serves as the SDK's default {@link HttpClient}.
 */
public final class DefaultHttpRequest implements HttpClient {
    /**
     * Must be set before execute or enqueue; a queued task reads this field only when it runs.
     */
    public HttpRequestBuilder request;

    public void execute(HttpCallback callback) {
        HttpResponse response;
        try {
            response = send(request);
        } catch (SocketTimeoutException e) {
            // Timeouts get -2. This catch must come before the IOException one, because
            // SocketTimeoutException is an IOException and Java rejects the reverse order.
            callback.onFailure(request, new HttpError(-2, e.toString()));
            return;
        } catch (IOException e) {
            callback.onFailure(request, new HttpError(-1, e.toString()));
            return;
        }
        // onResponse is called outside the try, so an exception thrown by the callback is not
        // turned into onFailure.
        callback.onResponse(response);
    }

    public void enqueue(final HttpCallback callback) {
        ThreadManager.execute(new Runnable() {
            @Override
            public void run() {
                execute(callback);
            }
        });
    }

    /**
     * Blocks until the status arrives. Throws IOException on network failure; error statuses such
     * as 404 do not throw.
     */
    static HttpResponse send(HttpRequestBuilder request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
        connection.setConnectTimeout(request.connectTimeout);
        connection.setReadTimeout(request.readTimeout);
        connection.setRequestMethod(request.method);
        for (Map.Entry<String, String> header : request.headers.entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        // setRequestProperty replaces any header of the same name, so the body's Content-Type wins
        // over one set in headers.
        if (request.body != null) {
            connection.setDoOutput(true);
            if (request.body.contentType != null) {
                connection.setRequestProperty("Content-Type", request.body.contentType.toString());
            }
            OutputStream out = connection.getOutputStream();
            try {
                // Only the first length bytes are sent: 100 bytes of data with length 60 sends 60.
                out.write(request.body.data, 0, request.body.length);
            } finally {
                out.close();
            }
        }
        int code = connection.getResponseCode();
        // For status 400 and above, getInputStream would throw, so the error stream is read
        // instead; it can be null when the error has no body.
        InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
        HttpResponse.Body body;
        if (in == null) {
            body = new HttpResponse.Body(new byte[0]);
        } else if (request.streamResponse) {
            body = new HttpResponse.Body(in, connection.getContentLength());
        } else {
            body = new HttpResponse.Body(new HttpResponse.Body(in, -1).readBytes());
        }
        return new HttpResponse(code, connection.getHeaderFields(), body, request);
    }

    @Override
    public com.elravo.api.http.HttpResponse request(HttpRequest httpRequest) {
        // Only the URL, method, body with its Content-Type, the Charset header and the two
        // timeouts are carried over.
        HttpRequestBuilder.Config config = HttpRequestBuilder.newBuilder().url(httpRequest.getUrl());
        byte[] data = httpRequest.getBody();
        config.method(httpRequest.getMethod(), data == null ? null : RequestBody.create(
                MediaTypeUtil.parse(httpRequest.getHeader("Content-Type")), data, data.length));
        String charset = httpRequest.getHeader("Charset");
        if (charset != null) {
            config.header("Charset", charset);
        }
        config.connectTimeout = (int) httpRequest.getConnectTimeout();
        config.readTimeout = (int) httpRequest.getReadTimeout();
        try {
            final HttpResponse response = send(config.build());
            // The body is held in memory, so each getStream call gives a fresh stream over the
            // same bytes.
            final byte[] bytes = response.body.readBytes();
            return new com.elravo.api.http.HttpResponse() {
                public int getStatusCode() {
                    return response.code;
                }

                public String getHeader(String key) {
                    List<String> values = response.headers.get(key);
                    return values == null || values.isEmpty() ? null : values.get(0);
                }

                public Map<String, List<String>> getHeaders() {
                    return response.headers;
                }

                public InputStream getStream() {
                    return new java.io.ByteArrayInputStream(bytes);
                }

                public byte[] getBytes() {
                    return bytes;
                }

                public String getText() {
                    return new String(bytes);
                }
            };
        } catch (IOException e) {
            // Any I/O failure, timeouts included, returns null; a non-2xx status still returns a
            // response.
            return null;
        }
    }

    @Override
    public void requestAsync(final HttpRequest httpRequest, final ResultCallback resultCallback) {
        ThreadManager.execute(new Runnable() {
            @Override
            public void run() {
                com.elravo.api.http.HttpResponse response = request(httpRequest);
                // A null response means an I/O failure, reported as -1 on the background thread.
                if (response == null) {
                    resultCallback.onError(-1, "request failed");
                } else {
                    resultCallback.onResponse(response);
                }
            }
        });
    }
}
