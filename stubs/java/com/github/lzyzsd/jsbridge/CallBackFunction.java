// Stand-in for JsBridge (com.github.lzyzsd.jsbridge), which no registry serves: only the members this project calls.
package com.github.lzyzsd.jsbridge;

/** Answers one bridge call; the data goes back to the page's callback. */
public interface CallBackFunction {
    void onCallBack(String data);
}
