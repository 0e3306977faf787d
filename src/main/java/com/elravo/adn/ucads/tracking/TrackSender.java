/*
 * Sends tracking requests over HTTP for AdTracker's GET and POST channels and turns each outcome
 * into a TrackCallback call. The GET path can stamp the URL with the current time, then builds and
 * enqueues the request inside a ThreadManager task. The POST path builds an EventParams string
 * from the event and device config, gzips and encrypts it, and enqueues it to the charge-log URL
 * on the caller's thread. In both, a transport error or a status of 400 or more is a failure,
 * which AdTracker answers with a retry.
 */
package com.elravo.adn.ucads.tracking;

import com.elravo.adn.ucads.UcAdConfig;
import com.elravo.sdk.business.context.BusinessContext;
import com.elravo.sdk.common.net.request.DefaultHttpRequest;
import com.elravo.sdk.common.net.request.HttpCallback;
import com.elravo.sdk.common.net.request.HttpError;
import com.elravo.sdk.common.net.request.HttpRequestBuilder;
import com.elravo.sdk.common.net.request.HttpResponse;
import com.elravo.sdk.common.net.request.MediaTypeUtil;
import com.elravo.sdk.common.net.request.RequestBody;
import com.elravo.sdk.util2.CryptoUtil;
import com.elravo.sdk.util2.DeviceInfo;
import com.elravo.sdk.util2.StringUtil2;
import com.elravo.sdk.util2.ThreadManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * POST 日志上报 + 基础 GET 上报实现。
 *
 * POST 场景：
 * - POST 到 {@link UcAdConfig#getChargeLogUrl()}
 * - body = 压缩 + 加密后的事件参数（logtype / ulinkId / search_id / id / asid / type 及设备信息）
 *
 * sendGetRequest：公共 GET 上报
 */
public class TrackSender {

    private static final String logTag = "c";

    /**
     * 发送基础 GET 上报请求。需要时先替换 URL 中的 [timestamp]，再在后台线程发送。
     */
    public static void sendGetRequest(final TrackEvent trackEvent, final AdTracker.TrackCallback callback) {
        // An empty URL or null event returns without calling the callback, so AdTracker neither
        // logs nor retries it.
        if (trackEvent == null || StringUtil2.isEmpty(trackEvent.url)) {
            return;
        }

        // The "[timestamp]" placeholder becomes epoch milliseconds only when replaceTimestamp is
        // set. The URL is built before the background task, so the time is that of the call.
        final String url = trackEvent.replaceTimestamp
                ? StringUtil2.replace(trackEvent.url, "[timestamp]", "" + System.currentTimeMillis())
                : trackEvent.url;

        // Request construction and enqueueing run on a ThreadManager worker rather than on the
        // caller's thread.
        ThreadManager.execute(new Runnable() {
            @Override
            public void run() {
                HttpRequestBuilder httpRequest = HttpRequestBuilder.newBuilder()
                        .url(url)
                        .method("GET", null)
                        .build();
                DefaultHttpRequest requestWrapper = new DefaultHttpRequest();
                requestWrapper.request = httpRequest;
                requestWrapper.enqueue(new HttpCallback() {
                    @Override
                    public void onFailure(HttpRequestBuilder request, HttpError err) {
                        // Transport errors pass the HttpError code as the failure message.
                        callback.onFailure(url, "" + err.code);
                    }

                    @Override
                    public void onResponse(HttpResponse resp) {
                        // A null response calls neither callback, so that attempt is neither
                        // logged nor retried.
                        if (resp != null) {
                            int code = resp.code;
                            // For example, 204 reports success with "204", while 404 reports
                            // failure with "404".
                            if (code >= 400) {
                                callback.onFailure(url, String.valueOf(code));
                            } else {
                                callback.onSuccess(url, String.valueOf(code));
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * 发送日志 POST 请求。
     */
    public static void sendPostRequest(final TrackEvent trackEvent, final AdTracker.TrackCallback callback) {
        // A null event returns with no callback, so no log or retry follows.
        if (trackEvent == null) {
            return;
        }

        // Event names other than "show" and "click" leave both values empty, and addParam then
        // drops logtype and the ev_ac action.
        String logtype = "";
        String id = "";
        if ("show".equals(trackEvent.event)) {
            logtype = "show";
            id = "performImpress";
        }
        if ("click".equals(trackEvent.event)) {
            logtype = "click";
            id = "performClick";
        }

        EventParams eventParams = new EventParams("ad", id);
        eventParams.addParam("logtype", logtype);
        eventParams.addParam("ulinkId", trackEvent.ulinkId);
        eventParams.addParam("search_id", trackEvent.searchId);
        eventParams.addParam("id", trackEvent.adId);
        eventParams.addParam("asid", trackEvent.asid);
        // typeFlag always yields "1" or "0", so type is always present, while other empty event
        // fields are dropped.
        eventParams.addParam("type", trackEvent.typeFlag ? "1" : "0");

        // Constructor fields come first, in insertion order, then the event fields, for example
        // "lt=ev`ev_ct=ad`ev_ac=performClick`…`logtype=click`…".
        String eventContent = eventParams.toString();

        byte[] result = null;
        try {
            // The content is compressed first and then encrypted with a header under the fixed key
            // string, so a reader must decrypt before decompressing.
            result = CryptoUtil.gzip(eventContent);
            result = CryptoUtil.encryptWithHeader(result, "RUVEQjBCNTAzRTgzQUREOUNENDAyQTdENkY2NTYxM0I=");
        } catch (OutOfMemoryError error) {
            // 内存不足时放弃本次上报
        }

        // When there is no result, the method returns without a callback, so no log or retry
        // follows.
        if (result == null) {
            return;
        }

        final String url = UcAdConfig.getChargeLogUrl();
        // The body is the raw encrypted bytes with an explicit length.
        RequestBody body = RequestBody.create(MediaTypeUtil.parse("application/octet-stream"), result, result.length);
        DefaultHttpRequest requestWrapper = new DefaultHttpRequest();
        // Unlike sendGetRequest, the request is built and enqueued on the caller's thread.
        requestWrapper.request = HttpRequestBuilder.newBuilder().url(url).method("POST", body).build();
        requestWrapper.enqueue(new HttpCallback() {
            @Override
            public void onFailure(HttpRequestBuilder request, HttpError err) {
                callback.onFailure(url, "" + err.code);
            }

            @Override
            public void onResponse(HttpResponse resp) {
                // A status of 400 and above counts as failure with the status code; any other
                // response counts as success, and the code is reported empty.
                if (resp != null && resp.code >= 400) {
                    callback.onFailure(url, String.valueOf(resp.code));
                    return;
                }
                // A null response also lands here, so unlike the GET path it is reported as
                // success.
                callback.onSuccess(url, "");
            }
        });
    }

    /**
     * 上报事件参数，按加入顺序以 ` 分隔拼接成 key=value 串。
     */
    static final class EventParams {
        /**
         * LinkedHashMap keeps keys in insertion order for toString. Adding an existing key again
         * overwrites its value but keeps its first position.
         */
        private final Map<String, String> params = new LinkedHashMap<>();

        /**
         * Common fields are added before the caller's event fields. Values come from UcAdConfig
         * and device info, and empty ones are skipped by addParam.
         */
        public EventParams(String eVentCategory, String eVentAction) {
            addParam("lt", "ev");
            addParam("ev_ct", eVentCategory);
            addParam("ev_ac", eVentAction);
            // Uses the device's default locale and time zone, and the Z pattern appends the
            // numeric offset such as +0800.
            addParam("tm", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.getDefault()).format(new Date()));
            addParam("sdk_ve", UcAdConfig.getConfigValue("sdk_vn"));
            addParam("sdk_vc", UcAdConfig.getConfigValue("sdk_vc"));
            addParam("sys_ve", UcAdConfig.getConfigValue("rom"));
            addParam("sys_sdk", UcAdConfig.getConfigValue("api_level"));
            addParam("time_zone", UcAdConfig.getConfigValue("gmt_timezone"));
            addParam("cn", UcAdConfig.getConfigValue("country"));
            addParam("m_os_language", UcAdConfig.getConfigValue("language"));
            addParam("brand", UcAdConfig.getConfigValue("brand"));
            addParam("nt", UcAdConfig.getConfigValue("net"));
            addParam("isp", UcAdConfig.getConfigValue("isp"));
            addParam("androidId", UcAdConfig.getConfigValue("android_id"));
            addParam("model", UcAdConfig.getConfigValue("model"));
            addParam("adid", DeviceInfo.getAdvertisingId(BusinessContext.getAppContext()));
            addParam("pn", UcAdConfig.getConfigValue("pkg_name"));
            addParam("ve", UcAdConfig.getConfigValue("pkg_vn"));
            addParam("vc", UcAdConfig.getConfigValue("pkg_vc"));
            addParam("sver", UcAdConfig.getSdkContext().getListener().getVersion());
            addParam("utdid", UcAdConfig.getConfigValue("utdid"));
            // ms is read separately from tm, so the two times can differ slightly.
            addParam("ms", String.valueOf(System.currentTimeMillis()));
        }

        protected final void addParam(String key, String value) {
            // Pairs with an empty key or value never enter the map, so they never appear in the
            // output.
            if (StringUtil2.isEmpty(key) || StringUtil2.isEmpty(value)) return;
            params.put(key, value);
        }

        @Override
        public final String toString() {
            final StringBuilder buffer = new StringBuilder();
            boolean isFirst = true;
            // Backticks go only between pairs. For example, lt=ev and ev_ct=ad give
            // "lt=ev`ev_ct=ad", with no leading or trailing separator.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (isFirst) {
                    isFirst = false;
                } else {
                    buffer.append('`');
                }
                buffer.append(entry.getKey());
                buffer.append('=');
                final String value = entry.getValue();
                if (StringUtil2.isNotEmpty(value)) {
                    buffer.append(value);
                }
            }
            return buffer.toString();
        }
    }
}
