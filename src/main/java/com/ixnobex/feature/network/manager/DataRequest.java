/*
 * Runs an HTTP request whose JSON body may carry encrypted fields, converts the body to T and
 * reports per-API outcomes to NetLogHelper. execute stamps the start time before the inherited
 * request flow runs. A transport failure arrives in onFailure and an unsuccessful response is
 * counted in onResponse. A body handed to parse is decrypted and converted by parseData before
 * logResult records it. Statistics are written only while NetLogHelper reports that it is enabled.
 */
package com.ixnobex.feature.network.manager;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.ixnobex.feature.base.host.StringCipher;
import com.ixnobex.feature.network.NetworkManagerImpl;
import com.ixnobex.feature.network.okhttp.ParamsRequest;
import com.ixnobex.feature.network.request.netlog.NetLogHelper;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @param <T> data数据类型
 */
@Deprecated
public class DataRequest<T> extends ParamsRequest<T> {
    /**
     * Keys whose string values parseData decrypts and re-parses; subclasses may override
     * getEncryptedKeys to change them.
     */
    private static final String[] DATA_KEYS = new String[]{"data", "opdata"};
    private String apiKey;
    private ParamsRequest.RequestBuilder2<T> callback2;
    private long startTime;

    public DataRequest(ParamsRequest.RequestBuilder2<T> builder) {
        super(builder);
        callback2 = builder;
        // The request path is the statistics key; an empty path makes NetLogHelper ignore every
        // record for this request.
        apiKey = callback2.path;
    }

    @Override
    protected String buildUrl(RequestBuilder2<T> builder) {
        return super.buildUrl(builder);
    }

    @Override
    public void execute() {
        // Stamped before the request starts so recorded costs cover the whole round trip in
        // milliseconds.
        startTime = System.currentTimeMillis();
        super.execute();
    }

    @Override
    public final T parse(Response response, String body) throws Exception {
        T data = parseData(body);
        logResult(body);
        return data;
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (NetLogHelper.getInstance().isEnabled() && !response.isSuccessful()) {
            // Non-2xx responses count as failures, together with their elapsed time.
            NetLogHelper.getInstance().recordResult(apiKey, false, false, System.currentTimeMillis() - startTime);
        }
        super.onResponse(call, response);
    }

    @Override
    public void onFailure(Call call, IOException e) {
        super.onFailure(call, e);

        if (NetLogHelper.getInstance().isEnabled()) {
            // Transport failures count as errors; a cost of 0 does no harm because recordError
            // ignores timing.
            NetLogHelper.getInstance().recordResult(apiKey, false, true, 0);
        }
    }

    private void logResult(String body) {
        if (!NetLogHelper.getInstance().isEnabled()) return;

        if (TextUtils.isEmpty(body)) {
            return;
        }
        // Defaults to 1, so a body without a status field, or one that fails to parse, is logged
        // as a success.
        int status = 1;
        try {
            JsonElement element = jsonParser.parse(body);
            if (element.getAsJsonObject().has("status")) {
                status = element.getAsJsonObject().get("status").getAsInt();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        NetLogHelper.getInstance().recordResult(apiKey, status == 1, false, System.currentTimeMillis() - startTime);
    }

    protected T parseData(String json) {
        JsonElement element = jsonParser.parse(json);
        // Example: in {"status":1,"data":"..."} the data string is decrypted, parsed and put back
        // as a JSON object before Gson converts the tree. The body must be an object and each
        // listed value a string, or the Gson accessors throw.
        if (shouldDecrypt()) {
            for (String key : getEncryptedKeys()) {
                if (!TextUtils.isEmpty(key) && element.getAsJsonObject().has(key)) {
                    JsonElement child = element.getAsJsonObject().get(key);
                    String asString = child.getAsString();
                    asString = decryptField(asString);
                    JsonElement childElement = jsonParser.parse(asString);
                    element.getAsJsonObject().add(key, childElement);
                }
            }
        }

        return gson.fromJson(element, getResponseType());
    }

    protected String decryptField(String src) {
        String result = src;
        StringCipher stringCipher = NetworkManagerImpl.getConfig().getHostProvider();
        if (stringCipher != null) {
            result = stringCipher.decrypt(src);
        }
        return result;
    }

    protected Type getResponseType() {
        // Yields a concrete type only when the instance is a subclass that fixes T, such as new
        // DataRequest<User>(builder){}.
        return ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    public boolean shouldDecrypt() {
        return NetworkManagerImpl.getConfig().isLogEnabled();
    }

    public String[] getEncryptedKeys() {
        return DATA_KEYS;
    }

    public static boolean isSuccess(String rawString) {
        if (TextUtils.isEmpty(rawString)) return false;
        try {
            JSONObject obj = new JSONObject(rawString);
            // optInt gives 0 for a missing status, so here, unlike logResult, such a body does not
            // count as a success.
            int status = obj.optInt("status");
            return status == 1;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static Map<String, String> getCommonHeaders() {
        return NetworkManagerImpl.getParams();
    }
}
