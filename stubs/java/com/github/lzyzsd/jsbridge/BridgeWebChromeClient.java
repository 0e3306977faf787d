// Stand-in for JsBridge (com.github.lzyzsd.jsbridge), which no registry serves: only the members this project calls.
package com.github.lzyzsd.jsbridge;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/** The bridge view's chrome client: passes page load progress to onCustomProgressChanged. */
public class BridgeWebChromeClient extends WebChromeClient {
    public BridgeWebChromeClient(BridgeWebView webView) {
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        onCustomProgressChanged(view, newProgress);
    }

    protected void onCustomProgressChanged(WebView view, int newProgress) {
    }
}
