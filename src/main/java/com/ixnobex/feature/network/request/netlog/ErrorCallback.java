/*
 * Callback that receives an error together with a message describing it.
 */
package com.ixnobex.feature.network.request.netlog;

public interface ErrorCallback {
    void onError(Throwable error, String msg);
}
