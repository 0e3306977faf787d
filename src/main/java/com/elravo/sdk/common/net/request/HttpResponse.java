/*
 * Carries one answer: status, the connection's header map, the body and the request that produced
 * it. Body wraps a single stream, which readBytes drains and closes, so a body is read at most
 * once.
 */
package com.elravo.sdk.common.net.request;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * A response: status code, headers, body and the request it answers.
 */
public final class HttpResponse {
    public final int code;
    public final Map<String, List<String>> headers;
    public final Body body;
    public final HttpRequestBuilder request;

    public HttpResponse(int code, Map<String, List<String>> headers, Body body, HttpRequestBuilder request) {
        this.code = code;
        this.headers = headers;
        this.body = body;
        this.request = request;
    }

    public int getCode() {
        return code;
    }

    /**
     * 2xx only: 204 counts as success, 304 does not.
     */
    public boolean isSuccess() {
        return code >= 200 && code < 300;
    }

    /**
     * The body, read once: either held in memory or streamed from the connection.
     */
    public static final class Body {
        private final InputStream stream;
        /**
         * -1 when the connection reported no length.
         */
        private final long length;

        public Body(InputStream stream, long length) {
            this.stream = stream;
            this.length = length;
        }

        public Body(byte[] bytes) {
            // In-memory body; its length is the array size.
            this(new ByteArrayInputStream(bytes), bytes.length);
        }

        public InputStream byteStream() {
            return stream;
        }

        public long contentLength() {
            return length;
        }

        public byte[] readBytes() throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            try {
                // Reads in 8 KB chunks to end of stream; the finally closes the stream even when a
                // read fails.
                while ((n = stream.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                stream.close();
            }
            return out.toByteArray();
        }

        public String readString() throws IOException {
            // Always decodes as UTF-8, whatever charset the response declares.
            return new String(readBytes(), "UTF-8");
        }
    }
}
