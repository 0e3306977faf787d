package com.elravo.sdk.common.net.request;

/**
 * Outcome of a request sent by DefaultHttpRequest: any HTTP status reaches onResponse.
 */
public interface HttpCallback {
    void onFailure(HttpRequestBuilder request, HttpError error);

    void onResponse(HttpResponse response);
}
