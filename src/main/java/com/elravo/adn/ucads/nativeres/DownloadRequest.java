/*
 * Describes one download: its source info, retry counters, timing and the network condition that
 * decides when it may run. Equality and hash delegate to DownloadInfo, which compares only the
 * URL. Two requests for the same URL are therefore the same map key in AdResourceManager. The URL
 * must be set before a request is hashed or compared.
 */
package com.elravo.adn.ucads.nativeres;

import android.net.NetworkInfo;

import com.elravo.sdk.util2.NetworkUtil;

public final class DownloadRequest {

    /**
     * 下载源
     */
    public DownloadInfo info;

    /**
     * 请求自定义的名称
     */
    public String name;

    /**
     * 下载成功或失败了重试的次数
     */
    public int retryCount;
    public int maxRetryCount;
    /**
     * 发起请求的时间戳
     */
    public long startTime;
    public long totalTime;
    public DownloadCondition networkCallback;

    /**
     * Package-private; onDownloadFinished puts it into the failure errors it reports.
     */
    int errorCode;

    public DownloadRequest() {
        info = new DownloadInfo();
    }

    /**
     * 设置网络下载条件，条件类型变化时按当前网络状态刷新
     *
     * @param callback 网络下载条件
     */
    public void setNetworkListener(DownloadCondition callback) {
        // Only replacing an existing condition with one of a different priority refreshes the new
        // one from the active network. The first condition keeps its own initial state. callback
        // must be non-null once a condition has been set.
        if (networkCallback != null) {
            if (callback.getPriority() != networkCallback.getPriority()) {
                NetworkInfo info = NetworkUtil.getActiveNetworkInfo();
                if (info != null) {
                    callback.onStateChanged(info.getState());
                }
            }
        }
        networkCallback = callback;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        DownloadRequest that = (DownloadRequest) o;

        return info != null ? info.equals(that.info) : that.info == null;
    }

    @Override
    public int hashCode() {
        return info != null ? info.hashCode() : 0;
    }

    public final class DownloadInfo {

        public String fileName;

        /**
         * 需要下载资源的URL
         */
        public String url;

        /**
         * 资源下载到本地的路径
         */
        public String localPath;

        public long length;

        public long time;

        DownloadInfo() {
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }

            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            DownloadInfo that = (DownloadInfo) o;
            // Compares only URLs, so a null url throws here and in hashCode.
            return url.equals(that.url);
        }

        @Override
        public int hashCode() {
            return url.hashCode();
        }
    }
}
