package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's push backend: the push token each device reports (sync_status, "ftk")
 * and the push messages waiting for a device, which the app's polling worker pulls from
 * /api/center/ping/notify (each one is handed out once). Each message gets the server's ids:
 * "message_id" and the number "id" (the app keys a message's notification by it). Downloads of media
 * are plain GETs of the files FileRoutes stores.
 */
public final class SaveRoutes implements Routes {
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, List<JsonObject>> waiting = new HashMap<>();
    private int lastId = 1000;

    @Override
    public void register(StandInServer server) {
        server.route("/api/user/profile/sync_status", this::syncStatus);
        server.route("/api/center/ping/notify", this::pingNotify);
    }

    // ---- for tests and the other parts of the stand-in server ----

    /** Queues a push message (the app's MessageRequestEntity fields) for the device did. */
    public synchronized void push(String did, JsonObject message) {
        waiting.computeIfAbsent(did, k -> new ArrayList<>()).add(send(message));
    }

    /** A message as the server sends it (through FCM or the pull): with its ids. */
    public synchronized JsonObject send(JsonObject message) {
        JsonObject sent = message.deepCopy();
        lastId++;
        sent.addProperty("id", lastId);
        sent.addProperty("message_id", "msg" + lastId);
        return sent;
    }

    /** The push token the device did reported last, or null. */
    public synchronized String tokenOf(String did) {
        return tokens.get(did);
    }

    private synchronized StandInServer.Reply syncStatus(StandInServer.Request request) {
        String did = request.param("did");
        String ftk = request.param("ftk");
        if (ftk.isEmpty()) {
            return Wire.fail(0, "ftk is empty");
        }
        tokens.put(did, ftk);
        JsonObject data = new JsonObject();
        data.addProperty("ftk", ftk);
        return Wire.ok(data, false);
    }

    private synchronized StandInServer.Reply pingNotify(StandInServer.Request request) {
        List<JsonObject> list = waiting.remove(request.param("did"));
        JsonArray data = new JsonArray();
        if (list != null) {
            for (JsonObject message : list) {
                data.add(message);
            }
        }
        return Wire.ok(data, true);
    }
}
