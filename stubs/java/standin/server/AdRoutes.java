package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Stand-in for the ad mediation backend (/api/adserver/mediation/get/): the placements kept in
 * memory. Each placement lists the network requests the mediator tries in priority order; every
 * change raises the config's version code.
 */
public final class AdRoutes implements Routes {
    private final JsonArray placements = new JsonArray();
    private int version = 0;

    @Override
    public void register(StandInServer server) {
        server.route("/api/adserver/mediation/get*", request -> {
            JsonObject data = new JsonObject();
            synchronized (placements) {
                data.addProperty("versioncode", String.valueOf(version));
                data.add("adPlacements", placements.deepCopy());
            }
            return Wire.ok(data, false);
        });
    }

    /** Adds (or replaces) a placement; requests are {platform, unitid, count, priority, ext}. */
    public void putPlacement(String id, String format, JsonArray adRequests) {
        JsonObject placement = new JsonObject();
        placement.addProperty("id", id);
        placement.addProperty("format", format);
        placement.add("adRequests", adRequests.deepCopy());
        synchronized (placements) {
            for (int i = 0; i < placements.size(); i++) {
                if (id.equals(placements.get(i).getAsJsonObject().get("id").getAsString())) {
                    placements.remove(i);
                    break;
                }
            }
            placements.add(placement);
            version++;
        }
    }
}
