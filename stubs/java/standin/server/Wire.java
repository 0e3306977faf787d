package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import com.ixnobex.feature.base.publish.crypto.CryptoHelper;

/**
 * Stand-in for the app's backend: the response envelope {"status","msg","data"} and the cipher of
 * the encrypted fields. The cipher is the app's own protocol cipher (CryptoHelper), so both ends
 * speak the same encoding.
 */
public final class Wire {
    private Wire() {
    }

    public static String encrypt(String plain) {
        return CryptoHelper.encrypt(plain);
    }

    public static String decrypt(String text) {
        return CryptoHelper.decrypt(text);
    }

    /** status 1 with data; encrypted: data is sent as the cipher text of its JSON. */
    public static StandInServer.Reply ok(JsonElement data, boolean encrypted) {
        JsonObject json = new JsonObject();
        json.addProperty("status", 1);
        json.addProperty("msg", "ok");
        if (data != null) {
            json.add("data", encrypted ? new JsonPrimitive(encrypt(data.toString())) : data);
        }
        return StandInServer.Reply.json(json.toString());
    }

    public static StandInServer.Reply fail(int status, String msg) {
        JsonObject json = new JsonObject();
        json.addProperty("status", status);
        json.addProperty("msg", msg);
        return StandInServer.Reply.json(json.toString());
    }
}
