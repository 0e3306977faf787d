/*
 * Loads tracking URLs in a WebView for AdTracker, in one of two ways. The first opens the URL
 * through WebViewHelper and maps page events to TrackCallback calls: each stage goes to onLog,
 * then onSuccess or onFailure follows, and a failure drives AdTracker's retry. The beacon path
 * renders a 1x1 image tag pointing at the URL and reports nothing back.
 */
package com.elravo.adn.ucads.tracking;

import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;

import com.elravo.sdk.util2.Logger;
import com.elravo.sdk.util2.StringUtil2;
import com.elravo.sdk.c.webview.WebViewHelper;
import com.elravo.sdk.c.webview.WebViewListener;

/**
 * UC 模块 WebView 上报实现。
 * 通过 WebViewHelper 加载 track 链接，并把加载过程与结果回调给上层。
 */
public class WebViewTracker {

    private static final String logTag = "d";

    /**
     * 使用 WebView 上报加载 track 链接。
     */
    public static void trackByWebView(TrackEvent trackEvent, final AdTracker.TrackCallback callback) {
        // A null event or empty URL returns with no callback, so nothing is logged or retried.
        if (trackEvent == null || StringUtil2.isEmpty(trackEvent.url)) {
            return;
        }

        // Unlike the GET path, the timestamp placeholder is always replaced here.
        final String trackUrl = StringUtil2.replace(trackEvent.url,
                "[timestamp]", String.valueOf(System.currentTimeMillis()));

        WebViewHelper.openUrl(trackUrl, new WebViewListener() {
            @Override
            public void onPageStarted(String url) {
                callback.onLog(url, "started", "");
            }

            @Override
            public void onPageFinished(String url) {
                // Success uses the URL reported by the listener, while every failure handler
                // reports trackUrl.
                callback.onLog(url, "finished", "");
                callback.onSuccess(url, "");
            }

            @Override
            public void onError(WebResourceError error) {
                String errorCode = "";
                // getErrorCode needs API 23, so older devices log an empty code.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    errorCode = error.getErrorCode() + "";
                }
                callback.onLog(trackUrl, "onReceivedError", errorCode);
                callback.onFailure(trackUrl, "onReceivedError");
            }

            @Override
            public void onHttpError(WebResourceRequest request) {
                String errorCode = "";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // On API 21 and above, the request URL, not an HTTP status, is logged in the
                    // data slot.
                    errorCode = request.getUrl().toString();
                }
                callback.onLog(trackUrl, "onReceivedHttpError", errorCode);
                callback.onFailure(trackUrl, "onReceivedHttpError");
            }

            @Override
            public void onSslError() {
                callback.onLog(trackUrl, "onReceivedSslError", "");
                callback.onFailure(trackUrl, "onReceivedSslError");
            }

            @Override
            public void onError(int errorCode, String description) {
                // This variant reports the track URL in the URL position.
                callback.onLog(trackUrl, "onReceivedError", errorCode + "");
                callback.onFailure(trackUrl, "onReceivedError");
            }
        });
    }

    /**
     * 使用 WebView Beacon 方式上报 track 链接：以 1x1 图片标签加载链接。
     */
    public static void trackByBeacon(TrackEvent trackEvent) {
        // There is no null check on the event here, so a null event throws.
        if (StringUtil2.isEmpty(trackEvent.url)) {
            return;
        }
        String trackData = StringUtil2.replace(trackEvent.url,
                "[timestamp]", String.valueOf(System.currentTimeMillis()));
        // htmlEncode escapes quotes and ampersands in the URL, and the spaces around %s end up
        // inside the src value.
        String html = String.format("<img src=' %s ' width='1' height='1'></img>", TextUtils.htmlEncode(trackData));
        Logger.log("trackByWebViewBeacon trackData: " + html);
        // The load is not observed, so beacon results are never logged or retried.
        WebViewHelper.createFromHtml(html);
    }
}
