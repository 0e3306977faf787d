/*
 * Applies a shared set of WebView settings, shows confirmation dialogs for file downloads and
 * certificate errors, and routes URL loads so that javascript: URLs are evaluated rather than
 * navigated. configureBridgeWebView and configureWebView set the same options, and only the bridge
 * variant also installs a DefaultHandler. The object keeps no state of its own. Each download
 * listener keeps a reference to its WebView, and every JavaScript result goes to one shared
 * logging callback.
 */
package com.lanreza.starhalo.jsbridge

import android.annotation.SuppressLint
import android.app.Activity
import android.content.DialogInterface
import android.net.http.SslError
import android.os.Build
import android.webkit.DownloadListener
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import com.github.lzyzsd.jsbridge.BridgeWebView
import com.github.lzyzsd.jsbridge.DefaultHandler
import com.lanreza.starhalo.common.CommonFlags
import com.lanreza.starhalo.helper.FileDownloader
import com.lanreza.starhalo.utils.LogUtils

object WebViewHelper {

    @SuppressLint("SetJavaScriptEnabled")
    fun configureBridgeWebView(webView: BridgeWebView) {
        // Mixed content mode is only available from Lollipop on, so older devices keep the WebView
        // default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging of page contents follows CommonFlags.devMode; this call exists from
            // KitKat on.
            WebView.setWebContentsDebuggingEnabled(CommonFlags.devMode)
        }
        webView.settings.javaScriptEnabled = true
        webView.settings.savePassword = false
        // Removes any JavaScript interface registered under this name; if none was added, nothing
        // changes.
        webView.removeJavascriptInterface("searchBoxJavaBridge_")
        // Appends a fixed token to the current user agent, so calling this twice on the same
        // WebView appends it twice.
        webView.settings.userAgentString = webView.settings.userAgentString + " app/welike"
        webView.setDefaultHandler(DefaultHandler())
        webView.settings.domStorageEnabled = true
        webView.settings.databaseEnabled = true
        // 10 * 1024 * 1024 = 10,485,760 bytes, computed as Int and widened to Long for the app
        // cache limit.
        webView.settings.setAppCacheMaxSize((10 * 1024 * 1024).toLong())
        webView.settings.setAppCacheEnabled(true)
        // The app cache is placed directly in the context's cache directory.
        webView.settings.setAppCachePath(webView.context.cacheDir.absolutePath)
        // A wide viewport combined with overview mode lays pages out at their viewport width and
        // zooms out to fit the screen, and both zoom control settings are turned off.
        webView.settings.useWideViewPort = true
        webView.settings.loadWithOverviewMode = true
        webView.settings.displayZoomControls = false
        webView.settings.builtInZoomControls = false
    }

    @SuppressLint("SetJavaScriptEnabled")
    fun configureWebView(webView: WebView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(CommonFlags.devMode)
        }
        webView.settings.javaScriptEnabled = true
        webView.settings.savePassword = false
        webView.removeJavascriptInterface("searchBoxJavaBridge_")
        webView.settings.userAgentString = webView.settings.userAgentString + " app/welike"
        webView.settings.domStorageEnabled = true
        webView.settings.databaseEnabled = true
        webView.settings.setAppCacheMaxSize((10 * 1024 * 1024).toLong())
        webView.settings.setAppCacheEnabled(true)
        webView.settings.setAppCachePath(webView.context.cacheDir.absolutePath)
        webView.settings.useWideViewPort = true
        webView.settings.loadWithOverviewMode = true
        webView.settings.displayZoomControls = false
        webView.settings.builtInZoomControls = false
    }

    /**
     * Each call returns a new listener bound to the given WebView, which asks the user before any
     * download starts.
     */
    fun createDownloadListener(webView: WebView): DownloadListener {
        return WebViewDownloadListener(webView)
    }

    /**
     * Returns without showing anything when any of the three arguments is null.
     */
    fun showSslErrorDialog(activity: Activity?, handler: SslErrorHandler?, error: SslError?) {
        if (handler == null || error == null || activity == null) {
            return
        }

        // The text is chosen from the primary error only. For example, SSL_EXPIRED gives "The
        // certificate has expired. Do you want to continue anyway?", and unlisted codes get the
        // generic line.
        val message: String = when (error.primaryError) {
            SslError.SSL_NOTYETVALID -> "The certificate is not yet valid."
            SslError.SSL_EXPIRED -> "The certificate has expired."
            SslError.SSL_IDMISMATCH -> "The certificate Hostname mismatch."
            SslError.SSL_UNTRUSTED -> "The certificate authority is not trusted."
            else -> "SSL Certificate error."
        } + " Do you want to continue anyway?"

        // The continue button calls handler.proceed() and the cancel button calls
        // handler.cancel().
        AlertDialog.Builder(activity)
            .setTitle("SSL Certificate Error")
            .setMessage(message)
            .setPositiveButton("continue") { _, _ -> handler.proceed() }
            .setNegativeButton("cancel") { _, _ -> handler.cancel() }
            .create()
            .show()
    }

    /**
     * A null view is ignored.
     */
    fun loadUrl(view: WebView?, url: String) {
        if (view == null) return
        // On KitKat and later, javascript: URLs run through evaluateJavascript and their result
        // reaches JsEvaluationCallback. On older versions they go through loadUrl like any other
        // URL.
        if (isAtLeastKitKat() && url.startsWith("javascript:")) {
            view.evaluateJavascript(url, JsEvaluationCallback)
        } else {
            view.loadUrl(url)
        }
    }

    /**
     * Keeps the WebView so that both the dialog and the download request use its context.
     */
    private class WebViewDownloadListener(private val webView: WebView) : DownloadListener {
        override fun onDownloadStart(url: String?, userAgent: String?, contentDisposition: String?, mimetype: String?, contentLength: Long) {
            // Returns without a dialog when the context or the URL is null; the URL is shown as
            // the dialog message.
            if (webView.context == null || url == null) return
            AlertDialog.Builder(webView.context)
                .setTitle("Download this file?")
                .setMessage(url)
                .setPositiveButton("download") { _, _ -> FileDownloader.requestDownload(webView.context, url) }
                .setNegativeButton("cancel", DismissClickListener)
                .show()
        }

        /**
         * One instance is shared by every listener, and the cancel button only closes the dialog.
         */
        private object DismissClickListener : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                dialog.dismiss()
            }
        }
    }

    /**
     * A single callback is shared by all evaluateJavascript calls made from loadUrl. It only logs
     * the returned value, which may be null.
     */
    private object JsEvaluationCallback : ValueCallback<String> {
        override fun onReceiveValue(value: String?) {
            logJsResult(value)
        }

        private fun logJsResult(result: String?) {
            LogUtils.debug("js_new", "evaluateJavascript onReceiveValue: $result")
        }
    }

    private fun isAtLeastKitKat(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
}
