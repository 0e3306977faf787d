/*
 * Builds WebViewWrapper instances from a URL or an HTML fragment. openUrl loads a non-blank URL
 * into a wrapper that forwards page events to the given listener. createFromHtml wraps the
 * fragment in a full page. Two seconds after load, that page's script reports the size of the
 * fragment's div to the wrapper's resourcesLoadStateWatcher bridge. Both methods return null for a
 * blank input or once a Throwable is caught.
 */
package com.elravo.sdk.c.webview;

import com.elravo.sdk.util2.DebugUtils;
import com.elravo.sdk.util2.Logger;
import com.elravo.sdk.util2.StringUtils;

public final class WebViewHelper {

    private static final String TAG = "c";

    /**
     * A blank url skips construction, and any Throwable from making the WebView or starting the
     * load is swallowed, so callers get either a loading wrapper or null.
     */
    public static WebViewWrapper openUrl(final String url, final WebViewListener listener) {
        try {
            if (!StringUtils.isBlank(url)) {
                WebViewWrapper wrapper = new WebViewWrapper(listener);
                wrapper.webView.loadUrl(url);
                return wrapper;
            }
        } catch (Throwable e) {
            e.getMessage();
        }
        return null;
    }


    public static WebViewWrapper createFromHtml(String htmlString) {
        return buildHtml(htmlString);
    }

    /**
     * The wrapper is made only after html is found non-blank, so a blank fragment yields null and
     * no WebView is created.
     */
    private static WebViewWrapper buildHtml(String html) {
        try {
            final StringBuilder buffer = new StringBuilder();
            buffer.append("<html lang=\"en\" ><head><title>Union webView content</title>");
            String css = null;
            if (!StringUtils.isBlank(css)) {
                buffer.append(css);
            }
            buffer.append("<script>")
                    .append("function union_ads_ol() {setTimeout(function(){var ele = document.getElementById('union_ads_unique_div');" +
                            "resourcesLoadStateWatcher.onLoaded(ele.clientWidth, ele.clientHeight);" +
                            "},2000);}")
                    .append("</script></head><body id=\"main_body\" onload='union_ads_ol()'>");
            buffer.append("<div id=\"union_ads_unique_div\">");
            if (!StringUtils.isBlank(html)) {

                WebViewWrapper webViewWrapper = new WebViewWrapper();
                buffer.append(html);
                buffer.append("</div></body></html>");
                if (buffer.length() > 0) {
                    webViewWrapper.webView.loadDataWithBaseURL(null, buffer.toString(), "text/html", "UTF-8", null);
                }
                Logger.log("WebViewHelper", "htmlString: " + buffer.toString());
                return webViewWrapper;
            }
        } catch (Throwable e) {
            DebugUtils.throwIfDebug(e);
            e.getMessage();
        }
        return null;
    }

}
