/*
 * Builds the HTTP requests sent to the slot URL from UcAdConfig. buildBaseParams gathers device,
 * app, location and slot fields into one JSON object. Each public builder adds its own fields and
 * hands the object to buildHttpRequest, which picks the host, may encrypt the bytes, and chooses
 * GET or POST. The ad and device builders also record two uptime timestamps in the builder's
 * extras. The shared date formatter is the only static mutable state, and the class lock guards
 * it.
 */
package com.elravo.adn.ucads;

import android.os.SystemClock;

import com.elravo.sdk.business.request.AdnSettings;
import com.elravo.sdk.business.context.AdTask;
import com.elravo.sdk.business.context.BusinessContext;
import com.elravo.sdk.common.net.request.HttpRequestBuilder;
import com.elravo.sdk.common.net.request.MediaTypeUtil;
import com.elravo.sdk.common.net.request.RequestBody;
import com.elravo.sdk.common.net.request.RequestFactory;
import com.elravo.sdk.common.net.util.UserAgentUtils;
import com.elravo.sdk.util2.AppInfo;
import com.elravo.sdk.util2.CryptoUtil;
import com.elravo.sdk.util2.DeviceFingerprint;
import com.elravo.sdk.util2.DeviceInfo;
import com.elravo.sdk.util2.DeviceInfo2;
import com.elravo.sdk.util2.FacebookBidder;
import com.elravo.sdk.util2.FlagChecker;
import com.elravo.sdk.util2.LocationHelper;
import com.elravo.sdk.util2.Logger;
import com.elravo.sdk.util2.NetworkUtil;
import com.elravo.sdk.util2.StringUtil2;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StandardRequestBuilder {
    private static SimpleDateFormat dateFormat;
    public static final MediaTypeUtil JSON_TYPE = MediaTypeUtil.parse("application/json; charset=utf-8");
    public static final MediaTypeUtil OCTET_STREAM_TYPE = MediaTypeUtil.parse("application/octet-stream");

    /**
     * Never throws: any exception from a getter or put is logged, and the fields added up to that
     * point are returned. An adType of -1 leaves out ulink_ad_types.
     */
    private static JSONObject buildBaseParams(AdnSettings config, int adType, AdTask task) {
        String asid = config.getAsid();
        JSONObject root = new JSONObject();

        try {
            // An empty asid from the settings falls back to the settings' adnAppKeyValue.
            root.put("asid", !StringUtil2.isNotEmpty(asid) ? config.adnAppKeyValue : asid);
            root.put("ip", UcAdConfig.getClientIp());
            root.put("ua", UserAgentUtils.getUserAgent());
            root.put("format_type", "json");
            root.put("cn", DeviceInfo2.getCountryCode());
            root.put("m_os_language", DeviceInfo2.getLanguage());
            root.put("screen_width", DeviceInfo2.getScreenWidth());
            root.put("screen_height", DeviceInfo2.getScreenHeight());
            root.put("brand", DeviceInfo2.getBrand());
            root.put("model", DeviceInfo2.getModel());
            root.put("net", NetworkUtil.getNetworkTypeName());
            root.put("isp", DeviceInfo2.getNetworkOperator(BusinessContext.getAppContext()));
            root.put("tz", DeviceInfo2.getTimeZone());
            root.put("androidId", DeviceInfo2.getAndroidId());

            // SimpleDateFormat is not thread-safe, so both its lazy creation and each format call
            // run under the class lock.
            synchronized (StandardRequestBuilder.class) {
                if (null == dateFormat) {
                    dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.getDefault());
                }

                root.put("local_time", dateFormat.format(new Date()));
            }

            root.put("adid", DeviceInfo.getAdvertisingId(BusinessContext.getAppContext()));
            root.put("pkg", AppInfo.getPackageName(BusinessContext.getAppContext()));
            root.put("vc", AppInfo.getVersionCode(BusinessContext.getAppContext()));
            root.put("vn", AppInfo.getVersionName());
            root.put("sv", task.context.getAppConfig().getSv());
            root.put("app_language", task.context.getAppConfig().getAppLanguage());
            if (adType != -1) root.put("ulink_ad_types", adType);

            root.put("sdk_vn", UcAdConfig.getConfigValue("sdk_vn"));
            root.put("sdk_vc", UcAdConfig.getConfigValue("sdk_vc"));
            root.put("pf", "android");
            root.put("utdid", UcAdConfig.getSdkContext().getFetchStore().getParam("ali_utdid"));
            root.put("latitude", "" + LocationHelper.LocationHolder.instance.latitude);
            root.put("longitude", "" + LocationHelper.LocationHolder.instance.longitude);
            root.put("city", task.context.getAppConfig().getCity());
            root.put("province", task.context.getAppConfig().getProvince());
            root.put("country", task.context.getAppConfig().getCountry());
            root.put("bid", task.context.getAppConfig().getBid());
            root.put("url", task.slotConfig.getUrl());
            root.put("cp", task.slotConfig.getCp());
            root.put("channel", task.slotConfig.getChannel());
            root.put("articleId", task.slotConfig.getArticleId());
            root.put("keyword", task.slotConfig.getKeyword());
            root.put("dsp_id", config.getAdnId());
            // Boolean.valueOf gives true only for the text "true", in any case, so a missing or
            // other value sends 0.
            root.put("opt_out", Boolean.valueOf(UcAdConfig.getSdkContext().getFetchStore().getParam("trc_enable")).booleanValue() ? 1 : 0);
            // The extras are copied before iterating, and each value is sent as its String.valueOf
            // text. A key equal to one set above replaces that field; for example, an extra
            // "channel" entry overrides the slot channel. A null key or value makes the
            // ConcurrentHashMap copy throw, and the catch below logs it with no extras added.
            Map<String, Object> remarks = task.slotConfig.getExtraParams();
            if (remarks != null) {
                Map<String, Object> extMap = new ConcurrentHashMap<>(remarks);

                for (Map.Entry<String, Object> entry : extMap.entrySet()) {
                    root.put(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
        } catch (Exception e) {
            Logger.log("UCStandardRequestBuilder", e.getMessage());
        }

        return root;
    }


    /**
     * Serialises params, picks the target URL, and returns either a GET with no body or a POST
     * carrying the bytes as application/octet-stream.
     */
    private static HttpRequestBuilder buildHttpRequest(JSONObject params, BusinessContext bc) {
        Logger.log("UCStandardRequestBuilder", params.toString());
        String url = UcAdConfig.getSlotUrl();
        byte[] payload = params.toString().getBytes();

        int flag = bc.getAppConfig().getFlags();
        boolean encryptEnabled = RequestFactory.isEncryptEnabled(bc);
        // Bit value 16 of the app flags selects the debug environment. For example, flags 18
        // (16+2) set it and flags 2 do not.
        boolean debugEnabled = 0 != (flag & 16);
        String remoteEnvHost = RequestFactory.getRemoteEnvHost(encryptEnabled, debugEnabled);

        // When a remote environment host is returned, it replaces the host of the configured slot
        // URL.
        if (StringUtil2.isNotEmpty(remoteEnvHost)) url = RequestFactory.replaceHost(url, remoteEnvHost);

        if (encryptEnabled) {
            // Encryption runs after the JSON is turned into bytes, so whenever encryption is on,
            // the POST body is the encrypted form.
            payload = CryptoUtil.encryptWithHeader(payload, "RUVEQjBCNTAzRTgzQUREOUNENDAyQTdENkY2NTYxM0I=");
        }

        // In this case the JSON payload is not sent at all; the request is a bare GET to the
        // chosen URL.
        if (FlagChecker.hasFlag(bc)) {
            return HttpRequestBuilder.newBuilder().url(url).method("GET", (RequestBody)null).build();
        } else {
            RequestBody body = RequestBody.create(OCTET_STREAM_TYPE, payload, payload.length);
            return HttpRequestBuilder.newBuilder().url(url).method("POST", body).build();
        }
    }

    /**
     * Sends only the base fields, with ulink_ad_types fixed to 8.
     */
    public static HttpRequestBuilder buildRequest(AdnSettings config, AdTask task) {
        JSONObject params = buildBaseParams(config, 8, task);
        return buildHttpRequest(params, task.context);
    }

    /**
     * Adds single-ad request fields to the base params. A non-empty bidderName must be a decimal
     * integer string, since Integer.valueOf throws NumberFormatException and the JSONException
     * catch does not cover it.
     */
    public static HttpRequestBuilder buildAdRequest(AdnSettings config, String bidderName, int adType, JSONArray cacheAdArray, JSONArray adnIdList, AdTask task) {
        long requestStartTime = SystemClock.uptimeMillis();
        JSONObject params = buildBaseParams(config, adType, task);

        try {
            params.put("req_num", "1");
            params.put("os_version", UcAdConfig.getSdkContext().getFetchStore().getParam("api_level"));
            params.put("cache_ad_list", cacheAdArray);
            params.put("ad_num", 1);

            if (StringUtil2.isNotEmpty(bidderName)) {
                params.put("api_type", Integer.valueOf(bidderName));
            }

            // bid_token is added for every bidderName other than exactly "1", including null and
            // empty.
            if (!"1".equals(bidderName)) {
                params.put("bid_token", FacebookBidder.getBidderToken());
            }

            params.put("installer", UcAdConfig.getConfigValue("isuname"));
            params.put("adn_id_list", adnIdList);
        } catch (JSONException e) {
        }

        // kbrs is the uptime before the params were gathered, and kbrb is the uptime after the
        // request was built. Their difference is the build time in milliseconds; for example, 1000
        // and 1012 give 12.
        HttpRequestBuilder builder = buildHttpRequest(params, task.context);
        builder.extras.put("kbrs", requestStartTime);
        builder.extras.put("kbrb", SystemClock.uptimeMillis());
        return builder;
    }

    /**
     * Follows the same flow as buildAdRequest, but sends device identifiers, OS version, and the
     * slot's mode, count and channel instead of ad_num. Channel is put again with the value the
     * base params already used.
     */
    public static HttpRequestBuilder buildDeviceRequest(AdnSettings config, String bidderName, int adType, JSONArray cacheAdArray, JSONArray adnIdList, AdTask task) {
        long requestStartTime = SystemClock.uptimeMillis();
        JSONObject params = buildBaseParams(config, adType, task);

        try {
            params.put("req_num", "1");
            params.put("os_version", UcAdConfig.getSdkContext().getFetchStore().getParam("api_level"));
            params.put("cache_ad_list", cacheAdArray);
            params.put("deviceid", DeviceFingerprint.getFingerprint());
            params.put("sys_ve", DeviceInfo2.getOsVersion());
            // The empty-string concatenation sends sys_sdk as a string.
            params.put("sys_sdk", DeviceInfo2.getSdkVersion() + "");
            params.put("mode", task.slotConfig.getMode());
            params.put("count", task.slotConfig.getCount());
            params.put("channel", task.slotConfig.getChannel());

            if (StringUtil2.isNotEmpty(bidderName)) {
                params.put("api_type", Integer.valueOf(bidderName));
            }

            if (!"1".equals(bidderName)) {
                params.put("bid_token", FacebookBidder.getBidderToken());
            }

            params.put("installer", UcAdConfig.getConfigValue("isuname"));
            params.put("adn_id_list", adnIdList);
        } catch (JSONException e) {
        }

        HttpRequestBuilder builder = buildHttpRequest(params, task.context);
        builder.extras.put("kbrs", requestStartTime);
        builder.extras.put("kbrb", SystemClock.uptimeMillis());
        return builder;
    }
}
