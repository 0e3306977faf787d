/*
 * Shows one article post in a bridged WebView by joining an HTML template with article data that
 * is fetched separately. onViewCreated reads the post from its arguments, sets up the toolbar and
 * the WebView, and then calls loadTemplate. loadTemplate asks ArticleTemplateCache for the
 * template and, in the same pass, submits a request for the article data. The two results can
 * arrive in either order, through the template callback and through onDataLoaded, and
 * sendArticleData pushes the data into the page only once both have arrived. The chrome client
 * also handles the page's file chooser, fullscreen video with its orientation and window flags,
 * and the refresh spinner, which serves only as a load indicator.
 */
package com.lanreza.starhalo.ui.article

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.appcompat.widget.Toolbar
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.github.lzyzsd.jsbridge.BridgeWebView
import com.github.lzyzsd.jsbridge.BridgeWebChromeClient
import com.github.lzyzsd.jsbridge.BridgeWebViewClient
import com.ixnobex.feature.base.publish.ui.PageTrackFragment
import com.lanreza.starhalo.R
import com.lanreza.starhalo.entity.PostEntity
import com.lanreza.starhalo.helper.ContentMoreMenu
import com.lanreza.starhalo.helper.DeepLinkDispatcher
import com.lanreza.starhalo.helper.WebUrlHelper
import com.lanreza.starhalo.ui.home.ContentActionPresenter
import com.lanreza.starhalo.ui.home.StatKeyProvider
import com.lanreza.starhalo.ui.widget.PageErrorView
import com.lanreza.starhalo.jsbridge.JsBridgePresenter
import com.lanreza.starhalo.jsbridge.WebViewHelper
import com.lanreza.starhalo.web.cache.WebResourceCacheInterceptor

/**
 * detail-web, used for article
 *
 * 支持js方法，用于和js通信
 * */
class ArticleFragment : PageTrackFragment(), ArticleContract.ArticleView {

    /**
     * Created in initWebView. The start and stop callbacks tell it when the page is shown or
     * hidden, and onDestroyView releases it before the WebView is destroyed.
     */
    private var bridgeHelper: JsBridgePresenter? = null
    /**
     * Read from the "postEntity" argument that newInstance writes. If it is null, loadTemplate and
     * the menu have nothing to do.
     */
    private var postEntity: PostEntity? = null

    /**
     * True once a non-empty template has been loaded into the WebView. Together with articleData
     * it decides whether sendArticleData sends anything.
     */
    private var dataLoaded: Boolean = false
    /**
     * Holds the article text from onDataLoaded. It is reset together with dataLoaded on every
     * loadTemplate, so a retry never pushes data into a page before its template is in.
     */
    private var articleData: String? = null

    /**
     * Holds the pending answer for a page's file input between onShowFileChooser and
     * onActivityResult, and is cleared once answered.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_article, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This must run before the toolbar listener and loadTemplate, because both read
        // postEntity.
        postEntity = arguments?.getParcelable<PostEntity>("postEntity")

        val toolbar = requireView().findViewById<Toolbar>(R.id.toolbar)
        toolbar.inflateMenu(R.menu.article_more)
        // Returns true for every item, so the click is always consumed. The menu opens only when
        // both the post and the activity are present.
        toolbar.setOnMenuItemClickListener {
            val entity = postEntity
            val weakActivity = activity
            if (entity != null && weakActivity != null) {
                val menu = ContentMoreMenu(
                        weakActivity,
                        entity,
                        ContentActionPresenter(weakActivity, "detail"),
                        object : StatKeyProvider {
                            override fun getStatKey(): String {
                                return ""
                            }

                            override fun getStatSubKey(): String {
                                return ""
                            }

                            override fun getReferer(): String {
                                // Forwards this page's referer, so actions taken from the menu are
                                // attributed to it.
                                return this@ArticleFragment.referer
                            }

                        })
                menu.show()
            }
            true
        }
        toolbar.setNavigationOnClickListener {
            activity?.finish()
        }

        // Both clients and the bridge handlers are in place before loadTemplate puts any page into
        // the WebView.
        initWebView()

        val swipeRefreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        swipeRefreshLayout.setColorSchemeResources(R.color.base_color_accent)
        // Pull-to-refresh is turned off for the user. The layout only acts as a spinner:
        // loadTemplate turns it on, and the progress callback or the template callback turns it
        // off.
        swipeRefreshLayout.isEnabled = false

        loadTemplate()
    }

    override fun onResume() {
        val webView = requireView().findViewById<BridgeWebView>(R.id.webView)
        // Forwarding resume and pause lets the WebView pause and resume its own work along with
        // the fragment.
        webView.onResume()
        super.onResume()
    }

    override fun onPause() {
        val webView = requireView().findViewById<BridgeWebView>(R.id.webView)
        webView.onPause()
        super.onPause()
    }

    override fun onStart() {
        super.onStart()
        val webView = requireView().findViewById<BridgeWebView>(R.id.webView)
        // Visibility for the script side follows start and stop, not resume and pause.
        bridgeHelper?.notifyPageVisible(webView)
    }

    override fun onStop() {
        super.onStop()
        val webView = requireView().findViewById<BridgeWebView>(R.id.webView)
        bridgeHelper?.notifyPageHidden(webView)
    }

    override fun onDestroyView() {
        val webView = requireView().findViewById<BridgeWebView>(R.id.webView)
        // The bridge is released while the WebView still exists, and only then is the WebView
        // destroyed along with the view.
        bridgeHelper?.release()
        webView.destroy()
        super.onDestroyView()
    }

    private fun initWebView() {
        val webView = requireView().findViewById<BridgeWebView>(R.id.webView)
        // Both clients set below are the bridge library's subclasses, built around this same
        // WebView, so bridge traffic still passes through them alongside the overrides.
        WebViewHelper.configureBridgeWebView(webView)
        webView.setDownloadListener(WebViewHelper.createDownloadListener(webView))
        initWebChromeClient()
        initWebViewClient()

        bridgeHelper = JsBridgePresenter()
        bridgeHelper?.registerHandlers(this, webView, referer)
    }

    private fun initWebViewClient() {
        val webView = requireView().findViewById<BridgeWebView>(R.id.webView)
        webView.webViewClient = object : BridgeWebViewClient(webView) {
            override fun onCustomShouldOverrideUrlLoading(uri: String?): Boolean {
                if (uri == null) {
                    // A null URL gets the bridge client's default handling.
                    return super.onCustomShouldOverrideUrlLoading(uri)
                }

                when {
                    uri.startsWith("starhalo://") -> DeepLinkDispatcher.dispatchUri(activity, uri)
                    uri.startsWith("http://") || uri.startsWith("https://") -> WebUrlHelper.openInAppPage(activity, uri, referer)
                    else -> WebUrlHelper.openExternal(activity, uri)
                }

                return true
            }

            override fun onReceivedSslError(webView: WebView?, sslErrorHandler: SslErrorHandler?, sslError: SslError?) {
                // The SSL handler and error go to the dialog helper instead of to the superclass's
                // handling.
                WebViewHelper.showSslErrorDialog(activity, sslErrorHandler, sslError)
            }

            override fun shouldInterceptRequest(webView: WebView?, request: WebResourceRequest?): WebResourceResponse? {
                // Null requests and devices below Lollipop keep the default loading. Otherwise a
                // new interceptor answers each request, and a null response from it lets the
                // WebView fetch the resource itself.
                return if (request == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    super.shouldInterceptRequest(webView, request)
                } else {
                    WebResourceCacheInterceptor().shouldInterceptRequest(request)
                }
            }
        }
    }

    private fun initWebChromeClient() {
        val webView = requireView().findViewById<BridgeWebView>(R.id.webView)
        webView.webChromeClient = object : BridgeWebChromeClient(webView) {
            override fun onReceivedTitle(view: WebView?, title: String?) {
            }

            // hide the refresh indicator once the page has almost finished loading
            override fun onCustomProgressChanged(view: WebView?, newProgress: Int) {
                // For example, progress 98 leaves the spinner running, while 99 or 100 stops it.
                if (newProgress >= 99) {
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
                }
            }

            override fun onShowFileChooser(webView: WebView,
                                           filePathCallback: ValueCallback<Array<Uri>>,
                                           fileChooserParams: WebChromeClient.FileChooserParams): Boolean {
                // Returning true commits to answering through this callback. onActivityResult
                // later gives it either the picked URI or null.
                this@ArticleFragment.filePathCallback = filePathCallback
                // Any MIME type is allowed; the accept types in fileChooserParams are not applied.
                val intent = Intent(Intent.ACTION_GET_CONTENT).setType("*/*")
                // 1001 is the request code that onActivityResult matches on.
                startActivityForResult(intent, 1001)
                return true
            }

            override fun onShowCustomView(view: View?, callback: WebChromeClient.CustomViewCallback?) {
                // Shows the page's fullscreen view in flVideoContainer and flips the orientation;
                // from portrait this requests landscape.
                super.onShowCustomView(view, callback)
                switchOrientation()
                val container = requireView().findViewById<FrameLayout>(R.id.flVideoContainer)
                container.visibility = View.VISIBLE
                container.addView(view)
            }

            override fun onHideCustomView() {
                super.onHideCustomView()
                // Flips the orientation back and empties the container, so the fullscreen view is
                // dropped.
                switchOrientation()
                val container = requireView().findViewById<FrameLayout>(R.id.flVideoContainer)
                container.visibility = View.GONE
                container.removeAllViews()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results with another request code, or with no chooser pending, go straight to the
        // superclass.
        if (requestCode == 1001 && filePathCallback != null) {
            if (data != null && resultCode == Activity.RESULT_OK &&
                    data.data != null) {
                // A successful result carrying a URI is delivered; anything else answers null.
                filePathCallback?.onReceiveValue(arrayOf(data.data!!))
            } else {
                // A cancelled pick still answers with null, so the page's file input is not left
                // waiting.
                filePathCallback?.onReceiveValue(null)
            }
            // Cleared so that a later result cannot answer the same callback a second time.
            filePathCallback = null
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDataLoaded(data: String) {
        // The data may arrive before or after the template. It is stored here and sent now only if
        // the template is already loaded; otherwise the template callback sends it later.
        articleData = data
        sendArticleData()
    }

    override fun onLoadFailed(err: String?) {
        // A failed data request shows the error view with the message, if one is given.
        displayError(err)
    }

    private fun switchOrientation() {
        // Toggles from the current orientation: portrait requests landscape, and landscape or any
        // other value requests portrait.
        val orientation = resources.configuration.orientation
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        } else {
            activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // With no activity window there are no flags to change.
        val weakWindow = activity?.window ?: return
        // Landscape sets full screen and portrait forces it off. Other orientations leave the
        // flags as they are.
        when (newConfig.orientation) {
            Configuration.ORIENTATION_PORTRAIT -> {
                weakWindow.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                weakWindow.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
            }
            Configuration.ORIENTATION_LANDSCAPE -> {
                weakWindow.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
                weakWindow.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            }
        }
    }

    private fun loadTemplate() {
        // Each guard returns quietly. No post, no attachments, an empty list, or a first
        // attachment whose ctype is not "article" all leave the page blank, with no spinner and no
        // error.
        val entity = postEntity ?: return
        val attachments = entity.attachments ?: return
        val articleEntity = attachments.getOrNull(0) ?: return

        if (articleEntity.ctype != "article") return

        val url = articleEntity.template
        // Both values are reset so that data from an earlier load is not pushed into the new
        // template.
        dataLoaded = false
        articleData = null
        val webView = requireView().findViewById<BridgeWebView>(R.id.webView)
        // Drops messages the bridge queued for a page that has not yet started, so they are not
        // delivered into the template about to load.
        val pendingMessage = webView.startupMessage
        if (pendingMessage != null && pendingMessage.isNotEmpty()) {
            pendingMessage.clear()
        }

        // Set on every load, including cache hits, before a cached template answers at once;
        // cleared once progress reaches 99, or when no template comes.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
        // The callback can arrive after the view is gone, which is why isDestroyed2 is checked
        // before any view is touched.
        ArticleTemplateCache.loadTemplate(url) { data, mimeType, encoding ->
            if (isDestroyed2()) return@loadTemplate

            if (!data.isNullOrEmpty()) {
                dataLoaded = true
                // A null base URL loads the template as local data; the MIME type and encoding
                // come from the cache.
                requireView().findViewById<BridgeWebView>(R.id.webView).loadDataWithBaseURL(null, data, mimeType, encoding, null)
                val pageUrl = articleEntity.url

                if (!pageUrl.isNullOrEmpty()) {
                    // The post's page URL goes to the template's setArticleHtmlUrl handler only
                    // when the attachment has one.
                    requireView().findViewById<BridgeWebView>(R.id.webView).callHandler("setArticleHtmlUrl", pageUrl, null)
                }
                // Sends data that arrived before the template. If the data has not arrived yet,
                // onDataLoaded sends it later.
                sendArticleData()
            } else {
                // A null or empty template ends the load and shows the error view with its default
                // text, since no message is passed.
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
                ArticleFragment@ displayError(null)
            }
        }

        // get article data
        if (articleData == null) {
            // The requester receives this fragment, which implements the ArticleView callbacks
            // onDataLoaded and onLoadFailed.
            val requester = ItemActionRequester(entity.itemId, this)
            requester.submit()
        }
    }

    private fun displayError(err: String?) {
        // Does nothing once the fragment is destroyed, or when there is no activity to build the
        // view with.
        if (isDestroyed2()) return

        val ctx = activity ?: return
        val errorView = PageErrorView(ctx)
        // Retry runs loadTemplate again, which fetches both the template and the data anew, then
        // removes every error view and hides the container.
        errorView.bindClickListener(View.OnClickListener {
            loadTemplate()
            val errorContainer = requireView().findViewById<FrameLayout>(R.id.flErrorContainer)
            errorContainer.removeAllViews()
            errorContainer.visibility = View.GONE
        })

        if (err != null) {
            errorView.setText(err)
        }

        val errorContainer = requireView().findViewById<FrameLayout>(R.id.flErrorContainer)
        // Each failure adds another error view; only a retry click empties the container.
        errorContainer.addView(errorView.view)
        errorContainer.visibility = View.VISIBLE
    }

    private fun sendArticleData() {
        val data = articleData

        // Example: if the data arrives first, articleData is set but dataLoaded is still false, so
        // nothing is sent until the template callback calls this method again.
        if (dataLoaded && data != null) {
            val webView = requireView().findViewById<BridgeWebView>(R.id.webView)
            // The data goes to the page's setArticleData handler without waiting for a reply.
            webView.callHandler("setArticleData", data, null)
        }
    }

    companion object {

        /**
         * The referer goes into the arguments through setPrePageReferer, and the post goes in
         * under "postEntity", where onViewCreated reads it back. A null post gives a fragment that
         * shows nothing.
         */
        fun newInstance(post: PostEntity?, prePageReferer: String?): ArticleFragment {
            val content = ArticleFragment()
            val args = Bundle()
            setPrePageReferer(args, prePageReferer)
            args.putParcelable("postEntity", post)
            content.arguments = args
            return content
        }
    }
}
