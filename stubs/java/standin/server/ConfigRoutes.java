package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Stand-in for the app's remote config backend (/api/app/new_conf/get): sections of functions
 * kept in memory, each section stamped with "utime" when it changes. A request names the sections
 * it has in section_utimes ("<section>_<utime>" joined); the answer holds every other section.
 */
public final class ConfigRoutes implements Routes {
    private final JsonObject sections = new JsonObject();

    @Override
    public void register(StandInServer server) {
        server.route("/api/app/new_conf/get", request -> {
            String known = request.param("section_utimes");
            JsonObject answer = new JsonObject();
            synchronized (sections) {
                for (Map.Entry<String, JsonElement> e : sections.entrySet()) {
                    long utime = e.getValue().getAsJsonObject().get("utime").getAsLong();
                    if (!known.contains(e.getKey() + "_" + utime)) {
                        answer.add(e.getKey(), e.getValue().deepCopy());
                    }
                }
            }
            return Wire.ok(answer, true);
        });
    }

    /** A copy of one function of a section (empty when there is none). */
    public JsonObject get(String section, String function) {
        synchronized (sections) {
            JsonObject s = sections.getAsJsonObject(section);
            return s != null && s.has(function) ? s.getAsJsonObject(function).deepCopy() : new JsonObject();
        }
    }

    /** Stores one function of a section, e.g. ("cmsflow", "splash", {"items":[...]}). */
    public void put(String section, String function, JsonObject value) {
        synchronized (sections) {
            JsonObject s = sections.has(section) ? sections.getAsJsonObject(section) : new JsonObject();
            JsonObject v = value.deepCopy();
            long utime = System.currentTimeMillis() / 1000;
            if (s.has("utime") && s.get("utime").getAsLong() >= utime) {
                utime = s.get("utime").getAsLong() + 1;
            }
            v.addProperty("utime", utime);
            s.add(function, v);
            s.addProperty("utime", utime);
            sections.add(section, s);
        }
    }
}
