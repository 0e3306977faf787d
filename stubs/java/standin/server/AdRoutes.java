package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the ad backends, all from what is kept in memory:
 * - the mediator's placements (/api/ and /vapi/adserver/mediation/get/): each placement lists the network
 *   requests the mediator tries in priority order; every change raises the config's version code;
 * - the ad SDK's config server (/noah/fetch_config_all, /noah/fetch_config): the global config, the
 *   slots (slot_key, ad_type, mediations = waterfall nodes of adns) and the caller's context data;
 * - its price servers (/sdkserver/price_request, /adns/noah/bidding_server/enquiry_price): the
 *   stored price of each (adn id, placement id);
 * - its house network (/ad_request): the house ads stored for a slot, whose impression and click
 *   trackers come back to /noah/track; house VAST video documents (/noah/vast?id=);
 * - its stats upload (/collect): the uploaded lines are kept.
 */
public final class AdRoutes implements Routes {
    private final JsonArray placements = new JsonArray();
    private int version = 0;

    private final JsonObject globalConfig = new JsonObject();
    private final Map<String, JsonObject> slots = new LinkedHashMap<>();
    private final Map<String, Double> prices = new LinkedHashMap<>();
    private final Map<String, List<JsonObject>> houseAds = new LinkedHashMap<>();
    private final Map<String, String> vastDocs = new LinkedHashMap<>();
    private final List<String> tracked = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> statLines = Collections.synchronizedList(new ArrayList<String>());

    @Override
    public void register(StandInServer server) {
        StandInServer.Handler mediation = request -> {
            JsonObject data = new JsonObject();
            synchronized (placements) {
                data.addProperty("versioncode", String.valueOf(version));
                data.add("adPlacements", placements.deepCopy());
            }
            // The app's Retrofit client decrypts every response's "data" (DecryptInterceptor).
            return Wire.ok(data, true);
        };
        // The test and the app's default placement URLs (ad_config_base_url: /vapi/...).
        server.route("/api/adserver/mediation/get*", mediation);
        server.route("/vapi/adserver/mediation/get*", mediation);
        server.route("/noah/fetch_config_all", request -> configReply(body(request), null));
        server.route("/noah/fetch_config", request -> {
            JsonObject body = body(request);
            String slotKey = str(body, "slot_key");
            synchronized (this) {
                if (!slots.containsKey(slotKey)) {
                    return code(1, "no such slot");
                }
            }
            return configReply(body, slotKey);
        });
        server.route("/sdkserver/price_request", request -> {
            JsonObject body = body(request);
            JsonArray list = new JsonArray();
            for (JsonElement e : arr(body, "adn_list")) {
                JsonObject adn = e.getAsJsonObject();
                Double price = price(adn.get("adn_id").getAsInt(), str(adn, "placement_id"));
                if (price != null) {
                    JsonObject item = new JsonObject();
                    item.addProperty("adn_id", adn.get("adn_id").getAsInt());
                    item.addProperty("placement_id", str(adn, "placement_id"));
                    item.addProperty("price", String.valueOf(price));
                    item.addProperty("currency", "USD");
                    list.add(item);
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("search_price_id", UUID.randomUUID().toString());
            data.add("adn_list", list);
            JsonObject json = new JsonObject();
            json.addProperty("code", 0);
            json.add("data", data);
            return StandInServer.Reply.json(json.toString());
        });
        server.route("/adns/noah/bidding_server/enquiry_price", request -> {
            JsonObject body = body(request);
            JsonArray list = new JsonArray();
            for (JsonElement e : arr(body, "adn_info")) {
                JsonObject adn = e.getAsJsonObject();
                Double price = price(adn.get("id").getAsInt(), str(adn, "placement_id"));
                if (price != null) {
                    JsonObject item = new JsonObject();
                    item.addProperty("id", adn.get("id").getAsInt());
                    item.addProperty("placement_id", str(adn, "placement_id"));
                    item.addProperty("code", 1);
                    item.addProperty("price", String.valueOf(price));
                    list.add(item);
                }
            }
            if (list.size() == 0) {
                return code(3, "no price");
            }
            JsonObject json = new JsonObject();
            json.addProperty("code", 1);
            json.addProperty("bid_id", UUID.randomUUID().toString());
            json.add("adn_info", list);
            return StandInServer.Reply.json(json.toString());
        });
        server.route("/ad_request", request -> {
            JsonObject body = body(request);
            String slot = str(body, "slot_key");
            if (slot.isEmpty()) {
                slot = request.param("slot_key");
            }
            String base = "http://" + request.host + "/noah/track";
            JsonArray ads = new JsonArray();
            synchronized (this) {
                List<JsonObject> stored = houseAds.get(slot);
                if (stored != null) {
                    for (JsonObject ad : stored) {
                        JsonObject copy = ad.deepCopy();
                        String id = str(ad, "id");
                        copy.addProperty("search_id", UUID.randomUUID().toString());
                        copy.add("imp_urls", one(base + "?ev=imp&id=" + id));
                        copy.add("clicks_urls", one(base + "?ev=click&id=" + id));
                        copy.addProperty("imp_tracurl", base + "?ev=imp&id=" + id);
                        copy.addProperty("click_tracurl", base + "?ev=click&id=" + id);
                        ads.add(copy);
                    }
                }
            }
            return StandInServer.Reply.json(ads.toString());
        });
        server.route("/noah/track", request -> {
            tracked.add(request.param("ev") + ":" + request.param("id"));
            return new StandInServer.Reply(204, "text/plain", new byte[0]);
        });
        server.route("/noah/vast", request -> {
            String xml;
            synchronized (this) {
                xml = vastDocs.get(request.param("id"));
            }
            return xml == null ? StandInServer.Reply.error(404, "no such vast")
                    : new StandInServer.Reply(200, "application/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
        });
        server.route("/collect", request -> {
            for (String line : new String(request.body, StandardCharsets.UTF_8).split("\n")) {
                if (!line.isEmpty()) {
                    statLines.add(line);
                }
            }
            return StandInServer.Reply.json("{\"code\":0}");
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

    /** Sets a global config value (expire, encrypt, local_cache, cache_dur_*, ...). */
    public synchronized void putGlobal(String key, String value) {
        globalConfig.addProperty(key, value);
    }

    /**
     * Adds (or replaces) an SDK slot: adType 1 native, 2-4 banner, 5 interstitial, 6 rewarded;
     * nodes are {adn_node_type (1 waterfall, 2 bidding), priority, adns: [{adn_id, placement_id,
     * state, adn_bid_type, ...}]}.
     */
    public synchronized void putSlot(String slotKey, int adType, JsonArray nodes, JsonObject sdkConfigs) {
        JsonObject slot = new JsonObject();
        slot.addProperty("slot_key", slotKey);
        slot.addProperty("ad_type", adType);
        slot.add("sdk_configs", sdkConfigs == null ? new JsonObject() : sdkConfigs.deepCopy());
        slot.add("mediations", nodes.deepCopy());
        slots.put(slotKey, slot);
    }

    /** The price the price servers give for (adn id, placement id). */
    public synchronized void putPrice(int adnId, String placementId, double price) {
        prices.put(adnId + "/" + placementId, price);
    }

    /** Adds a house ad {id, title, description, landingpage_url, cover_url, ...} to a slot. */
    public synchronized void putHouseAd(String slotKey, JsonObject ad) {
        List<JsonObject> list = houseAds.get(slotKey);
        if (list == null) {
            list = new ArrayList<>();
            houseAds.put(slotKey, list);
        }
        list.add(ad.deepCopy());
    }

    /** Stores a house VAST video document, served at /noah/vast?id=. */
    public synchronized void putVast(String id, String xml) {
        vastDocs.put(id, xml);
    }

    /** The house-ad tracker hits, as "ev:id". */
    public List<String> tracked() {
        synchronized (tracked) {
            return new ArrayList<>(tracked);
        }
    }

    /** The stats lines the SDK uploaded. */
    public List<String> statLines() {
        synchronized (statLines) {
            return new ArrayList<>(statLines);
        }
    }

    private synchronized Double price(int adnId, String placementId) {
        return prices.get(adnId + "/" + placementId);
    }

    /** {code 0, data {global_config, slot_configs (one slot or all), context_data}}. */
    private synchronized StandInServer.Reply configReply(JsonObject body, String slotKey) {
        JsonArray slotConfigs = new JsonArray();
        for (JsonObject slot : slots.values()) {
            if (slotKey == null || slotKey.equals(str(slot, "slot_key"))) {
                slotConfigs.add(slot.deepCopy());
            }
        }
        JsonObject context = new JsonObject();
        context.addProperty("client_ip", "127.0.0.1");
        context.addProperty("country", str(body, "country"));
        JsonObject data = new JsonObject();
        data.add("global_config", globalConfig.deepCopy());
        data.add("slot_configs", slotConfigs);
        data.add("context_data", context);
        JsonObject json = new JsonObject();
        json.addProperty("code", 0);
        json.add("data", data);
        return StandInServer.Reply.json(json.toString());
    }

    private static StandInServer.Reply code(int code, String msg) {
        JsonObject json = new JsonObject();
        json.addProperty("code", code);
        json.addProperty("msg", msg);
        return StandInServer.Reply.json(json.toString());
    }

    private static JsonObject body(StandInServer.Request request) {
        try {
            JsonElement e = JsonParser.parseString(new String(request.body, StandardCharsets.UTF_8));
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static JsonArray arr(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static JsonArray one(String s) {
        JsonArray a = new JsonArray();
        a.add(s);
        return a;
    }
}
