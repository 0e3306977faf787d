/*
 * Holds the LoadListener that AdLoader2 passes to slot config requests, and the loader itself is
 * that listener.
 */
package com.elravo.sdk.business.context;

public final class LoadExecutor {

    //负责接受加载广告的回调
    public interface LoadListener {
        void onLoadRequested(AdTask task);

        void onLoadRejected(AdTask task);
    }

    LoadListener listener;

    public LoadExecutor(LoadListener listener) {
        this.listener = listener;
    }

}
