package standin.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's statistics log backend (/api/log/addlogs_public, the library's default
 * /api/app_log/addlogs too): "logdata" arrives in the app's cipher; the decrypted text holds events
 * ended by "|#|", each event's k=v pairs joined by '`'. The events are kept in memory.
 */
public final class StatisticsRoutes implements Routes {
    private final List<Map<String, String>> events = new ArrayList<>();

    @Override
    public void register(StandInServer server) {
        for (String path : new String[]{"/api/log/addlogs_public", "/api/app_log/addlogs"}) {
            server.route(path, request -> {
                String data = request.param("logdata");
                String text = data.isEmpty() ? "" : Wire.decrypt(data);
                if (text.isEmpty()) return Wire.fail(0, "no logdata");
                List<Map<String, String>> batch = new ArrayList<>();
                for (String entry : text.split("\\|#\\|")) {
                    if (entry.isEmpty()) continue;
                    Map<String, String> event = new LinkedHashMap<>();
                    for (String pair : entry.split("`")) {
                        int eq = pair.indexOf('=');
                        if (eq <= 0) return Wire.fail(0, "bad pair: " + pair);
                        event.put(pair.substring(0, eq), pair.substring(eq + 1));
                    }
                    batch.add(event);
                }
                synchronized (events) {
                    events.addAll(batch);
                }
                return Wire.ok(null, false);
            });
        }
    }

    /** Every event uploaded so far, in arrival order. */
    public List<Map<String, String>> events() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }
}
