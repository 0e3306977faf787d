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

    public static void send(BusinessContext context, String engineVersion, String libVersionName, int libVersionCode,
                            String url, String key, Map<String, String> extras, HttpClient.Callback callback) {
        Context hostContext = BusinessContext.getAppContext();

        byte[] data = null;
        Map<String, List<String>> headers = new HashMap<String, List<String>>(3);
        try {
            JSONObject jSONObject1 = new JSONObject();
            jSONObject1.put("pkg", hostContext.getPackageName());
            jSONObject1.put("pkg_ve", AppInfo.getVersionName());
            jSONObject1.put("pkg_vc", AppInfo.getVersionCode(BusinessContext.getAppContext()));
            jSONObject1.put("pkg_ch", StringUtils.nullToEmpty(context.getListener().getChannel()));
            jSONObject1.put("pkg_sver", context.getListener().getVersion());
            jSONObject1.put("sdk_pkg", "");
            jSONObject1.put("sdk_ve", libVersionName);
            jSONObject1.put("sdk_vc", libVersionCode);
            jSONObject1.put("sdk_ch", "");
            jSONObject1.put("net", NetworkUtil.getNetworkTypeName());
            jSONObject1.put("", DeviceInfo2.getTotalMemory() >> 10);
            jSONObject1.put("os_api", Build.VERSION.SDK_INT);
            if (extras != null) {
                for (Map.Entry<String, String> entry : extras.entrySet()) {
                    jSONObject1.put(entry.getKey(), entry.getValue());
                }
            }

            JSONObject jSONObject = new JSONObject();
            String ts = Long.toString(System.currentTimeMillis());
            String appId = context.getListener().getAppKey();
            jSONObject.put("info", jSONObject1);
            jSONObject.put("app_id", appId);
            jSONObject.put("", ts);
            jSONObject.put("", FileCache.md5Hex((ts + appId + key).getBytes()));

            List<String> transType = new ArrayList<String>(1);
            if (SdkConstants.forceUpgrade) {
                // plain body, marked as Trans-Type 0
                data = jSONObject.toString().getBytes();
                transType.add("0");
            } else {
                data = CryptoUtil.encryptWithHeader(jSONObject.toString().getBytes(), "");
                transType.add("1");
            }
            headers.put("Trans-Type", transType);
            List<String> who = new ArrayList<String>(1);
            who.add(engineVersion);
            headers.put("Who", who);
        } catch (Exception e) {
        }

        if (data != null) {
            HttpClient.postWithHeaders(url, data, "application/json; charset=utf-8", headers, callback);
        }
    }

}
