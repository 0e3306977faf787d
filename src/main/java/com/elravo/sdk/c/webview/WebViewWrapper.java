/*
 * Owns one WebView made on the application context and set up for ad content: transparent, no zoom
 * or scroll fading, JavaScript on and caching off. A WebViewClient logs each load step and
 * forwards page start, finish and error events to the optional WebViewListener. A WebChromeClient
 * logs console output and answers JavaScript dialogs itself. JsBridge is exposed to page script as
 * resourcesLoadStateWatcher, and its onLoaded call stores the reported content size. The
 * overridden onTouchEvent sets loaded whenever the view receives a touch.
 */
package com.elravo.sdk.c.webview;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elravo.sdk.business.context.BusinessContext;
import com.elravo.sdk.util2.Logger;

public class WebViewWrapper {


    /** 是否被用户触摸过 */
    private boolean loaded = false;
    /**
     * Null when built through the no-argument constructor; each forwarding callback checks it, and
     * URL loading and request interception also change behaviour on it.
     */
    private WebViewListener listener;
    /** 网页内容宽  */
    private int contentWidth = 0;
    /** 网页内容高  */
    private int contentHeight = 0;

    final WebView webView;

    public WebViewWrapper() {
        this(null);
    }

    public WebViewWrapper(WebViewListener listener) {
        this.listener = listener;

        // An anonymous subclass so that any touch event delivered to the view sets loaded before
        // normal handling runs.
        webView = new WebView(BusinessContext.getAppContext()) {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                loaded = true;
                return super.onTouchEvent(event);
            }
        };
        // Together with LOAD_NO_CACHE below, each load fetches from the network instead of reusing
        // stored responses.
        webView.clearCache(true);
        // 将背景设置为透明的
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setHorizontalFadingEdgeEnabled(false);
        webView.setVerticalFadingEdgeEnabled(false);
        webView.setScrollbarFadingEnabled(false);
        webView.setFadingEdgeLength(0);
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
        }
        WebSettings webSettings = webView.getSettings();
        // A Throwable from one setter is ignored and skips the setters after it; the bridge and
        // the clients below are installed either way.
        try {
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            webSettings.setSupportMultipleWindows(true);
            webSettings.setDisplayZoomControls(false);
            webSettings.setBuiltInZoomControls(false);
            webSettings.setSupportZoom(false);
            webSettings.setSavePassword(false);
        } catch (Throwable e) {
        }
        // This is the name the page script built by WebViewHelper calls; renaming it on one side
        // alone stops the size report from arriving.
        webView.addJavascriptInterface(new JsBridge(), "resourcesLoadStateWatcher");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Logger.log("onPageStarted:" + url);
                if (listener != null) {
                    listener.onPageStarted(url);
                }
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                Logger.log("onLoadResource:" + url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Logger.log("onPageFinished:" + url);
                if (listener != null) {
                    listener.onPageFinished(url);
                }
            }

            // With a listener, returning false lets the WebView load the URL in place; without
            // one, the base class decides.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.log("shouldOverrideUrlLoading:" + url);
                if (listener != null) {
                    return false;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @SuppressWarnings("deprecation")
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                Logger.log("shouldInterceptRequest:" + url);
                if (listener != null) {
                    return null;
                }
                return super.shouldInterceptRequest(view, url);
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                Logger.log("shouldInterceptRequest>=21:" + url);
                if (listener != null) {
                    return null;
                }
                return super.shouldInterceptRequest(view, request);
            }

            // Forwards the newer error form through onError(WebResourceError); the deprecated
            // overload at the end forwards the code and failing URL instead.
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                if (listener != null) {
                    listener.onError(error);
                }
            }

            @TargetApi(Build.VERSION_CODES.FROYO)
            @Override
            public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
                super.onTooManyRedirects(view, cancelMsg, continueMsg);

            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                if (listener != null) {
                    listener.onHttpError(request);
                }
            }

            // The base class handles the error first, by default cancelling the load, and the
            // listener is then told without the SslError details.
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
                if (listener != null) {
                    listener.onSslError();
                }
            }

            @SuppressWarnings("deprecation")
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                if (listener != null) {
                    listener.onError(errorCode, failingUrl);
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {

            // Only logged; the base result, false by default, means no new window is made even
            // though multiple windows are enabled in the settings.
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                Logger.log("onCreateWindow:[isDialog:" + isDialog + "][isUserGesture:" + isUserGesture + "]");
                return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
            }

            // Returning true marks the message handled, so it goes only to the log.
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                Logger.log("onConsoleMessage:" + consoleMessage.message() + " -- From line "
                        + consoleMessage.lineNumber() + " of "
                        + consoleMessage.sourceId());
                return true;
            }

            // Returning true claims the dialog, so no native alert, confirm or prompt is shown. The
            // alert is confirmed and confirm or prompt cancelled, so the page's script goes on.
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                result.confirm();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                result.cancel();
                return true;
            }

            @Override
            public boolean onJsPrompt(WebView view, String url,
                                      String message, String defaultValue, JsPromptResult result) {
                result.cancel();


                return true;
            }

        });
    }

    /**
     * JS的结果
     */
    public final class JsBridge {

        /**
         * The annotation is what makes this method callable from page script on API 17 and up; the
         * call arrives on a WebView background thread, not the UI thread.
         */
        @JavascriptInterface
        @SuppressWarnings("unused")
        public void onLoaded(int contentWidth, int contentHeight) {
            WebViewWrapper.this.contentWidth = contentWidth;
            WebViewWrapper.this.contentHeight = contentHeight;
        }
    }



}
