package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the app's net-log tick backend (/api/parser/tick/front/5000): "tickdata" is a JSON
 * array of per-API result entries; the entries are kept in memory.
 */
public final class NetLogRoutes implements Routes {
    private final List<JsonElement> entries = new ArrayList<>();

    @Override
    public void register(StandInServer server) {
        server.route("/api/parser/tick/front/5000", request -> {
            String data = request.param("tickdata");
            if (data.isEmpty()) return Wire.fail(0, "no tickdata");
            synchronized (entries) {
                for (JsonElement e : JsonParser.parseString(data).getAsJsonArray()) {
                    entries.add(e);
                }
            }
            return Wire.ok(null, false);
        });
    }

    public List<JsonElement> entries() {
        synchronized (entries) {
            return new ArrayList<>(entries);
        }
    }
}
