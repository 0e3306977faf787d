package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Stand-in for the app's start-path backends: the domain host's escape map
 * (/api/escape/domain/get: {"old","new"} host pairs, sent encrypted) and the upgrade offer
 * (/api/app/device/update: the stored offer when its version code "verc" is newer than the one the
 * app sends, else no data).
 */
public final class AppRoutes implements Routes {
    private final JsonArray domains = new JsonArray();
    private JsonObject upgrade;

    @Override
    public void register(StandInServer server) {
        server.route("/api/escape/domain/get", request -> {
            synchronized (domains) {
                return Wire.ok(domains.deepCopy(), true);
            }
        });
        server.route("/api/app/device/update", request -> {
            synchronized (this) {
                boolean newer = upgrade != null && upgrade.has("verc")
                        && upgrade.get("verc").getAsLong() > PostRoutes.toInt(request.param("verc"));
                return Wire.ok(newer ? upgrade.deepCopy() : null, false);
            }
        });
    }

    /** Maps an old host (as it appears in the app's URLs) to a new one. */
    public void putDomain(String oldHost, String newHost) {
        JsonObject pair = new JsonObject();
        pair.addProperty("old", oldHost);
        pair.addProperty("new", newHost);
        synchronized (domains) {
            domains.add(pair);
        }
    }

    /** Offers an upgrade: ver, verc (its version code), url, title, content, isforce, interval (seconds). */
    public synchronized void offerUpgrade(JsonObject offer) {
        upgrade = offer.deepCopy();
    }
}
