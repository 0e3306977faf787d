/*
 * Collects host app, SDK, network, memory and OS details plus caller extras into an info object,
 * wraps it with the app id, a timestamp and an MD5 signature, and posts the bytes through
 * HttpClient. SdkConstants.forceUpgrade decides whether the body travels plain or through
 * CryptoUtil, and the Trans-Type header tells the receiver which form it got.
 */
package com.elravo.adn.ucads.report;

import android.content.Context;
import android.os.Build;

import com.elravo.sdk.business.debug.SdkConstants;
import com.elravo.sdk.business.context.BusinessContext;
import com.elravo.sdk.util2.AppInfo;
import com.elravo.sdk.util2.CryptoUtil;
import com.elravo.sdk.util2.DeviceInfo2;
import com.elravo.sdk.util2.FileCache;
import com.elravo.sdk.util2.NetworkUtil;
import com.elravo.sdk.util2.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class RequestSender {

    private static final String EMPTY = "";

    /**
     * Everything up to the post runs on the calling thread; callback is only handed on to
     * HttpClient, so if building the body throws, no request is made and callback is never called.
     */
    public static void send(BusinessContext context, String engineVersion, String libVersionName, int libVersionCode,
                            String url, String key, Map<String, String> extras, HttpClient.Callback callback) {
        Context hostContext = BusinessContext.getAppContext();

        byte[] data = null;
        Map<String, List<String>> headers = new HashMap<String, List<String>>(3);
        try {
            JSONObject info = new JSONObject();
            info.put("pkg", hostContext.getPackageName());
            info.put("pkg_ve", AppInfo.getVersionName());
            info.put("pkg_vc", AppInfo.getVersionCode(BusinessContext.getAppContext()));
            info.put("pkg_ch", StringUtils.nullToEmpty(context.getListener().getChannel()));
            info.put("pkg_sver", context.getListener().getVersion());
            info.put("sdk_pkg", "");
            info.put("sdk_ve", libVersionName);
            info.put("sdk_vc", libVersionCode);
            info.put("sdk_ch", "");
            info.put("net", NetworkUtil.getNetworkTypeName());
            // Shifting right by 10 divides by 1024 and drops the remainder, e.g. 2097152 becomes
            // 2048.
            info.put("", DeviceInfo2.getTotalMemory() >> 10);
            info.put("os_api", Build.VERSION.SDK_INT);
            // Extras are added after the fixed fields, so an extra with the same key replaces that
            // field's value.
            if (extras != null) {
                for (Map.Entry<String, String> entry : extras.entrySet()) {
                    info.put(entry.getKey(), entry.getValue());
                }
            }

            JSONObject body = new JSONObject();
            // The timestamp is read once so the same string goes into the body and into the digest
            // below.
            String ts = Long.toString(System.currentTimeMillis());
            String appId = context.getListener().getAppKey();
            body.put("info", info);
            body.put("app_id", appId);
            body.put("", ts);
            // The digest input is timestamp, app id and key concatenated in that order, e.g. "123"
            // + "A" + "K" hashes "123AK".
            body.put("", FileCache.md5Hex((ts + appId + key).getBytes()));

            List<String> transType = new ArrayList<String>(1);
            if (SdkConstants.forceUpgrade) {
                // plain body, marked as Trans-Type 0
                data = body.toString().getBytes();
                transType.add("0");
            } else {
                data = CryptoUtil.encryptWithHeader(body.toString().getBytes(), "");
                transType.add("1");
            }
            headers.put("Trans-Type", transType);
            List<String> who = new ArrayList<String>(1);
            who.add(engineVersion);
            headers.put("Who", who);
        } catch (Exception e) {
        }

        // data stays null only when an exception was thrown before either branch assigned it.
        if (data != null) {
            HttpClient.postWithHeaders(url, data, "application/json; charset=utf-8", headers, callback);
        }
    }

}
