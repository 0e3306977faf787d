// Stand-in for Downloader (com.download.library), which no registry serves: only the members this project calls.
package com.download.library;

import android.content.Context;

/** Entry point: DownloadImpl.getInstance().with(context).url(u).target(file).get(). */
public final class DownloadImpl {
    private static final DownloadImpl INSTANCE = new DownloadImpl();

    private DownloadImpl() {
    }

    public static DownloadImpl getInstance() {
        return INSTANCE;
    }

    public ResourceRequest with(Context context) {
        return new ResourceRequest(context);
    }
}
