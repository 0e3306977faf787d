/*
 * Callback that receives a request name, its result and a duration.
 */
package com.ixnobex.feature.network.okhttp;

public interface ReportListener {
    void onReport(String requestName, String result, double duration);
}
