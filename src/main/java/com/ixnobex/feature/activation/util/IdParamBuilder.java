/*
 * Builds one encrypted id parameter from an aid and a gaid. Each non-empty value is encrypted with
 * the shared cipher and written as a key=value pair. The pairs are joined with a comma, and the
 * joined text is encrypted again. Empty inputs drop their pair, so the result holds both pairs,
 * one, or is empty.
 */
package com.ixnobex.feature.activation.util;

import android.text.TextUtils;

import com.ixnobex.feature.base.publish.crypto.CryptoHelper;

/**
 * 对id参数进行构建
 */
public class IdParamBuilder {

    /**
     * 构建param，aid、gaid（参数可为空）将进行拼接，eg:aid=xxx,gaid=yyy，再经encodeParam处理
     */
    public static String buildParams(String aid, String gaid) {
        String finalParam;
        String encodeAid = encodeParam(aid);
        String encodeGaid = encodeParam(gaid);
        String aidInfo = formatParam("aid", encodeAid);
        String gaidInfo;
        // Four cases: both present gives "aid=E1,gaid=E2"; only aid gives "aid=E1"; only gaid
        // gives "gaid=E2". Both null or empty leaves gaidInfo empty and the result "".
        if (TextUtils.isEmpty(aidInfo)) {
            gaidInfo = formatParam("gaid", encodeGaid);
        } else if (TextUtils.isEmpty(encodeGaid)) {
            gaidInfo = aidInfo;
        } else {
            gaidInfo = aidInfo + "," + formatParam("gaid", encodeGaid);
        }
        if (!TextUtils.isEmpty(gaidInfo)) {
            // The joined string is encrypted as a whole, so each value inside has been through the
            // cipher twice.
            finalParam = encodeParam(gaidInfo);
        } else {
            finalParam = "";
        }
        return finalParam;
    }

    /**
     * 将参数按 key=xxx 的方式拼接
     */
    private static String formatParam(String key, String param) {
        // An empty result for empty input is what lets buildParams drop a missing pair.
        String eventParam = "";
        if (!TextUtils.isEmpty(param)) {
            eventParam = key + "="
                    + param;
        }
        return eventParam;
    }

    /**
     * 编码传参
     */
    public static String encodeParam(String param) {
        // Null or empty input gives "" without touching the cipher. Otherwise the text goes to the
        // shared cipher's encrypt.
        String encodeParam = "";
        if (!TextUtils.isEmpty(param)) {
            encodeParam = CryptoHelper.getCipher().encrypt(param);
        }
        return encodeParam;
    }

}
