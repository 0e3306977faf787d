/*
 * Downloads one URL into a local file and can resume a partial download. It reports through
 * ResultCallback as progress (finished false, 9531), completion (true, 9530) or failure with a
 * code. connect checks the partial file, and when the file already holds totalLength bytes it
 * reports success without any request. Otherwise it sends a GET whose Range starts at the bytes
 * already held. The response is streamed in 16 KB chunks into a RandomAccessFile, and the
 * DownloadCondition is checked after each chunk so the download can stop early. The file is closed
 * once the result is known.
 */
package com.elravo.adn.ucads.nativeres;

import com.elravo.sdk.business.debug.SdkConstants;
import com.elravo.sdk.common.net.request.DefaultHttpRequest;
import com.elravo.sdk.common.net.request.HttpCallback;
import com.elravo.sdk.common.net.request.HttpError;
import com.elravo.sdk.common.net.request.HttpRequestBuilder;
import com.elravo.sdk.common.net.request.HttpResponse;
import com.elravo.sdk.common.net.request.RequestBody;
import com.elravo.sdk.common.net.util.UserAgentUtils;
import com.elravo.sdk.util2.FileCache;
import com.elravo.sdk.util2.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.SocketTimeoutException;

import javax.net.ssl.SSLException;

public final class Downloader {

    public interface ResultCallback {
        void onResult(boolean finished, int errorCode, long currentSize);
    }

    private String url;

    private String path;

    private long totalLength;

    /**
     * Holds the bytes already in the file. It starts as the caller's resume offset, is clamped in
     * connect, is updated after each chunk and is sent with every callback.
     */
    long size;

    /**
     * When this is null, nothing interrupts the download.
     */
    DownloadCondition condition;

    ResultCallback callback;

    public Downloader(String url, String path, long totalLength, long currentSize, DownloadCondition condition, ResultCallback callback) {
        this.url = url;
        this.path = path;
        this.totalLength = totalLength;
        this.size = currentSize;
        this.condition = condition;
        this.callback = callback;
    }

    public final void connect() {
        HttpRequestBuilder.Config config = HttpRequestBuilder
                .newBuilder()
                .url(url)
                .method("GET", (RequestBody) null);

        final RandomAccessFile contentFile = FileCache.openRandomAccessFile(path);

        if (SdkConstants.forceUpgrade) {
            Logger.log("Downloader", "startConnection for url " + url);
        }

        try {
            // A file that cannot be opened is reported as failure 9529 at once, without sending a
            // request.
            if (contentFile == null) {
                this.callback.onResult(false, 9529, size);
                return;
            } else {
                // An offset of zero means a fresh start, so any old content is cut off.
                if (size == 0L) {
                    contentFile.setLength(0L);
                }
                // Clamps the offset to what is really on disk. For example, an offset of 5000 with
                // a 4000-byte file resumes from 4000.
                if (size > contentFile.length()) {
                    size = contentFile.length();
                }
                // A totalLength of 0 turns this shortcut off. For example, a totalLength of 10000
                // and a 10000-byte file report success without a request.
                if (totalLength != 0 && contentFile.length() == totalLength) { // check totallength
                    closeQuietly(contentFile);
                    this.callback.onResult(true, 9530, size);
                    return;
                }
            }
        } catch (IOException e) {
            closeQuietly(contentFile);
            this.callback.onResult(false, 9529, size);
            return;
        }

        // Captured before the request because size changes as chunks arrive. For example, 4000
        // gives "bytes=4000-".
        final long shouldStartAt = this.size;

        HttpRequestBuilder.Config rangeConfig = config.header("Accept", "video/mp4,video/*;*/*")
                .header("User-Agent", UserAgentUtils.getUserAgent())
                .header("Charset", "UTF-8")
                .header("Range", "bytes=" + shouldStartAt + "-");

        rangeConfig.streamResponse = true;
        // Both timeouts are 20000 ms.
        rangeConfig.connectTimeout = 20000;
        rangeConfig.readTimeout = 20000;

        DefaultHttpRequest request = new DefaultHttpRequest();
        request.request = config.build();

        request.enqueue(new HttpCallback() {
            @Override
            public final void onFailure(HttpRequestBuilder localRequest, HttpError error) {
                closeQuietly(contentFile);
                callback.onResult(false, error.code, size);
            }

            @Override
            public final void onResponse(HttpResponse response) {
                InputStream inStream = null;

                try {
                    int i = response.code;
                    // Only 200 and 206 bodies are read; any other status code is passed on as the
                    // error code.
                    if (i == 200 || i == 206) {
                        inStream = response.body.byteStream();
                        byte[] buffer = new byte[16 * 1024];
                        long contentLength = 0;
                        long sum = 0;
                        int len;

                        contentLength = response.body.contentLength();

                        if (SdkConstants.forceUpgrade) {
                            Logger.log("Downloader", "contentLength is " + contentLength + " seek " + shouldStartAt + " code " + i);
                        }

                        // A 200 carries the whole body, so the file is emptied and written from
                        // its start; a 206 goes on at the requested offset.
                        if (i == 200) { // reset
                            contentFile.setLength(0L);
                        } else {
                            contentFile.seek(shouldStartAt);
                        }

                        boolean accept = true;
                        // Once the condition returns false the loop ends, and 9532 is reported
                        // instead of completion.
                        while ((len = inStream.read(buffer)) != -1 && accept) {
                            contentFile.write(buffer, 0, len);
                            sum += len;

                            // size follows the file length, not the bytes read, so on a 206 it
                            // includes the bytes held before. For example, 4000 held plus a
                            // 16384-byte chunk gives 20384.
                            size = contentFile.length();

                            if (SdkConstants.forceUpgrade) {
                                Logger.log("Downloader", "total read size is " + sum + " file size " + size);
                            }

                            if (condition != null) {
                                accept = condition.canDownload();

                                if (SdkConstants.forceUpgrade) {
                                    if (!accept) {
                                        Logger.log("Downloader", "state change, stop downing ");
                                    }
                                }
                            }
                            // Progress is reported after every chunk, the last one included.
                            callback.onResult(false, 9531, size);
                        }
                        if (accept) {
                            callback.onResult(true, 9530, size);
                        } else {
                            callback.onResult(false, 9532, size);
                        }
                    } else {
                        callback.onResult(false, i, size);
                    }

                } catch (SSLException e) {
                    callback.onResult(false, 9528, size);
                } catch (SocketTimeoutException e) {
                    callback.onResult(false, 9527, size);
                } catch (IOException e) {
                    callback.onResult(false, 9528, size);
                } catch (Exception e) {
                    callback.onResult(false, 9526, size);
                } finally {
                    // The stream and the file are closed whatever the outcome, after the callback
                    // has run.
                    if (inStream != null) {
                        try {
                            inStream.close();
                        } catch (IOException ioe) {
                        }
                    }

                    closeQuietly(contentFile);
                }
            }
        });
    }

    /**
     * Errors on close are ignored.
     */
    private static void closeQuietly(RandomAccessFile file) {
        try {
            file.close();
        } catch (IOException ignored) {
        }
    }
}
