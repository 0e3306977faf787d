/*
 * Gives ExoPlayer a DataSource that fetches data through an OkHttp Call.Factory, with a new
 * OkHttpSource for each createDataSource call. open sends a blocking GET with optional User-Agent
 * and Range headers, moves the body stream to the requested position and works out how many bytes
 * remain. read hands out bytes while counting that number down, and close releases the response.
 * BaseDataSource's transfer callbacks are called in the order initializing, started, transferred
 * and ended around these steps.
 */
package com.lanreza.starhalo.player.datasource;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.BaseDataSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * ExoPlayer's network source for videos, over the app's OkHttp client: each open asks for the
 * DataSpec's byte range (a Range header) with the app's user agent.
 */
public class HttpDataSourceFactory implements DataSource.Factory {
    private final Call.Factory client;
    private final String userAgent;

    public HttpDataSourceFactory(Call.Factory client, String userAgent) {
        this.client = client;
        this.userAgent = userAgent;
    }

    @Override
    public DataSource createDataSource() {
        return new OkHttpSource(client, userAgent);
    }

    /**
     * open sets response, stream and bytesRemaining; read uses them until close clears the
     * response and stream.
     */
    static final class OkHttpSource extends BaseDataSource {
        private final Call.Factory client;
        private final String userAgent;
        private Response response;
        private InputStream stream;
        private Uri uri;
        /**
         * Holds C.LENGTH_UNSET when the length is unknown; otherwise read counts it down to 0.
         */
        private long bytesRemaining;

        OkHttpSource(Call.Factory client, String userAgent) {
            // true marks this as a network source for BaseDataSource's transfer listeners.
            super(true);
            this.client = client;
            this.userAgent = userAgent;
        }

        @Override
        public long open(DataSpec dataSpec) throws IOException {
            uri = dataSpec.uri;
            transferInitializing(dataSpec);
            Request.Builder builder = new Request.Builder().url(dataSpec.uri.toString());
            if (userAgent != null) {
                builder.header("User-Agent", userAgent);
            }
            // A read of the whole resource (position 0, length unset) sends no Range header.
            // Position 100 with length 50 gives bytes=100-149; position 100 with no length gives
            // bytes=100-.
            if (dataSpec.position != 0 || dataSpec.length != C.LENGTH_UNSET) {
                String range = "bytes=" + dataSpec.position + "-";
                if (dataSpec.length != C.LENGTH_UNSET) {
                    range += dataSpec.position + dataSpec.length - 1;
                }
                builder.header("Range", range);
            }
            // execute is synchronous and throws IOException on network failure, and that exception
            // passes straight out of open.
            response = client.newCall(builder.build()).execute();
            ResponseBody body = response.body();
            // Any unsuccessful code, or a missing body, closes the response and fails open.
            // response is reset to null, so a later close does nothing.
            if (!response.isSuccessful() || body == null) {
                int code = response.code();
                response.close();
                response = null;
                throw new IOException("HTTP " + code + " for " + uri);
            }
            stream = body.byteStream();
            // A 200 reply means the server sent the whole resource, not the range, so the first
            // position bytes are skipped here; any other successful code is taken to start at
            // position. skip can return fewer bytes than asked, hence the loop, and a return of 0
            // or less counts as failure.
            long skip = response.code() == 200 ? dataSpec.position : 0;
            while (skip > 0) {
                long skipped = stream.skip(skip);
                if (skipped <= 0) {
                    throw new IOException("cannot skip to " + dataSpec.position);
                }
                skip -= skipped;
            }
            // contentLength is -1 when the reply gives no length.
            long contentLength = body.contentLength();
            // A requested length takes priority over the body length. Without one, position 100
            // with a 200 reply of 1000 bytes leaves 900, and a 206 reply of 900 bytes also leaves
            // 900.
            if (dataSpec.length != C.LENGTH_UNSET) {
                bytesRemaining = dataSpec.length;
            } else {
                bytesRemaining = contentLength == -1 ? C.LENGTH_UNSET
                        : contentLength - (response.code() == 200 ? dataSpec.position : 0);
            }
            transferStarted(dataSpec);
            return bytesRemaining;
        }

        @Override
        public int read(byte[] buffer, int offset, int readLength) throws IOException {
            // A read of zero bytes returns 0 before the end-of-input checks.
            if (readLength == 0) {
                return 0;
            }
            if (bytesRemaining == 0) {
                return C.RESULT_END_OF_INPUT;
            }
            // Caps each read at bytesRemaining so nothing past the requested range is handed out;
            // the int cast cannot overflow because the minimum is at most readLength.
            int toRead = bytesRemaining == C.LENGTH_UNSET ? readLength : (int) Math.min(readLength, bytesRemaining);
            int read = stream.read(buffer, offset, toRead);
            if (read == -1) {
                return C.RESULT_END_OF_INPUT;
            }
            if (bytesRemaining != C.LENGTH_UNSET) {
                bytesRemaining -= read;
            }
            bytesTransferred(read);
            return read;
        }

        @Override
        public Uri getUri() {
            return uri;
        }

        @Override
        public void close() {
            // response is null after a failed status or an earlier close, so close does nothing in
            // those cases.
            if (response != null) {
                response.close();
                response = null;
                stream = null;
                transferEnded();
            }
        }
    }
}
