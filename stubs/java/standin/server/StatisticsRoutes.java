package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the app's statistics log backend (/api/app_log/addlogs): "logdata" arrives in the
 * app's cipher; each upload's decrypted payload is kept in memory.
 */
public final class StatisticsRoutes implements Routes {
    private final List<JsonElement> uploads = new ArrayList<>();

    @Override
    public void register(StandInServer server) {
        server.route("/api/app_log/addlogs", request -> {
            String data = request.param("logdata");
            if (data.isEmpty()) return Wire.fail(0, "no logdata");
            JsonElement payload = JsonParser.parseString(Wire.decrypt(data));
            synchronized (uploads) {
                uploads.add(payload);
            }
            return Wire.ok(null, false);
        });
    }

    public List<JsonElement> uploads() {
        synchronized (uploads) {
            return new ArrayList<>(uploads);
        }
    }
}
