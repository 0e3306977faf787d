/*
 * Hosts a web page in a WebView and exposes two JavaScript objects through JsBridge, under the
 * names "vbrowser" and "vdm_public", so the page can start login, read user and client data and
 * open new tabs. Options stored in the arguments by the factory methods decide whether the
 * toolbar, share menu, full-screen buttons and pull-to-refresh appear. onViewCreated configures
 * the WebView and bridge before it loads the URL. Login callbacks and the "UpdateGameCenterEvent"
 * bus event then run the page's refreshUserInfo function, and the destroyed flag stops that once
 * the view is gone. Load starts and failures are logged as events that carry the elapsed time.
 */
package com.lanreza.starhalo.jsbridge

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer

import com.ixnobex.feature.base.host.UserService
import com.ixnobex.feature.base.host.entity.UserBasicInfo
import com.ixnobex.feature.base.publish.EventLogger
import com.ixnobex.feature.base.publish.ServiceLocator
import com.ixnobex.feature.base.publish.ui.PageTrackFragment
import com.ixnobex.library.base.eventbus.LiveEventBus
import com.ixnobex.login.api.LoginApi
import com.lanreza.starhalo.R
import com.lanreza.starhalo.event.SyncEvent
import com.lanreza.starhalo.helper.WebUrlHelper
import com.lanreza.starhalo.ui.home.FeedReporter
import com.lanreza.starhalo.ui.home.widget.CustomSwipeRefreshLayout
import com.lanreza.starhalo.ui.widget.FlikerProgressBar
import com.lanreza.starhalo.utils.LogUtils

import org.json.JSONObject

class GameWebViewFragment : PageTrackFragment(), View.OnClickListener {

    companion object {
        @JvmStatic
        fun newInstance(url: String, referer: String?) = newInstanceWithShare(url, referer, true)

        fun newInstanceWithShare(url: String, referer: String?, share: Boolean) =
            newInstanceWithOptions(url, referer, share, true, false)

        /**
         * The options go into the arguments bundle, so they survive fragment recreation. Their
         * keys must match the ones read back in onViewCreated.
         */
        @JvmStatic
        fun newInstanceWithOptions(
            url: String,
            referer: String?,
            share: Boolean,
            title: Boolean,
            isFull: Boolean
        ): GameWebViewFragment {
            val fragment = GameWebViewFragment()
            val bundle = Bundle().apply {
                PageTrackFragment.setPrePageReferer(this, referer)
                putString("url", url)
                putBoolean("needShare", share)
                putBoolean("needTitle", title)
                putBoolean("isFull", isFull)
            }
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Created in initWebView. Every WebView and chrome client callback below that reinjects the
     * interfaces goes through this instance.
     */
    private var jsBridge: JsBridge? = null
    /**
     * Holds the page's pending file-chooser callback until onActivityResult answers it. It is then
     * cleared, so each request gets exactly one answer.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Set by trackLoadStart. Failure events report the milliseconds elapsed since this value as
     * wait_time.
     */
    private var loadStartTime: Long = 0
    /**
     * The page URL from the arguments. It is the link that gets shared, and it decides the scheme
     * that openNewTab adds.
     */
    private var url: String? = null
    /**
     * Kept so onDestroyView can remove the exact callback that was registered.
     */
    private var loginListener: LoginApi.LoginCallback? = null
    /**
     * Starts true, so refreshUserInfoScript does nothing until onViewCreated has run.
     */
    private var destroyed: Boolean = true

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_game_webview, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        destroyed = false
        val needShare = arguments?.getBoolean("needShare", false)
        val needTitle = arguments?.getBoolean("needTitle", false)
        val isFull = arguments?.getBoolean("isFull", false)

        url = arguments?.getString("url")
        // The option values are null when there are no arguments. A null needTitle fails this
        // check, so it behaves like true and keeps the toolbar. The share menu is added only when
        // the toolbar stays visible.
        if (needTitle == false) {
            requireView().findViewById<Toolbar>(R.id.toolbar).visibility = View.GONE
        } else if (needShare == true) {
            requireView().findViewById<Toolbar>(R.id.toolbar).inflateMenu(R.menu.game_share)
            requireView().findViewById<Toolbar>(R.id.toolbar).setOnMenuItemClickListener { item ->
                val shareUrl = url
                val activity = activity
                if (!shareUrl.isNullOrEmpty() && activity != null) {
                    ShareHelper(activity).shareUrl(shareUrl)
                }
                true
            }
        }

        // The navigation icon finishes the whole activity instead of stepping back through the
        // WebView history.
        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            activity?.finish()
        }

        // Full-screen mode shows the close and more buttons and turns off pull-to-refresh.
        // Otherwise a pull reloads the page and logs a new load start using the WebView's original
        // URL.
        if (isFull == true) {
            requireView().findViewById<LinearLayout>(R.id.llFullBtn).visibility = View.VISIBLE
            requireView().findViewById<CustomSwipeRefreshLayout>(R.id.swipeRefresh).isEnabled = false
            requireView().findViewById<ImageView>(R.id.ivGameClose).setOnClickListener(this)
            requireView().findViewById<ImageView>(R.id.ivGameMore).setOnClickListener(this)
        } else {
            requireView().findViewById<LinearLayout>(R.id.llFullBtn).visibility = View.GONE
            requireView().findViewById<CustomSwipeRefreshLayout>(R.id.swipeRefresh).isEnabled = true
            requireView().findViewById<CustomSwipeRefreshLayout>(R.id.swipeRefresh)
                .setColorSchemeResources(R.color.base_color_accent)
            requireView().findViewById<CustomSwipeRefreshLayout>(R.id.swipeRefresh).setOnRefreshListener {
                requireView().findViewById<WebView>(R.id.webView).reload()
                trackLoadStart(requireView().findViewById<WebView>(R.id.webView).originalUrl)
                FeedReporter().reportVidgameRefresh()
            }
        }

        // The WebView must be configured and the bridge attached before loadUrl, so that the first
        // page already has its clients and interfaces.
        initWebView()
        url?.let {
            requireView().findViewById<WebView>(R.id.webView).loadUrl(it)
            trackLoadStart(it)
        }
        LoginListenerRehister()
    }

    private fun LoginListenerRehister() {
        val callback = object : LoginApi.LoginCallback {
            override fun onLoginSuccess(userInfo: UserBasicInfo) {
                refreshUserInfoScript()
            }

            override fun onLogout() {
                refreshUserInfoScript()
            }

            // Profile updates alone do not rerun the page's refresh script.
            override fun onUserInfoUpdated(userInfo: UserBasicInfo) {
            }
        }
        loginListener = callback
        // The callback added here is removed in onDestroyView. The bus observer below is bound to
        // viewLifecycleOwner, so it stops together with the view.
        ServiceLocator.get(LoginApi::class.java).addLoginListener(callback)
        LiveEventBus.get()
            .with(
                "UpdateGameCenterEvent", SyncEvent::class.java
            )
            .observe(viewLifecycleOwner, object : Observer<SyncEvent> {
                override fun onChanged(t: SyncEvent?) {
                    onSyncEvent(t)
                }

                fun onSyncEvent(event: SyncEvent?) {
                    refreshUserInfoScript()
                }
            })
    }

    /**
     * A null URL logs nothing and leaves loadStartTime at its previous value.
     */
    private fun trackLoadStart(url: String?) {
        if (url == null) {
            return
        }
        loadStartTime = System.currentTimeMillis()
        EventLogger.event("webview_url_load_start").addParam("item_src", url)
            .addParam("referer", referer).send()
    }

    override fun onResume() {
        // The WebView is paused and resumed together with the fragment.
        requireView().findViewById<WebView>(R.id.webView).onResume()
        super.onResume()
    }

    override fun onPause() {
        requireView().findViewById<WebView>(R.id.webView).onPause()
        super.onPause()
    }

    override fun onDestroyView() {
        destroyed = true
        requireView().findViewById<WebView>(R.id.webView).destroy()
        loginListener?.let { ServiceLocator.get(LoginApi::class.java).removeLoginListener(it) }
        // Posting a SyncEvent makes every other observing instance of this fragment rerun its
        // page's refresh script. destroyed is set first, so this instance skips its own refresh.
        LiveEventBus.get().with("UpdateGameCenterEvent").setValue(SyncEvent())
        super.onDestroyView()
    }

    private fun initWebView() {

        WebViewHelper.configureWebView(requireView().findViewById<WebView>(R.id.webView))
        requireView().findViewById<WebView>(R.id.webView).setDownloadListener(
            WebViewHelper.createDownloadListener(requireView().findViewById<WebView>(R.id.webView))
        )

        // The bridge is attached before the clients are set, because those clients call
        // injectInterfaces from their callbacks.
        jsBridge = JsBridge()
        jsBridge?.attachWebView(requireView().findViewById<WebView>(R.id.webView))
        setupWebChromeClient()
        setupWebViewClient()

        // These names are the JavaScript object names under which the page reaches the two
        // interface classes.
        jsBridge?.addInterface(UserJsInterface(), "vbrowser")
        jsBridge?.addInterface(GameJsInterface(), "vdm_public")

    }

    private fun setupWebViewClient() {
        requireView().findViewById<WebView>(R.id.webView).webViewClient = object : WebViewClient() {
            override fun onReceivedSslError(
                view: WebView,
                handler: SslErrorHandler,
                error: SslError
            ) {
                WebViewHelper.showSslErrorDialog(activity, handler, error)
            }

            // Logs one failure event. item_src is the failing resource, item_fmt is the WebView's
            // original page URL, reason is the numeric code and ext0 is the text description.
            private fun reportLoadFailure(type: String, url: String?, code: Int, description: String?) {
                EventLogger.event("webview_url_load_fail")
                    .addParam("item_type", type)
                    .addParam("item_src", url)
                    .addParam("item_fmt", requireView().findViewById<WebView>(R.id.webView).originalUrl)
                    .addParam("wait_time", (System.currentTimeMillis() - loadStartTime).toString())
                    .addParam("referer", referer)
                    .addParam("reason", code.toString())
                    .addParam("ext0", description)
                    .send()
            }

            override fun onReceivedError(
                view: WebView?,
                errorCode: Int,
                description: String?,
                failingUrl: String?
            ) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                reportLoadFailure("onReceivedError", failingUrl, errorCode, description)
            }

            override fun onReceivedHttpError(
                view: WebView?,
                request: WebResourceRequest?,
                errorResponse: WebResourceResponse?
            ) {
                super.onReceivedHttpError(view, request, errorResponse)
                // From Lollipop on, the request URL and the HTTP status are read directly, and a
                // missing response reports -1. Below Lollipop, the objects' string forms are
                // logged instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    reportLoadFailure(
                        "onReceivedHttpError", request?.url.toString(),
                        errorResponse?.statusCode ?: -1, errorResponse?.reasonPhrase
                    )
                } else {
                    reportLoadFailure(
                        "httpErrorCompat", request.toString(), -1, errorResponse.toString()
                    )
                }
            }

            // Interfaces are injected at page start, at page finish and when the title arrives, so
            // the page can find them at several points while it loads.
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                jsBridge?.injectInterfaces(view)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                jsBridge?.injectInterfaces(view)
            }
        }
    }

    private fun setupWebChromeClient() {
        requireView().findViewById<WebView>(R.id.webView).webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView?, title: String?) {
                requireView().findViewById<Toolbar>(R.id.toolbar).title = title
                jsBridge?.injectInterfaces(view)
            }

            override fun onProgressChanged(view: WebView, newProgress: Int) {
                // At 90 percent or more, the bar is hidden and the refresh spinner stops. Below
                // that, progress is scaled by about 10/9, so 45 shows as 50 and 90 would reach
                // 100.
                if (newProgress >= 90) {
                    requireView().findViewById<FlikerProgressBar>(R.id.progressBar).visibility = View.GONE
                    requireView().findViewById<CustomSwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
                } else {
                    requireView().findViewById<FlikerProgressBar>(R.id.progressBar).visibility = View.VISIBLE
                    requireView().findViewById<FlikerProgressBar>(R.id.progressBar).setProgress((newProgress * 1.1111112f).toInt())
                }
            }

            // Returning true tells the WebView that this fragment will answer the callback. Any
            // MIME type may be picked, and request code 1000 links the result back to
            // onActivityResult.
            override fun onShowFileChooser(webView: WebView, filePathCb: ValueCallback<Array<Uri>>, fileChooserParams: FileChooserParams): Boolean {
                filePathCallback = filePathCb
                val intent = Intent(Intent.ACTION_GET_CONTENT)
                intent.type = "*/*"
                startActivityForResult(intent, 1000)
                return true
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a pending chooser request is answered. Cancelling or returning no data passes null,
        // which lets the page's file input finish without a file.
        if (requestCode == 1000 && filePathCallback != null) {
            if (data != null && resultCode == Activity.RESULT_OK && data.data != null) {
                filePathCallback?.let { onReceiveValue ->
                    val uri = data.data
                    onReceiveValue.onReceiveValue(arrayOf(uri!!))
                }
            } else {
                filePathCallback?.onReceiveValue(null)
            }
            filePathCallback = null
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Back first steps through the WebView history. The default handling runs only when there is
     * no page to go back to.
     */
    override fun onBackPressedSupport(): Boolean {
        if (requireView().findViewById<WebView>(R.id.webView).canGoBack()) {
            requireView().findViewById<WebView>(R.id.webView).goBack()
            return true
        }
        return super.onBackPressedSupport()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivGameClose -> {
                activity?.finish()
            }
            R.id.ivGameMore -> {
                val shareUrl = url
                val activity = activity
                if (!shareUrl.isNullOrEmpty() && activity != null) {
                    ShareHelper(activity).shareUrl(shareUrl)
                }
            }
        }
    }

    inner class UserJsInterface {
        @JavascriptInterface
        fun startLogin() {
            val userService = ServiceLocator.get(UserService::class.java)
            if (!userService.isLoggedIn()) {
                userService.init(context,"VidGame")
            } else {
                refreshUserInfoScript()
            }
        }

        @JavascriptInterface
        fun getUserInfo(): String? {
            if (ServiceLocator.get(UserService::class.java).isLoggedIn()) {
                val userBasicInfo =
                    ServiceLocator.get(UserService::class.java).userBasicInfo
                if (userBasicInfo != null) {
                    return ("{\"id\":" + JSONObject.quote(userBasicInfo.uid.toString()) + ",\"nickName\":"
                            + JSONObject.quote(userBasicInfo.nickName.toString()) + ",\"avatarUrl\":"
                            + JSONObject.quote(userBasicInfo.avatarUrl.toString()) + ",\"sex\":"
                            + userBasicInfo.sexual + "}")
                }
                return ""
            } else {
                return ""
            }
        }

        @JavascriptInterface
        fun getClientData(key: String?): String? {
            return CommonParams.getParam(key)
        }
    }

    inner class GameJsInterface {
        @JavascriptInterface
        fun loginByPhone() {
            LogUtils.debug("GameWebViewFragment", "JavascriptInterface loginByPhone")
            val userService = ServiceLocator.get(UserService::class.java)
            if (!userService.isLoggedIn()) {
                userService.init(context,"VidGame")
            } else {
                refreshUserInfoScript()
            }
        }

        @JavascriptInterface
        fun checkLogin(): Int {
            LogUtils.debug("GameWebViewFragment", "JavascriptInterface checkLogin")
            // Logged-in state is returned as 2 and logged-out state as 0.
            return if (ServiceLocator.get(UserService::class.java).isLoggedIn()) 2 else 0
        }

        @JavascriptInterface
        fun openNewTab(url: String) {
            var url = url
            LogUtils.debug("GameWebViewFragment", "openNewTab $url")
            if (context != null && !TextUtils.isEmpty(url)) {
                // Complete scheme-relative or scheme-less URLs with the scheme of the current page
                if (url.startsWith("//")) {
                    val currentUrl = this@GameWebViewFragment.url
                    url =
                        if (currentUrl.isNullOrEmpty() || !currentUrl.startsWith("https")) "http:$url" else "https:$url"
                } else if (!url.startsWith("http")) {
                    val currentUrl = this@GameWebViewFragment.url
                    url =
                        if (currentUrl.isNullOrEmpty() || !currentUrl.startsWith("https")) "http://$url" else "https://$url"
                }
                WebUrlHelper.openWebPage(
                    context,
                    url,
                    referer
                )
            }
        }
    }

    /**
     * Calls the page's refreshUserInfo function only if the page defines it. Nothing runs once the
     * view is destroyed or missing, and exceptions from loading the script are ignored.
     */
    private fun refreshUserInfoScript() {
        if (destroyed) {
            return
        }
        if (view?.findViewById<WebView>(R.id.webView) != null) {
            try {
                WebViewHelper.loadUrl(requireView().findViewById<WebView>(R.id.webView), "javascript:if(typeof(refreshUserInfo) != 'undefined'){refreshUserInfo();}")
            } catch (e: Exception) {

            }
        }
    }
}
