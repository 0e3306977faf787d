/*
 * Static helpers shared by the request classes. They merge global common parameters with
 * per-request ones, optionally wrap or sign them, build urls, serialize parameter maps, provide
 * default headers, read a response charset and locate the cache directory. The static fields are
 * process-wide settings read when a request or client is created, so changes apply only to later
 * ones. Parameter maps are TreeMaps, so plain serialization follows key order.
 */
package com.ixnobex.feature.network.okhttp;

import android.text.TextUtils;

import com.ixnobex.library.base.BaseContext;
import com.ixnobex.library.base.util.HashUtils;
import com.ixnobex.library.base.util.UserAgentUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public final class RequestUtils {
    /**
     * When set, buildSignedParams takes its signature entries from it instead of hashing with
     * signSecret.
     */
    static HeaderProvider signer;
    /**
     * Copied first into each parameter map, so a caller's entry with the same key overrides it.
     */
    static final Map<String, String> commonParams = new HashMap<>();
    static ReportListener reportListener;
    static ClientConfigurator clientConfigurator;
    /**
     * Built once on demand and then returned as the same map instance.
     */
    private static Map<String, String> defaultHeaders;

    protected static String signSecret = "YOUR_SIGN_SECRET";


    public static String buildQuery(Map<String, String> params) {
        return QueryBuilder.build(params);
    }

    /**
     * With signed true, the merged map is serialized to JSON and returned as a single data entry,
     * with no signature. Otherwise the merged TreeMap is returned. For example, common {a=1} plus
     * {b=2} gives {a=1, b=2}, or one data entry whose JSON holds both.
     */
    public static Map<String, String> buildParams(Map<String, String> map, boolean signed) {
        TreeMap<String, String> params = copyCommonParams();
        if (map != null) {
            params.putAll(map);
        }
        if (signed) {
            String data = serializeParams(params, true);
            TreeMap<String, String> signedParams = new TreeMap<>();
            signedParams.put("data", data);
            return signedParams;
        } else {
            return params;
        }
    }

    /**
     * When signed, the JSON string is signed and returned as the signature entries plus data. When
     * unsigned, the key=value string is signed and the signature is added to the merged params.
     * For example, unsigned {a=1, b=2} serializes to a=1&b=2, and sign is the hash of that string
     * followed by signSecret. The sign key is added after hashing, so it is not covered by the
     * signature.
     */
    public static Map<String, String> buildSignedParams(Map<String, String> map, boolean signed) {
        TreeMap<String, String> params = copyCommonParams();
        if (map != null) {
            params.putAll(map);
        }
        if (signed) {
            String data = serializeParams(params, true);
            TreeMap<String, String> signedParams = new TreeMap<>();
            // 生成签名
            if (signer != null) {
                Map<String, String> sign = signer.getHeaders(data);
                for (Map.Entry<String, String> entry : sign.entrySet()) {
                    if (entry.getKey() != null && entry.getValue() != null) {
                        signedParams.put(entry.getKey(), entry.getValue());
                    }
                }
            } else {
                String sign = HashUtils.hash((data + signSecret).getBytes());
                signedParams.put("sign", sign);
            }
            // data is put after the signer's entries, so a signer entry named data is overwritten.
            signedParams.put("data", data);
            return signedParams;
        } else {
            String data = serializeParams(params, false);
            // 生成签名
            if (signer != null) {
                Map<String, String> sign = signer.getHeaders(data);
                params.putAll(sign);
                return params;
            } else {
                String sign = HashUtils.hash((data + signSecret).getBytes());
                params.put("sign", sign);
            }
            return params;
        }
    }

    /**
     * An empty baseUrl falls back to HttpManager's static base url. The query from QueryBuilder is
     * appended after ? only when it is non-empty.
     */
    public static String buildFullUrl(String baseUrl, String path, Map<String, String> params) {
        String url;
        if (TextUtils.isEmpty(baseUrl)) {
            url = HttpManager.getBaseUrl() + path;
        } else {
            url = baseUrl + path;
        }
        String query = RequestUtils.buildQuery(params);
        if (!TextUtils.isEmpty(query)) {
            url += "?" + query;
        }
        return url;
    }

    /**
     * Same prefix rule as buildFullUrl but with no query; ParamsRequest uses it for method 2.
     */
    public static String resolveUrl(String baseUrl, String path) {
        if (TextUtils.isEmpty(baseUrl)) {
            return HttpManager.getBaseUrl() + path;
        }
        return baseUrl + path;
    }

    /**
     * json为true时序列化成JSON，否则拼成key=value&形式
     */
    public static String serializeParams(Map<String, String> params, boolean json) {
        StringBuilder serializedParams = new StringBuilder();
        JSONObject jsonObject = new JSONObject();
        if (json) {
            if (params != null) {
                Iterator<Map.Entry<String, String>> entryIterator = params.entrySet().iterator();
                while (entryIterator.hasNext()) {
                    Map.Entry<String, String> entry = entryIterator.next();
                    try {
                        if (entry.getKey() != null && entry.getValue() != null) {
                            jsonObject.put(entry.getKey(), entry.getValue());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // A null map yields an empty JSON object, and pairs with a null key or value are left
            // out.
            serializedParams.append(jsonObject.toString());
        } else {
            if (params != null) {
                Iterator<Map.Entry<String, String>> entryIterator = params.entrySet().iterator();
                while (entryIterator.hasNext()) {
                    Map.Entry<String, String> entry = entryIterator.next();
                    if (entry.getKey() != null && entry.getValue() != null) {
                        String key = entry.getKey();
                        String value = entry.getValue();
                        // Keys and values are joined as they are, without encoding.
                        serializedParams.append(key + "=" + value + "&");
                    }
                }
                int serializedParamsLength = serializedParams.length();
                // Drops the trailing &; for example a=1&b=2& becomes a=1&b=2, and an empty result
                // stays empty.
                serializedParams.setLength(Math.max(serializedParamsLength - 1, 0));
            }
        }
        return serializedParams.toString();
    }

    public static synchronized Map<String, String> getDefaultHeaders() {
        // An empty cached map is treated as unbuilt and rebuilt.
        if (defaultHeaders != null && !defaultHeaders.isEmpty()) {
            return defaultHeaders;
        }
        defaultHeaders = new HashMap<>();
        defaultHeaders.put("User-Agent", UserAgentUtils.getUserAgent());
        defaultHeaders.put("Accept-Encoding", "gzip");
        return defaultHeaders;
    }

    public String parseCharset(Response response) {
        String charset = "UTF-8";
        Headers headers = response.headers();
        if (headers != null) {
            String contentType = headers.get("Content-Type");
            if (!TextUtils.isEmpty(contentType)) {
                try {
                    // A Content-Type without a charset, such as text/html, gives a null charset(),
                    // and an unparsable one gives a null MediaType. Both throw here and fall back
                    // to UTF-8.
                    charset = MediaType.parse(contentType).charset().name();
                } catch (Exception e) {
                    // 如果charset里有非法字符
                    charset = "UTF-8";
                }
            }
        }
        return charset;
    }

    public static TreeMap<String, String> copyCommonParams() {
        TreeMap<String, String> params = new TreeMap<>();
        params.putAll(commonParams);
        return params;
    }

    /**
     * 设置签名用的密钥
     */
    public static void setSignSecret(String secret) {
        signSecret = secret;
    }


    private static String cacheDirPath;

    /**
     * Memoized after the first non-empty path. It stays null when the app has no cache directory,
     * and HttpManager then builds clients without a disk cache.
     */
    public static String getCacheDirPath() {
        if (TextUtils.isEmpty(cacheDirPath)) {
            File cache = BaseContext.getAppContext().getCacheDir();
            if (cache != null) {
                cacheDirPath = cache.getAbsolutePath();
            }
        }
        return cacheDirPath;
    }

    public static void setClientConfigurator(ClientConfigurator configurator) {
        clientConfigurator = configurator;
    }

}
