// Stand-in for Downloader (com.download.library), which no registry serves: only the members this project calls.
package com.download.library;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** One download, run on the calling thread by get(). */
public class ResourceRequest {
    private final Context context;
    private String url;
    private File target;

    ResourceRequest(Context context) {
        this.context = context;
    }

    public ResourceRequest url(String url) {
        this.url = url;
        return this;
    }

    public ResourceRequest target(File target) {
        this.target = target;
        return this;
    }

    /** Downloads url into target (by default a file named after the url in the cache dir); null on failure. */
    public File get() {
        File out = target != null ? target
                : new File(context.getCacheDir(), "download_" + Integer.toHexString(url.hashCode()));
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (connection.getResponseCode() / 100 != 2) {
                return null;
            }
            File parent = out.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            try (InputStream in = connection.getInputStream(); OutputStream os = new FileOutputStream(out)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    os.write(buffer, 0, n);
                }
            }
            return out;
        } catch (IOException e) {
            out.delete();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
