/*
 * Callbacks that WebViewWrapper's WebViewClient invokes, when a listener is set, for page start,
 * page finish and load errors.
 */
package com.elravo.sdk.c.webview;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;

public interface WebViewListener {

    void onPageStarted(String url);

    void onPageFinished(String url);

    void onError(int errorCode, String failingUrl);

    void onError(WebResourceError webResourceError);

    void onHttpError(WebResourceRequest webResourceRequest);

    void onSslError();

}
