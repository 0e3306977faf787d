/*
 * Exposes native features to JavaScript running in a BridgeWebView. registerHandlers binds named
 * handlers for login state, logout, user info, sharing, saving and viewing images, page control
 * and app info, and every handler first checks the current page URL with isUrlAllowed. Most
 * handlers answer through the CallBackFunction with a string and log an event that carries the
 * referer. Messages also go from native code to the page through callHandler: login success, and
 * page visibility from notifyPageVisible and notifyPageHidden. The single login listener kept in
 * loginCallback is added on the first toUserLogin call and is removed by release.
 */
package com.lanreza.starhalo.jsbridge

import android.net.Uri
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.github.lzyzsd.jsbridge.BridgeHandler
import com.github.lzyzsd.jsbridge.BridgeWebView
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.google.gson.reflect.TypeToken
import com.ixnobex.feature.base.host.FragmentNavigator
import com.ixnobex.feature.base.host.UserService
import com.ixnobex.feature.base.host.entity.UserBasicInfo
import com.ixnobex.feature.base.publish.EventLogger
import com.ixnobex.feature.base.publish.ServiceLocator
import com.ixnobex.feature.network.manager.RequestParams
import com.ixnobex.feature.picture.publish.ImagePublishView
import com.ixnobex.feature.remoteconfig.api.RemoteConfig
import com.ixnobex.library.base.entity.Image
import com.ixnobex.library.base.util.GsonUtils
import com.ixnobex.library.base.util.ToastUtils
import com.ixnobex.login.api.LoginApi
import com.kk.taurus.playerbase.log.PLog
import com.lanreza.starhalo.R
import com.lanreza.starhalo.common.CommonFlags
import com.lanreza.starhalo.entity.JsImageDisplayData
import com.lanreza.starhalo.helper.LoginHelper
import com.lanreza.starhalo.ui.base.BaseActivity
import org.json.JSONObject
import java.util.Locale

class JsBridgePresenter {
    private val tag = "JsBridgePresenter"
    /**
     * Holds at most one listener. The first toUserLogin call sets it and only release clears it,
     * so repeated login requests reuse it instead of stacking listeners.
     */
    private var loginCallback: LoginApi.LoginCallback? = null

    /**
     * Call this for a web view before its page uses the bridge. fragment supplies the activity for
     * login, sharing and navigation, and referer is attached to the logged events. When the page
     * URL fails isUrlAllowed, a handler returns without calling back, so the page's callback never
     * gets an answer.
     */
    fun registerHandlers(fragment: Fragment, webView: BridgeWebView, referer: String) {
        webView.registerHandler("isUserLogin") { data, function ->
            if (isUrlAllowed(webView.getUrl())) {
                PLog.d(tag, "isUserLogin call from js, data = $data")
                // Answers "true" or "false" from the user service's login flag.
                function.onCallBack(ServiceLocator.get(UserService::class.java).isLoggedIn.toString())
                EventLogger.event("").put("item_type", "isUserLogin")
                    .put("referer", referer).put("item_status", "true")
                    .report()
            }
        }
        webView.registerHandler("toUserLogin") { data, function ->
            if (isUrlAllowed(webView.getUrl())) {
                PLog.d(tag, "toUserLogin call from js, data = $data")
                // Starts the login flow from the host activity. The answer below does not wait for
                // it, so the page learns the outcome only through loginSuccessNotify.
                LoginHelper(referer, true).login(fragment.activity)
                // This null check keeps one listener registered even when the page asks to log in
                // several times.
                if (null == loginCallback) {
                    loginCallback = object : LoginApi.LoginCallback {
                        override fun onLoginSuccess(userInfo: UserBasicInfo) {
                            notifyLoginSuccess(webView, referer)
                        }

                        override fun onLogout() {
                        }

                        override fun onUserInfoUpdated(userInfo: UserBasicInfo) {}
                    }
                    ServiceLocator.get(LoginApi::class.java).addLoginListener(loginCallback!!)
                }

                // "true" here only means the login flow was started, not that login succeeded.
                function.onCallBack("true")
                EventLogger.event("").put("item_type", "toUserLogin")
                    .put("referer", referer).put("item_status", "true")
                    .report()
            }
        }
        webView.registerHandler("userLogout") { data, function ->
            if (isUrlAllowed(webView.getUrl())) {
                PLog.d(tag, "userLogout call from js, data = $data")
                // Logs out through the login service and answers "true" without waiting for any
                // result.
                ServiceLocator.get(LoginApi::class.java).logout()
                function.onCallBack("true")
                EventLogger.event("").put("item_type", "userLogout")
                    .put("referer", referer)
                    .put("item_status", "true").report()
            }
        }
        webView.registerHandler("getUserToken") { data, function ->
            if (isUrlAllowed(webView.getUrl())) {
                PLog.d(tag, "getUserToken call from js, data = $data")
                // Answers with the uid from the login service.
                function.onCallBack(ServiceLocator.get(LoginApi::class.java).getUid())
                EventLogger.event("").put("item_type", "getUserToken")
                    .put("referer", referer).put("item_status", "true")
                    .report()
            }
        }
        webView.registerHandler("isUserLogin") { data, function ->
            if (isUrlAllowed(webView.getUrl())) {
                PLog.d(tag, "isUserLogin call from js, data = $data")
                function.onCallBack(ServiceLocator.get(UserService::class.java).isLoggedIn.toString())
                EventLogger.event("").put("item_type", "isUserLogin")
                    .put("referer", referer).put("item_status", "true")
                    .report()
            }
        }
        webView.registerHandler("getUserInfo") { data, function ->
            if (isUrlAllowed(webView.getUrl())) {
                PLog.d(tag, "getUserInfo call from js, data = $data")
                val service = ServiceLocator.get(UserService::class.java)
                // When logged in, the page gets the user's basic info serialized with Gson.
                // Otherwise it gets an empty JSON object, so the answer is always an object
                // string.
                if (service.isLoggedIn) {
                    function.onCallBack(
                        GsonUtils.toJson(
                            service.userBasicInfo
                        )
                    )
                } else {
                    function.onCallBack("{}")
                }
                EventLogger.event("").put("item_type", "getUserInfo")
                    .put("referer", referer).put("item_status", "true")
                    .report()
            }
        }
        // Sharing and saving answer asynchronously, only after ShareHelper reports back through
        // their callback classes.
        webView.registerHandler(
            "toShare",
            ShareHandler(
                webView,
                fragment,
                referer
            )
        )
        webView.registerHandler(
            "saveImage",
            SaveImageHandler(
                webView,
                fragment,
                referer
            )
        )
        webView.registerHandler("pageControl") { data, function ->
            if (isUrlAllowed(webView.getUrl())) {
                PLog.d(tag, "pageControl call from js, data = $data")
                // Only "close" and "reload" act. Any other value does nothing, but it is still
                // answered "true" and logged as item_name.
                when (data) {
                    "close" -> {
                        // Finishing needs the fragment to be attached. When it is detached, the
                        // close request is ignored but still answered.
                        if (fragment.activity != null) fragment.activity!!.finish()
                    }
                    "reload" -> webView.reload()
                }

                function.onCallBack("true")
                EventLogger.event("").put("item_type", "pageControl")
                    .put("referer", referer).put("item_status", "true").put(
                        "item_name",
                        data
                    )
                    .report()
            }
        }
        webView.registerHandler("getAppInfo") { data, function ->
            if (isUrlAllowed(webView.getUrl())) {
                PLog.d(tag, "getAppInfo call from js, data = $data")
                // The fixed fields are put first and the request headers after them. Because
                // JSONObject.put overwrites, a header whose key matches a fixed field replaces it;
                // for example, a header named appName would win over the string resource.
                val appInfo = JSONObject()
                appInfo.put(
                    "appName",
                    fragment.getResources().getString(R.string.app_name)
                )
                appInfo.put("appId", "com.lanreza.starhalo")
                appInfo.put("versionName", "3.06.01")
                appInfo.put("versionCode", 30601001)
                val headers: Map<String, String> =
                    ServiceLocator.get(RequestParams::class.java).getHeaders()
                for (entry in headers.entries) {
                    appInfo.put(entry.key, entry.value)
                }
                function.onCallBack(appInfo.toString())
                EventLogger.event("").put("item_type", "getAppInfo")
                    .put("referer", referer).put("item_status", "true")
                    .report()
            }
        }
        // This handler answers only on bad input. On success it opens an image viewer and does not
        // call back.
        webView.registerHandler(
            "imageDisplay",
            ImageDisplayHandler(webView, referer, fragment)
        )
    }

    /**
     * Re-reads the login state instead of trusting the listener, and passes a null response
     * callback, so the page's reply is not read.
     */
    private fun notifyLoginSuccess(webView: BridgeWebView, referer: String) {
        val service = ServiceLocator.get(UserService::class.java)
        if (service.isLoggedIn) {
            webView.callHandler(
                "loginSuccessNotify",
                GsonUtils.toJson(
                    service.userBasicInfo
                ),
                null
            )
            EventLogger.event("").put("item_type", "loginSuccessNotify")
                .put("referer", referer).put("item_status", "true")
                .report()
        }
    }

    // Called as the page's view goes: the login listener holds the web view and the page.
    fun release() {
        loginCallback?.let { ServiceLocator.get(LoginApi::class.java).removeLoginListener(it) }
        loginCallback = null
    }

    fun notifyPageVisible(webView: BridgeWebView) {
        // Both visibility calls use the same page handler and differ only in the string "true" or
        // "false".
        webView.callHandler("webViewPageVisible", "true", null)
    }

    fun notifyPageHidden(webView: BridgeWebView) {
        webView.callHandler("webViewPageVisible", "false", null)
    }

    // With the flag set every page is allowed; otherwise the host has to be an entry of the remote white list or a subdomain of one.
    private fun isUrlAllowed(url: String?): Boolean {
        // CommonFlags.flagOne skips the check, so the white list is consulted only while the flag
        // is false.
        if (!CommonFlags.flagOne) {
            if (null == url) return false

            // The list is read from remote config on every call, so a config change takes effect
            // on the next bridge call without registering the handlers again.
            val whiteList = loadWhiteList()
            // A URL without a host, such as about:blank, is refused. The host is lowercased so
            // matching ignores case.
            val host = Uri.parse(url).host?.lowercase(Locale.ROOT) ?: return false
            for (keyword in whiteList) {
                if (hostMatches(host, keyword)) return true
            }
            return false
        }
        return true
    }

    private fun hostMatches(host: String, entry: String): Boolean {
        // Entries are normalised: " .Example.COM " becomes "example.com". A blank entry, or one
        // made only of dots, becomes empty and matches nothing.
        val domain = entry.trim().trimStart('.').lowercase(Locale.ROOT)
        if (domain.isEmpty()) return false
        // Matches only on a dot boundary. With entry example.com, the hosts example.com and
        // m.example.com pass, but badexample.com fails because it does not end in ".example.com".
        return host == domain || host.endsWith(".$domain")
    }

    private fun loadWhiteList(): List<String> {
        val config = RemoteConfig.getConfig("base", "addr")
        // A missing js_white_list gives the null default, which turns into an empty list. With the
        // flag off, that means no page is allowed.
        val whiteList: List<String>? = config.getObjectByType(
            "js_white_list",
            object : TypeToken<List<String>>() {}.getType(),
            null
        )
        return whiteList ?: listOf()
    }

    private inner class ShareHandler(
        private val webView: BridgeWebView,
        private val fragment: Fragment,
        private val referer: String
    ) : BridgeHandler {
        /**
         * Answers "false" at once when there is no data or the fragment is detached. Otherwise the
         * answer waits for ShareResultCallback.
         */
        override fun handler(data: String?, function: CallBackFunction) {
            if (isUrlAllowed(webView.getUrl())) {
                PLog.d(tag, "toShare call from js, data = $data")
                if (data != null && fragment.activity != null) {
                    val activity = fragment.activity
                    if (null != activity) {
                        if (activity is BaseActivity) {
                            // The dialog stays up until ShareHelper calls back, because only
                            // ShareResultCallback hides it.
                            activity.showLoadingDialog()
                        }
                        val shareHelper = ShareHelper(activity)
                        // true selects sharing. SaveImageHandler passes false to the same helper
                        // to save the image instead.
                        shareHelper.share(
                            data, true,
                            ShareResultCallback(activity, this, data, function)
                        )
                    }
                } else function.onCallBack("false")
            }
        }

        private inner class ShareResultCallback(
            private val activity: FragmentActivity, private val handler: ShareHandler,
            private val data: String, private val function: CallBackFunction
        ) : ShareHelper.ShareCallback {
            /**
             * Any reason is shown as a toast whether or not sharing succeeded. Then the page gets
             * "true" or "false", the event is logged, and the loading dialog is closed.
             */
            override fun onShareResult(success: Boolean, reason: String?) {
                if (reason != null) {
                    ToastUtils.showShortAsync(reason)
                }
                function.onCallBack(success.toString())
                EventLogger.event("").put("item_type", "toShare")
                    .put("referer", handler.referer).put(
                        "item_status",
                        success.toString()
                    ).put("reason", reason).report()
                if (activity is BaseActivity) {
                    activity.hideLoadingDialog()
                }
            }
        }
    }

    private inner class SaveImageHandler(
        private val webView: BridgeWebView,
        private val fragment: Fragment,
        private val referer: String
    ) : BridgeHandler {
        override fun handler(data: String?, function: CallBackFunction) {
            if (isUrlAllowed(webView.getUrl())) {
                PLog.d(tag, "saveImage call from js, data = $data")
                // Same guard as sharing: missing data or a detached fragment gets "false" right
                // away.
                if (data != null && fragment.activity != null) {
                    val activity = fragment.activity
                    if (null != activity) {
                        if (activity is BaseActivity) {
                            activity.showLoadingDialog()
                        }
                        val shareHelper = ShareHelper(activity)
                        shareHelper.share(
                            data,
                            false,
                            SaveResultCallback(activity, this, data, function)
                        )
                    }
                } else function.onCallBack("false")
            }
        }

        private inner class SaveResultCallback(
            private val activity: FragmentActivity, private val handler: SaveImageHandler,
            private val data: String, private val function: CallBackFunction
        ) : ShareHelper.ShareCallback {
            override fun onShareResult(success: Boolean, reason: String?) {
                // On success the fixed save_gallery message is shown and any reason is dropped. On
                // failure the reason is shown if there is one.
                if (success) {
                    ToastUtils.showShortAsync(R.string.save_gallery)
                } else if (reason != null) {
                    ToastUtils.showShortAsync(reason)
                }
                function.onCallBack(success.toString())
                EventLogger.event("").put("item_type", "saveImage")
                    .put("referer", handler.referer).put(
                        "item_status",
                        success.toString()
                    ).put("reason", reason).report()
                if (activity is BaseActivity) {
                    activity.hideLoadingDialog()
                }
            }
        }
    }

    private inner class ImageDisplayHandler(
        private val webView: BridgeWebView,
        private val referer: String,
        private val fragment: Fragment
    ) : BridgeHandler {
        override fun handler(data: String?, function: CallBackFunction) {
            if (!isUrlAllowed(webView.getUrl())) return
            var jsImageDisplayData: JsImageDisplayData? = null
            // A parse failure is swallowed, so malformed JSON leads to the same "false" answer as
            // missing data.
            try {
                jsImageDisplayData = GsonUtils.fromJson(
                    data,
                    JsImageDisplayData::class.java
                )
            } catch (ignored: Exception) {
            }

            // A null image list also counts as bad input. An empty list passes this check and
            // opens the viewer with no images.
            if (null == jsImageDisplayData || null == jsImageDisplayData.image) {
                function.onCallBack("false")
                return
            }

            val launcher = ServiceLocator.get(
                ImagePublishView.Launcher::class.java
            )

            val images: MutableList<Image> = ArrayList<Image>()
            // Each string from the page becomes one Image, used as both the normal and the big
            // picture.
            for (s in jsImageDisplayData.image!!) {
                val image = Image()
                image.img = s
                image.img_big = s
                images.add(image)
            }

            // The page's index is passed as given to the launcher. It is not checked against the
            // list size here.
            val ipv: ImagePublishView = launcher.start(
                images,
                false,
                jsImageDisplayData.index,
                referer
            )

            val options = FragmentNavigator.Options2()
            options.replace = true
            // The viewer's fragment is opened in the fragment's activity with replace set in the
            // options.
            ServiceLocator.get(
                FragmentNavigator::class.java
            ).open(fragment.activity, ipv.getFragment(), "", options)
        }
    }
}
