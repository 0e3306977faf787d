/*
 * Fetches the global ad config and stores it in the context's pool. fetch skips the request only
 * when it is not forced, the cache is valid and the pool reports not enabled. If the primary URL
 * fails, onFail calls fetch once more with the backup URL. A failure on the backup URL is only
 * reported, so one call makes at most two requests.
 */
package com.elravo.sdk.business.request;

import com.elravo.sdk.business.debug.RequestParamBuilder;
import com.elravo.sdk.business.context.BusinessContext;
import com.elravo.sdk.common.net.request.DefaultHttpRequest;
import com.elravo.sdk.common.net.request.HttpRequestBuilder;
import com.elravo.sdk.stat.report.AdEventReporter;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class GlobalConfigRequest extends ConfigRequestCallback {

    /**
     * Kept so the asynchronous callbacks can report, and reuse on retry, the forceFetch value of
     * the call that started the request.
     */
    private volatile boolean forceFetch = false;

    public GlobalConfigRequest(BusinessContext context) {
        super(context);
    }


    /**
     * 获取广告全局配置，并存储
     *
     * @param useBackUrl 使用备用 url
     * @param forceFetch 强制更新配置
     */
    public final synchronized void fetch(boolean useBackUrl, boolean forceFetch) {
        ConfigStore pool = sdkContext.getPool();
        this.forceFetch = forceFetch;
        // All three conditions must hold to skip. If the pool reports enabled, a request is sent
        // even when the cache is valid.
        if (!forceFetch && pool.isCacheValid() && !pool.isEnabled()) {
            final String[] msgs = {"fetch config", "config not expired"};
            return;
        }
        String tail = pool.getConfigUrl();
        AdEventReporter.reportAdMedia(sdkContext, useBackUrl, forceFetch, true);
        final String[] msgs = {"fetch all config", "config expired", "url:" + tail};

        DefaultHttpRequest defaultHttpRequest = new DefaultHttpRequest();
        defaultHttpRequest.request = buildRequest(tail, useBackUrl);
        defaultHttpRequest.execute( this);
    }

    @Override
    protected final void onFail(boolean useBackUrl, String errorMessage) {
        final String[] msgs = {"request fail", "error msg:" + errorMessage};
        // The retry runs before this failure is reported, so a primary failure is reported as well
        // as the outcome of the backup attempt.
        if (!useBackUrl) {
            fetch(true, forceFetch);
        }
        reportFail(errorMessage, useBackUrl, forceFetch, true);
    }

    @Override
    protected final void onSuccess(final HttpRequestBuilder request, final JSONObject result) {
        (new String[1])[0] = "request success";
        sdkContext.getPool().putAllConfig(result);
        reportSuccess(request, forceFetch, true);
    }

    @Override
    protected final JSONObject getRequestBody() {

        RequestParamBuilder builder = sdkContext.getFetchStore();
        final JSONObject pb = new JSONObject();
        try {
            for (Map.Entry<String, String> entry : builder.toMap().entrySet()) {
                pb.put(entry.getKey(), entry.getValue());
            }
            // Overwrites any app_key from the parameter map with the listener's current value. A
            // JSONException leaves the body with only the keys put before it.
            pb.put("app_key",sdkContext.getListener().getAppKey());
        }catch (JSONException ignored){
        }
        return pb;
    }
}
