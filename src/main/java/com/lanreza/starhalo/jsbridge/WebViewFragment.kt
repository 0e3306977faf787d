/*
 * Hosts a BridgeWebView page in a fragment with a toolbar, pull-to-refresh and an optional share
 * menu. newInstance puts the URL, share flag and referer into the arguments. onViewCreated wires
 * up the toolbar and refresh, then calls setupWebView so the clients and JsBridgePresenter
 * handlers exist before the first loadUrl. Page loads are logged through EventLogger; trackUrlLoad
 * sets loadStartTime and reportLoadFailure measures the wait from it. Lifecycle callbacks forward
 * resume, pause, visibility and teardown to the WebView and presenter. The file chooser pairs
 * onShowFileChooser with onActivityResult through request code 1000 and the stored fileCallback.
 */
package com.lanreza.starhalo.jsbridge

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import androidx.appcompat.widget.Toolbar
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.github.lzyzsd.jsbridge.BridgeWebView
import com.ixnobex.feature.base.publish.EventLogger
import com.ixnobex.feature.base.publish.ui.PageTrackFragment
import com.lanreza.starhalo.R
import com.lanreza.starhalo.helper.DeepLinkDispatcher
import com.lanreza.starhalo.helper.WebUrlHelper
import com.lanreza.starhalo.ui.widget.FlikerProgressBar

class WebViewFragment : PageTrackFragment() {

    /**
     * Set by onShowFileChooser and cleared once onActivityResult delivers a value, so it holds at
     * most one pending chooser request.
     */
    private var fileCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Stays null until setupWebView runs, which is why the lifecycle methods reach it through safe
     * calls.
     */
    private var bridgeHelper: JsBridgePresenter? = null
    /**
     * Wall-clock milliseconds of the latest trackUrlLoad call; reportLoadFailure subtracts it to
     * get wait_time.
     */
    private var loadStartTime: Long = 0

    companion object {
        @JvmStatic
        @JvmOverloads
        fun newInstance(url: String, referer: String?, needShare: Boolean = true): WebViewFragment {
            val bundle = Bundle()
            PageTrackFragment.setPrePageReferer(bundle, referer)
            bundle.putString("url", url)
            bundle.putBoolean("needShare", needShare)
            val fragment = WebViewFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_webview, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A missing flag or missing arguments read as false, which hides the share menu.
        val needShare = arguments?.getBoolean("needShare") == true;

        if (needShare){
            requireView().findViewById<Toolbar>(R.id.toolbar).run {
                inflateMenu(R.menu.user_share)
                setOnMenuItemClickListener {
                    // The menu shares the URL the WebView shows right now, not the initial
                    // argument. An empty or null URL, or a detached fragment, does nothing.
                    // Returning true marks the click as handled.
                    view?.findViewById<BridgeWebView>(R.id.webView)?.url?.let { url ->
                        if (url.isNotEmpty() && activity != null) {
                            ShareHelper(activity!!).shareUrl(view.findViewById<BridgeWebView>(R.id.webView).url)
                        }
                    }
                    true
                }
            }
        }

        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            activity?.finish()
        }
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).setColorSchemeResources(R.color.base_color_accent)
        // A refresh reloads the page and logs it as a new load using originalUrl. The spinner is
        // stopped later in onCustomProgressChanged.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).setOnRefreshListener {
            view?.findViewById<BridgeWebView>(R.id.webView)?.reload()
            trackUrlLoad(view?.findViewById<BridgeWebView>(R.id.webView)?.originalUrl)
        }

        // Clients and bridge handlers are installed before loadUrl so the first page already goes
        // through them.
        setupWebView()

        arguments?.getString("url")?.let {
            view?.findViewById<BridgeWebView>(R.id.webView)?.loadUrl(it)
            trackUrlLoad(it)
        }
    }

    private fun trackUrlLoad(url: String?) {
        if (url == null) {
            return
        }
        loadStartTime = System.currentTimeMillis()
        EventLogger.event("webview_url_load_start")
            .addParam("item_src", url)
            .addParam("referer", referer).send()
    }

    override fun onResume() {
        view?.findViewById<BridgeWebView>(R.id.webView)?.onResume()
        super.onResume()
    }

    override fun onPause() {
        view?.findViewById<BridgeWebView>(R.id.webView)?.onPause()
        super.onPause()
    }

    override fun onStart() {
        super.onStart()
        // The presenter only hears about visibility after setupWebView has created it.
        bridgeHelper?.run {
            view?.findViewById<BridgeWebView>(R.id.webView)?.let { notifyPageVisible(it) }
        }
    }

    override fun onStop() {
        super.onStop()
        bridgeHelper?.run {
            view?.findViewById<BridgeWebView>(R.id.webView)?.let { notifyPageHidden(it) }
        }
    }

    override fun onDestroyView() {
        // The presenter is released before the WebView is destroyed, while the view can still be
        // found.
        bridgeHelper?.release()
        view?.findViewById<BridgeWebView>(R.id.webView)?.destroy()
        super.onDestroyView()
    }

    private fun setupWebView() {
        view?.findViewById<BridgeWebView>(R.id.webView)?.let { webView ->
            // 使用通用配置
            WebViewHelper.configureBridgeWebView(webView)

            // 设置下载监听
            webView.setDownloadListener(view?.findViewById<BridgeWebView>(R.id.webView)?.let {
                WebViewHelper.createDownloadListener(it)
            })

            setupWebChromeClient()
            setupWebViewClient()

            // 初始化 JsBridge Presenter
            bridgeHelper = JsBridgePresenter().apply {
                view?.findViewById<BridgeWebView>(R.id.webView)?.let {
                    registerHandlers(this@WebViewFragment, it, referer)
                }
            }
        }
    }

    private fun setupWebViewClient() {
        view?.findViewById<BridgeWebView>(R.id.webView)?.webViewClient = object : com.github.lzyzsd.jsbridge.BridgeWebViewClient(view?.findViewById<BridgeWebView>(R.id.webView)) {
            // URL loading hook of the bridge client
            override fun onCustomShouldOverrideUrlLoading(urlWeb: String?): Boolean {
                if (urlWeb == null) {
                    return super.onCustomShouldOverrideUrlLoading(urlWeb)
                }

                // App deep links go to DeepLinkDispatcher and never load inside the page.
                if (urlWeb.startsWith("starhalo://")) {
                    DeepLinkDispatcher.dispatchUri(activity, urlWeb)
                    return true
                }

                // http/https正常加载
                if (urlWeb.startsWith("http://") || urlWeb.startsWith("https://")) {
                    trackUrlLoad(urlWeb)
                    return super.onCustomShouldOverrideUrlLoading(urlWeb)
                }

                // Any other scheme is handed to WebUrlHelper.openExternal instead of the WebView.
                WebUrlHelper.openExternal(activity, urlWeb)
                return true
            }

            // super is not called, so the dialog from WebViewHelper decides whether the handler
            // proceeds or cancels.
            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                WebViewHelper.showSslErrorDialog(activity, handler, error)
            }

            // Both error callbacks share this. wait_time is the current time minus loadStartTime,
            // so it counts from the latest trackUrlLoad call, not from when the failing URL
            // started.
            private fun reportLoadFailure(
                failType: String,
                failUrl: String?,
                errorCode: Int,
                errorDesc: String?
            ) {
                EventLogger.event("webview_url_load_fail")
                    .addParam("item_type", failType)
                    .addParam("item_src", failUrl)
                    .addParam("", view?.findViewById<BridgeWebView>(R.id.webView)?.originalUrl)
                    .addParam("wait_time", (System.currentTimeMillis() - loadStartTime).toString())
                    .addParam("referer", referer)
                    .addParam("reason", errorCode.toString())
                    .addParam("", errorDesc)
                    .send()
            }

            override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                reportLoadFailure("onReceivedError", failingUrl, errorCode, description)
            }

            override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
                super.onReceivedHttpError(view, request, errorResponse)

                // On API 21 and above it logs the request URL, status code and reason phrase,
                // using -1 when no response is given. Otherwise it logs the objects' toString
                // values under httpErrorCompat.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    reportLoadFailure(
                        "onReceivedHttpError",
                        request?.url.toString(),
                        errorResponse?.statusCode ?: -1,
                        errorResponse?.reasonPhrase
                    )
                } else {
                    reportLoadFailure(
                        "httpErrorCompat",
                        request.toString(),
                        -1,
                        errorResponse.toString()
                    )
                }
            }

        }
    }

    private fun setupWebChromeClient() {
        view?.findViewById<BridgeWebView>(R.id.webView)?.webChromeClient = object : com.github.lzyzsd.jsbridge.BridgeWebChromeClient(view?.findViewById<BridgeWebView>(R.id.webView)) {
            override fun onReceivedTitle(view: WebView?, title: String?) {
                requireView().findViewById<Toolbar>(R.id.toolbar).title = title
            }

            // Progress hook of the bridge chrome client; 90 counts as fully loaded
            override fun onCustomProgressChanged(view: WebView?, newProgress: Int) {
                // From 90 upward the bar is hidden and any refresh spinner stops.
                if (newProgress >= 90) {
                    requireView().findViewById<FlikerProgressBar>(R.id.progressBar).visibility = View.GONE
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
                } else {
                    requireView().findViewById<FlikerProgressBar>(R.id.progressBar).visibility = View.VISIBLE
                    // Progress from 0 to 89 is scaled so that 90 would fill the bar; for example,
                    // 45 becomes 50.
                    requireView().findViewById<FlikerProgressBar>(R.id.progressBar).setProgress((newProgress * 1.1111112f).toInt())
                }
            }

            // Returning true tells the WebView the request is taken and fileCallback will be
            // answered later in onActivityResult.
            override fun onShowFileChooser(webView: WebView, filePathCallback: ValueCallback<Array<Uri>>, fileChooserParams: WebChromeClient.FileChooserParams): Boolean {
                fileCallback = filePathCallback
                Intent(Intent.ACTION_GET_CONTENT).apply {
                    type = "*/*"
                    startActivityForResult(this, 1000)
                }
                return true
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only the request code used in onShowFileChooser is handled, and only while a callback is
        // pending.
        if (requestCode == 1000 && fileCallback != null) {
            if (data != null && resultCode == Activity.RESULT_OK && data.data != null) {
                fileCallback?.onReceiveValue(arrayOf(data.data!!))
            } else {
                // A cancelled pick or empty data still completes the WebView request, passing null
                // to report that nothing was chosen.
                fileCallback?.onReceiveValue(null)
            }
            // Clearing the field stops a later result from reaching a callback that was already
            // answered.
            fileCallback = null
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressedSupport(): Boolean {
        // Back first walks the WebView history and falls through to the fragment's default only
        // when there is no earlier page.
        return if (requireView().findViewById<BridgeWebView>(R.id.webView).canGoBack()) {
            requireView().findViewById<BridgeWebView>(R.id.webView).goBack()
            true
        } else {
            super.onBackPressedSupport()
        }
    }
}
