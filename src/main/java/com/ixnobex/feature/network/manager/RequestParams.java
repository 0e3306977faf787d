/*
 * Contract for supplying request headers and for letting the caller adjust a NetLogConfig.
 */
package com.ixnobex.feature.network.manager;

import com.ixnobex.feature.network.request.netlog.NetLogConfig;

import java.util.Map;

public interface RequestParams {

    Map<String, String> getHeaders();

    void configureNetLog(NetLogConfig netLogConfig);
}
