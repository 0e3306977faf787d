/*
 * Base HTTP callback for config fetches. Subclasses build their request with buildRequest, which
 * tags it with whether the backup URL is used. Responses are parsed here, and the subclass is told
 * through onSuccess or onFail. That tag is read back from the request on both success and failure,
 * so subclasses can decide whether to retry and can report which URL was used.
 */
package com.elravo.sdk.business.request;

import com.elravo.sdk.business.context.BusinessContext;
import com.elravo.sdk.common.net.request.HttpCallback;
import com.elravo.sdk.common.net.request.HttpError;
import com.elravo.sdk.common.net.request.HttpRequestBuilder;
import com.elravo.sdk.common.net.request.HttpResponse;
import com.elravo.sdk.common.net.request.RequestFactory;
import com.elravo.sdk.stat.report.AdEventReporter;
import com.elravo.sdk.util2.CryptoUtil;
import com.elravo.sdk.util2.Logger;
import com.elravo.sdk.util2.StringUtil2;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ConfigRequestCallback implements HttpCallback {

    protected final BusinessContext sdkContext;

    public ConfigRequestCallback(BusinessContext context) {
        this.sdkContext = context;
    }

    @Override
    public final void onFailure(HttpRequestBuilder request, HttpError error) {
        // Transport errors carry no detail to subclasses, only a fixed message and the backup
        // flag.
        final boolean isBackUrl = isUseBackupUrl(request);
        onFail(isBackUrl, "[request config fail]");
    }

    @Override
    public final void onResponse(HttpResponse response) {
        // Non-200 status, an unreadable body, a nonzero code or a missing data object all become
        // null and go to onFail with the same message.
        JSONObject configJson = parseConfig(response);
        final boolean isBackUrl = isUseBackupUrl(response.request);
        if (configJson == null) {
            onFail(isBackUrl, "[parase config fail]");
            return;
        }
        onSuccess(response.request, configJson);
    }

    protected final void reportFail(final String errorMessage, final boolean isBackUrl, final boolean forceFetch, final boolean isGlobalConfig) {
        Logger.log("request fail: "+errorMessage);
        AdEventReporter.reportAdMediaDetail(sdkContext, isBackUrl, forceFetch, isGlobalConfig, -1);
    }

    protected final void reportSuccess(final HttpRequestBuilder request, final boolean forceFetch, final boolean isGlobalConfig) {
        AdEventReporter.reportAdMediaDetail(sdkContext, isUseBackupUrl(request), forceFetch, isGlobalConfig, 1);
    }

    private JSONObject parseConfig(HttpResponse response) {

        if (response.code != 200) {
            return null;
        }
        String configString = null;
        JSONObject dataObj = null;
        try {
            // When encryption is enabled, the body is read as raw bytes and decrypted. Otherwise
            // it is read directly as text. An IOException leaves configString null, which the next
            // check turns into a failure.
            if(RequestFactory.isEncryptEnabled(sdkContext)){
                configString = CryptoUtil.decryptToString(response.body.readBytes());
            } else {
                configString = response.body.readString();
            }
        } catch (IOException e) {
        }
        if (StringUtil2.isEmpty(configString)) {
            return null;
        }
        try {
            JSONObject data = new JSONObject(configString);
            int code = data.optInt("code", -1);
            //0 表示正确返回请求结果
            if (code != 0) {
                return null;
            }
            // optJSONObject returns null when data is absent or is not an object, for example a
            // string or an array.
            dataObj = data.optJSONObject("data");
        } catch (JSONException e) {
            return null;
        }
        if (dataObj == null) {
            return null;
        }
        return dataObj;

    }

    private static boolean isUseBackupUrl(HttpRequestBuilder request) {
        // Requests not built through buildRequest lack this extra and count as primary-URL
        // requests. Only a Boolean true counts as the backup URL.
        final Object ub  = request.extras.get("use_backup_url");
        return (ub instanceof Boolean) && (boolean)ub;
    }

    /**
     * The body comes from the subclass's getRequestBody, which runs at this point, so parameters
     * are captured when the request is built, not when it is sent.
     */
    protected final HttpRequestBuilder buildRequest(final String urlTail, final boolean useBackupUrl){
        HttpRequestBuilder request = RequestFactory.createRequest(getRequestBody(), urlTail, sdkContext);
        request.extras.put("use_backup_url", useBackupUrl);
        return request;
    }

    /**
     * The default is an empty body. Both subclasses override it with the device parameter map.
     */
    protected JSONObject getRequestBody(){
        return new JSONObject();
    }

    protected abstract void onSuccess(HttpRequestBuilder request, JSONObject result);

    protected abstract void onFail(final boolean isBackUrl, final String errorMessage);

}
