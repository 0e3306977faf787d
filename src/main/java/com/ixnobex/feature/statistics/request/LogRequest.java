/*
 * Builds the network request that uploads one piece of log content. The endpoint is the configured
 * server URL plus the log path, and the content goes in the logdata parameter next to the common
 * headers. Caching and signing are turned off, and parseData hands back the raw response string
 * unchanged.
 */
package com.ixnobex.feature.statistics.request;

import com.ixnobex.feature.network.manager.DataRequest;
import com.ixnobex.feature.network.okhttp.CacheControls;
import com.ixnobex.feature.network.okhttp.HttpClientWrapper;
import com.ixnobex.feature.network.okhttp.HttpManager;
import com.ixnobex.feature.network.okhttp.NetworkRequest2;
import com.ixnobex.feature.network.okhttp.ParamsRequest;
import com.ixnobex.feature.statistics.StatisticsManager;

import java.util.Map;

public class LogRequest extends DataRequest {

    public static HttpClientWrapper sharedClient;

    public LogRequest(ParamsRequest.RequestBuilder2 params) {
        super(params);
    }

    public static LogRequest create(String content, NetworkRequest2.ResponseCallback<String> callback) {
        ParamsRequest.RequestBuilder2<String> builder = new ParamsRequest.RequestBuilder2<>();
        builder.setDebugLog(true);
        // The first call creates the client from its own builder; every later call reuses that
        // shared client.
        if (sharedClient == null) {
            sharedClient = HttpManager.getInstance().createClient(builder);
        }
        builder.setClient(sharedClient);
        // getConfig throws while the manager has no config, so create can only succeed after init.
        builder.setBaseUrl(StatisticsManager.getConfig().getServerUrl())
                .setPath(StatisticsManager.getConfig().getLogPath());
        builder.setMethod(2);
        builder.setCallback(callback);
        builder.setSigned(false);
        Map<String, String> params = getCommonHeaders();
        params.put("logdata", content);
        builder.setParams(params);
        builder.setCacheControl(CacheControls.noCacheBuilder());
        return new LogRequest(builder);
    }

    public String logResult(String result) {
        return result;
    }

    @Override
    public Object parseData(String result) {
        return logResult(result);
    }
}
