/*
 * Rewrites the JSON body of each successful response: it reports the "status" field through the
 * event manager, decrypts the string under "data" and puts the parsed result back, then attaches a
 * new body. Failed responses, and all responses when no cipher is set, pass through unchanged.
 */
package com.ixnobex.feature.network.okhttp.interceptor;

import android.text.TextUtils;

import com.ixnobex.feature.base.host.StringCipher;
import com.ixnobex.feature.network.okhttp.OkHttpEventManager;
import com.ixnobex.library.base.log.LogManager;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;
import org.json.JSONTokener;

public class DecryptInterceptor implements Interceptor {

    private StringCipher cipher;
    private OkHttpEventManager statusReporter;

    public DecryptInterceptor(StringCipher cipher, OkHttpEventManager statusReporter) {
        this.cipher = cipher;
        this.statusReporter = statusReporter;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response resp = chain.proceed(chain.request());
        if (resp == null || !resp.isSuccessful()) {
            return resp;
        }

        if (cipher != null) {
            String raw = null;
            try {
                // Reading the body consumes it, so every path below must attach a new body; raw
                // stays null if this read throws, and the catch then sends an empty body.
                raw = resp.body().string();
                JSONObject json = new JSONObject(raw);
                // A missing status counts as 1, so a body without the field is marked successful.
                int status = json.optInt("status", 1);
                statusReporter.markSuccess(chain.call(), status == 1);
                String data = json.optString("data", "");
                if (!TextUtils.isEmpty(data)) {
                    String decrypted = cipher.decrypt(data);
                    // The decrypted text is parsed as JSON, so '{"id":7}' becomes a nested object
                    // and '[1,2]' an array; an empty result leaves "data" as an empty string.
                    json.putOpt("data", TextUtils.isEmpty(decrypted) ? "" : new JSONTokener(decrypted).nextValue());
                }
                String rewritten = json.toString();
                LogManager.debug("INemoService", "receive raw data: %s", rewritten);
                ResponseBody body = ResponseBody.create(resp.body().contentType(), rewritten);
                resp = resp.newBuilder().body(body).build();
            } catch (Exception ex) {
                ex.printStackTrace();
                LogManager.debug("INemoService", "phase raw data: failed", ex.getMessage());
                // Any failure, such as bad JSON or a failed decrypt, falls back to the text as
                // received.
                ResponseBody body = ResponseBody.create(resp.body().contentType(), raw == null ? "" : raw);
                resp = resp.newBuilder().body(body).build();
            }
        }
        return resp;
    }
}
