/*
 * Sends a byte body to a URL on the calling thread through DefaultHttpRequest and packs the
 * outcome into a Result. Negative codes mark local failures and non-negative codes are HTTP
 * statuses. post and postWithHeaders run that request on a ThreadManager worker, then post the
 * matching Callback method through ThreadManager.postOnHandler. Each request has a fixed 10-second
 * connect and read timeout and asks for retry. Its headers are the caller's headers, plus a
 * Content-Type that replaces any caller value, plus an appended Charset of UTF-8.
 */
package com.elravo.adn.ucads.report;

import android.text.TextUtils;

import com.elravo.api.http.HttpRequest;
import com.elravo.api.http.HttpResponse;
import com.elravo.sdk.business.debug.SdkConstants;
import com.elravo.sdk.common.net.request.DefaultHttpRequest;
import com.elravo.sdk.util2.ThreadManager;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class HttpClient {

    /**
     * Either data or message is set, never both. Data is null for every non-200 or failed outcome,
     * and message is empty unless an exception was caught.
     */
    public static final class Result {
        public int code;

        public byte[] data;

        public String message;

        public Result(int code, byte[] data) {
            this.code = code;
            this.data = data;
            this.message = "";
        }

        public Result(int code, String message) {
            this.code = code;
            this.data = null;
            this.message = message;
        }
    }

    public interface Callback {
        void onSuccess(byte[] data);

        void onError(int code, String message);
    }

    /**
     * HttpRequest handed to the client. Despite the name, the verb is whatever string the caller
     * passes; the public entry points pass the lowercase "post".
     */
    static final class PostRequest implements HttpRequest {

        private String url;

        private byte[] body;

        private String method;

        private boolean followRedirects = true;

        /**
         * Keys map to value lists, so a header set twice keeps both values in insertion order.
         */
        private Map<String, List<String>> headers = new HashMap<>();

        PostRequest(String url, byte[] body, String method, String contentType, Map<String, List<String>> extraHeaders) {

            this.url = url;
            this.body = body;
            this.method = method;
            if (extraHeaders != null) {
                headers.putAll(extraHeaders);
            }
            List<String> list = new ArrayList<>(1);
            list.add(contentType);
            // Put after the caller's headers on purpose, so a Content-Type in extraHeaders is
            // overwritten by the contentType argument.
            headers.put("Content-Type", list);
        }

        @Override
        public String getMethod() {
            return this.method;
        }

        @Override
        public String getUrl() {
            return this.url;
        }

        @Override
        public Map<String, List<String>> getHeaders() {
            return headers;
        }

        @Override
        public void setHeader(String key, String value) {
            // Appends to the existing list rather than replacing it. For example, setting Charset
            // twice yields two values, and getHeader then returns only the first.
            List<String> list = this.headers.get(key);
            if (list == null) {
                list = new ArrayList<>(1);
            }
            list.add(value);
            this.headers.put(key, list);
        }

        @Override
        public String getHeader(String key) {
            if (null != this.headers) {
                List<String> list = this.headers.get(key);
                if (null != list && list.size() > 0) {
                    return list.get(0);
                }
            }

            return null;
        }

        @Override
        public byte[] getBody() {
            return body;
        }

        @Override
        public long getConnectTimeout() {
            // Returned in milliseconds, so both timeouts are 10 seconds.
            return 10 * 1000;
        }

        @Override
        public long getReadTimeout() {
            return 10 * 1000;
        }

        @Override
        public boolean isRetry() {
            return true;
        }

        @Override
        public void setCacheEnabled(boolean isEnable) {
            // Stores the flag in followRedirects; doRequest passes false before sending.
            followRedirects = isEnable;
        }
    }

    static Result execute(String url, byte[] bytes, String method, String contentType) {
        return executeWithHeaders(url, bytes, method, contentType, null);
    }

    static Result executeWithHeaders(String url, byte[] bytes, String method, String contentType, Map<String, List<String>> headers) {
        return doRequest(new DefaultHttpRequest(), url, bytes, method, contentType, headers);
    }

    private static Result doRequest(com.elravo.api.http.HttpClient client, String url, byte[] bytes, String method, String contentType, Map<String, List<String>> headers) {
        // The check sits before the try block, so an empty url or null body throws
        // IllegalArgumentException instead of returning a Result.
        if (TextUtils.isEmpty(url) || bytes == null) {
            throw new IllegalArgumentException("bytes or url cannot be null");
        }
        HttpRequest request = new PostRequest(url, bytes, method, contentType, headers);
        request.setHeader("Charset", "UTF-8");
        request.setCacheEnabled(false);
        DataInputStream in = null;
        ByteArrayOutputStream bos = null;
        try {
            HttpResponse response = client.request(request);
            if (null == response) {
                // -3 means the client returned no response object at all.
                return new Result(-3, (byte[]) (null));
            }
            int status = response.getStatusCode();
            // Only 200 counts as success. A 204 or 404 comes back as Result(204 or 404, null),
            // with its status code and no body read.
            if (status != HttpURLConnection.HTTP_OK) {
                return new Result(status, (byte[]) (null));
            }
            if (SdkConstants.forceUpgrade) {
                response.getHeader("Content-Type");
            }
            in = new DataInputStream(response.getStream());
            bos = new ByteArrayOutputStream();
            return readResponse(in, bos, status);
        } catch (SocketTimeoutException e) {
            // Caught before the general Exception handler, so timeouts get their own code, -2,
            // with an empty message.
            return new Result(-2, (byte[]) (null));
        } catch (Exception e) {
            // Any other failure becomes -1, with the exception text as the message for
            // Callback.onError.
            return new Result(-1, e.toString());
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException ignore) {
            }
            try {
                if (bos != null) {
                    bos.close();
                }
            } catch (IOException ignore) {
            }
        }
    }
    /**
     * Copies the stream to bos in 8 KB chunks until read returns -1, then returns a Result that
     * carries the given status code with the full body. An empty body gives a zero-length array,
     * not null.
     */
    private static Result readResponse(DataInputStream in, ByteArrayOutputStream bos, int logCode) throws IOException {
        final int bufferSize = 8192;
        byte buffer[] = new byte[bufferSize];

        int length = 0;
        while ((length = in.read(buffer, 0, bufferSize)) != -1) {
            bos.write(buffer, 0, length);
        }
        in.close();
        byte[] out = bos.toByteArray();

        return new Result(logCode, out);
    }

    private static void postAsync(final String url, final byte[] data, String method, String contentType, final Callback callback) {
        final String m = method;
        final String type = contentType;
        ThreadManager.execute(new Runnable() {
            @Override
            public void run() {
                Result result = execute(url, data, m, type);
                if (callback != null) {
                    // Only the local failure codes -1, -2 and -3 reach onError. Non-200 HTTP
                    // statuses have code >= 0, so a 500, for example, calls onSuccess with null
                    // data.
                    if (result.code < 0) {
                        ThreadManager.postOnHandler(2, new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(result.code, result.message);
                            }
                        });
                    } else {
                        ThreadManager.postOnHandler(2, new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(result.data);
                            }
                        });
                    }
                }
            }
        });
    }


    public static void post(final String url, final byte[] data,String contentType,final Callback callback) {
        postAsync(url, data, "post", contentType, callback);
    }

    /**
     * Same flow as postAsync, but it forwards the extra headers through executeWithHeaders. A null
     * headers map behaves like post.
     */
    public static void postWithHeaders(final String url, final byte[] data,String contentType, final Map<String, List<String>> headers,final Callback callback) {
        ThreadManager.execute(new Runnable() {
            @Override
            public void run() {
                Result result = executeWithHeaders(url, data, "post", contentType, headers);
                if (callback != null) {
                    if (result.code < 0) {
                        ThreadManager.postOnHandler(2, new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(result.code, result.message);
                            }
                        });
                    } else {
                        ThreadManager.postOnHandler(2, new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(result.data);
                            }
                        });
                    }
                }
            }
        });
    }

}
