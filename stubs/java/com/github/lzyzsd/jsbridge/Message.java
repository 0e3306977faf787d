// Stand-in for JsBridge (com.github.lzyzsd.jsbridge), which no registry serves: only the members this project calls.
package com.github.lzyzsd.jsbridge;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** One message between the page and the app, as JSON. */
public class Message {
    String callbackId;
    String responseId;
    String responseData;
    String data;
    String handlerName;

    String toJson() {
        JSONObject o = new JSONObject();
        try {
            o.putOpt("callbackId", callbackId);
            o.putOpt("responseId", responseId);
            o.putOpt("responseData", responseData);
            o.putOpt("data", data);
            o.putOpt("handlerName", handlerName);
        } catch (JSONException ignored) {
            // putOpt only throws for non-finite numbers
        }
        return o.toString();
    }

    static List<Message> listFromJson(String json) {
        List<Message> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                Message m = new Message();
                m.callbackId = o.optString("callbackId", null);
                m.responseId = o.optString("responseId", null);
                m.responseData = o.has("responseData") ? o.get("responseData").toString() : null;
                m.data = o.has("data") ? o.get("data").toString() : null;
                m.handlerName = o.optString("handlerName", null);
                list.add(m);
            }
        } catch (JSONException e) {
            return list;
        }
        return list;
    }
}
