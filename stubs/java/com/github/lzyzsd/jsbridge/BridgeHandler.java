// Stand-in for JsBridge (com.github.lzyzsd.jsbridge), which no registry serves: only the members this project calls.
package com.github.lzyzsd.jsbridge;

/** Native side of a bridge handler the page calls by name. */
public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
