package com.elravo.sdk.common.net.request;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * Reads a 200 response as JSON: an object goes to onObjectResponse, an array to onArrayResponse;
 * any other status or body to onFailure().
 */
public abstract class JsonResponseCallback implements HttpCallback {
    protected final Context context;

    public JsonResponseCallback(Context context) {
        this.context = context;
    }

    public abstract void onFailure();

    public abstract void onObjectResponse(JSONObject json);

    public abstract void onArrayResponse(JSONArray json);

    @Override
    public void onResponse(HttpResponse response) {
        if (response.code != 200) {
            onFailure();
            return;
        }
        try {
            String text = response.body.readString().trim();
            if (text.startsWith("{")) {
                onObjectResponse(new JSONObject(text));
                return;
            }
            if (text.startsWith("[")) {
                onArrayResponse(new JSONArray(text));
                return;
            }
        } catch (IOException | JSONException e) {
            // falls through to onFailure
        }
        onFailure();
    }
}
