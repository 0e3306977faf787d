/*
 * Builds the request that asks the domain host for the escape-domain endpoint and turns its reply
 * into a string. fetchEscapeDomain fills a builder with the shared parameters and caching turned
 * off, and wraps the caller's callback in RetryCallback. parseData then passes the raw body to
 * logResult, which filters the reply by status and rewrites the data field through decryptField.
 */
package com.lanreza.starhalo.api;

import android.text.TextUtils;

import com.ixnobex.feature.network.manager.DataRequest;
import com.ixnobex.feature.network.okhttp.CacheControls;
import com.ixnobex.feature.network.okhttp.NetworkRequest2;
import com.ixnobex.feature.network.okhttp.ParamsRequest;
import com.ixnobex.feature.network.utils.RetryCallback;
import com.lanreza.starhalo.domain.RequestParams;
import com.lanreza.starhalo.domain.ServerHosts;
import com.lanreza.starhalo.utils.JsonUtils;

import org.json.JSONObject;

public class EscapeDomainRequest extends DataRequest {

    /**
     * Delegates to logResult, so the callback receives a String that is either the rewritten JSON
     * or an empty string.
     */
    @Override
    protected Object parseData(String data) {
        return logResult(data);
    }

    public EscapeDomainRequest(ParamsRequest.RequestBuilder2 builder) {
        super(builder);
    }

    /**
     * Uses getDomainHost instead of the getApiHost that the other requests use, and wraps the
     * callback in RetryCallback with 2 as its first argument.
     */
    public static EscapeDomainRequest fetchEscapeDomain(NetworkRequest2.ResponseCallback<String> callback) {
        ParamsRequest.RequestBuilder2 builder = new ParamsRequest.RequestBuilder2<>();
        builder.setBaseUrl(ServerHosts.getDomainHost()).setPath("/api/escape/domain/get");
        builder.setMethod(2);
        builder.setCallback(new RetryCallback(2, callback));
        builder.setSigned(false);
        builder.setParams(RequestParams.getSharedParams());
        builder.setCacheControl(CacheControls.noCacheBuilder());
        return new EscapeDomainRequest(builder);
    }

    // Keeps the response only when its status is 1, with the "data" field run through decryptField
    protected String logResult(String result) {
        // Four cases fall through to the empty string: a null or empty body, a body that
        // parseObject does not turn into an object, a missing status (read as -1), and any status
        // other than 1. For example, {"status":1,"data":"abc"} comes back with data replaced by
        // decryptField("abc") and the whole object serialized again.
        if (!TextUtils.isEmpty(result)) {
            JSONObject jo = JsonUtils.parseObject(result);
            if (jo != null && JsonUtils.getInt(jo, "status", -1) == 1) {
                final String decryptedData = decryptField(JsonUtils.getString(jo, "data"));
                JsonUtils.putSafely(jo, "data", decryptedData);
                return jo.toString();
            }
        }
        return "";
    }

    @Override
    public boolean shouldDecrypt() {
        return true;
    }
}
