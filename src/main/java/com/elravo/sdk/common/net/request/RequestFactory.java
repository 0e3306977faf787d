package com.elravo.sdk.common.net.request;

import com.elravo.sdk.business.context.BusinessContext;

import org.json.JSONObject;

/**
 * Builds the SDK's JSON requests to its servers.
 */
public final class RequestFactory {
    private static final MediaTypeUtil JSON_TYPE = MediaTypeUtil.parse("application/json; charset=utf-8");

    /** Whether the server config ("encrypt" = 1 in the global config) asks for encrypted bodies. */
    public static boolean isEncryptEnabled(BusinessContext context) {
        return context.getPool().getIntByKey("encrypt", 0) == 1;
    }

    /** The host of a remote test environment for debug requests: none is configured, so null. */
    public static String getRemoteEnvHost(boolean encryptEnabled, boolean debugEnabled) {
        return null;
    }

    /** url with its host replaced by host. */
    public static String replaceHost(String url, String host) {
        android.net.Uri uri = android.net.Uri.parse(url);
        String authority = uri.getPort() > 0 ? host + ":" + uri.getPort() : host;
        return uri.buildUpon().encodedAuthority(authority).build().toString();
    }

    /** A POST of body as JSON to url. */
    public static HttpRequestBuilder createRequest(JSONObject body, String url, BusinessContext context) {
        byte[] bytes = body.toString().getBytes();
        return HttpRequestBuilder.newBuilder()
                .url(url)
                .header("User-Agent", com.elravo.sdk.common.net.util.UserAgentUtils.getUserAgent())
                .method("POST", RequestBody.create(JSON_TYPE, bytes, bytes.length))
                .build();
    }
}
