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
 * - its house network (/ad_request): the house ads stored for a slot, each answered as a native
 *   picture ad, a banner (an html snippet) or a native video ad with its VAST document, whose
 *   impression, click and video trackers come back to /noah/track (and the charge log, /chargelog);
 *   house VAST video documents (/noah/vast?id=);
 * - its stats upload (/collect): the uploaded lines are kept.
 */
public final class AdRoutes implements Routes {
    private final JsonArray placements = new JsonArray();
    private int version = 0;

    private final JsonObject globalConfig = new JsonObject();
    private final Map<String, JsonObject> slots = new LinkedHashMap<>();
    private final Map<String, Double> prices = new LinkedHashMap<>();
    private final Map<String, List<JsonObject>> houseAds = new LinkedHashMap<>();
    private final Map<String, Integer> houseTurns = new LinkedHashMap<>();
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
            // The house network's request names its slot by asid (the adn node's asid in the slot
            // config) and the kinds it takes by ulink_ad_types: 1 native (picture or video), 8 banner,
            // anything else all kinds. The adapter shows the first ad of the answer.
            JsonObject body = body(request);
            String slot = str(body, "asid");
            if (slot.isEmpty()) {
                slot = request.param("slot_key");
            }
            String types = str(body, "ulink_ad_types");
            String base = "http://" + request.host + "/noah/track/";
            JsonArray ads = new JsonArray();
            synchronized (this) {
                List<JsonObject> stored = houseAds.get(slot);
                if (stored != null) {
                    // Each request starts one ad further along the slot's list, so the ads take turns.
                    int turn = houseTurns.merge(slot, 1, Integer::sum) - 1;
                    for (int i = 0; i < stored.size(); i++) {
                        JsonObject ad = stored.get((turn + i) % stored.size());
                        boolean banner = "banner".equals(str(ad, "kind"));
                        if ("8".equals(types) && !banner || "1".equals(types) && banner) {
                            continue;
                        }
                        ads.add(houseAd(ad, base));
                    }
                }
            }
            return StandInServer.Reply.json(ads.toString());
        });
        // A tracker hit: /noah/track/<event>/<ad id>.
        server.route("/noah/track/*", request -> {
            String[] parts = request.path.split("/");
            tracked.add(parts[parts.length - 2] + ":" + parts[parts.length - 1]);
            return new StandInServer.Reply(204, "text/plain", new byte[0]);
        });
        // The house network's charge log (the trackers every house ad reports to besides its own).
        server.route("/chargelog", request -> {
            tracked.add("charge:" + new String(request.body, StandardCharsets.UTF_8));
            return StandInServer.Reply.json("{\"code\":0}");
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

    /**
     * Adds a house ad to a slot: {id, kind (native, video or banner), title, description, cta,
     * landingpage_url, icon_url, cover_url, w, h; a video's video_url and duration (s)}; the files
     * are served by FileRoutes.
     */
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

    /** The house-ad tracker hits, as "event:id", and the charge log's bodies, as "charge:body". */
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

    /** One stored house ad as the house network answers it; its trackers lead back to base. */
    private static JsonObject houseAd(JsonObject ad, String base) {
        String id = str(ad, "id");
        String kind = str(ad, "kind");
        String track = base + "%s/" + id;
        JsonObject out = new JsonObject();
        out.addProperty("id", id);
        out.addProperty("search_id", UUID.randomUUID().toString());
        out.addProperty("title", str(ad, "title"));
        out.addProperty("description", str(ad, "description"));
        out.addProperty("landingpage_url", str(ad, "landingpage_url"));
        out.addProperty("advertiser_name", str(ad, "advertiser_name"));
        out.addProperty("dsp_name", "house");
        out.addProperty("track_type", 0);
        out.addProperty("imp_tracurl", String.format(track, "imp"));
        out.addProperty("click_tracurl", String.format(track, "click"));
        int w = ad.has("w") ? ad.get("w").getAsInt() : 0;
        int h = ad.has("h") ? ad.get("h").getAsInt() : 0;
        if ("banner".equals(kind)) {
            out.addProperty("ulink_ad_type", 8);
            JsonObject banner = new JsonObject();
            banner.addProperty("html_segment", "<a href=\"" + str(ad, "landingpage_url") + "\"><img src=\""
                    + str(ad, "cover_url") + "\" width=\"" + w + "\" height=\"" + h + "\"></a>");
            banner.addProperty("w", w);
            banner.addProperty("h", h);
            out.add("banner", banner);
            return out;
        }
        boolean video = "video".equals(kind);
        out.addProperty("ulink_ad_type", video ? 4 : 1);
        out.addProperty("cta", str(ad, "cta"));
        out.addProperty("icon_url", str(ad, "icon_url"));
        out.addProperty("cover_url", str(ad, "cover_url"));
        JsonObject images = new JsonObject();
        images.add("icon", image(str(ad, "icon_url"), 96, 96));
        images.add("cover", image(str(ad, "cover_url"), w, h));
        out.add("images", images);
        if (video) {
            JsonObject media = new JsonObject();
            media.addProperty("w", w);
            media.addProperty("h", h);
            media.addProperty("vast_xml", vast(ad, track, w, h));
            out.add("video", media);
        }
        return out;
    }

    private static JsonArray image(String url, int width, int height) {
        JsonObject image = new JsonObject();
        image.addProperty("url", url);
        image.addProperty("width", width);
        image.addProperty("height", height);
        JsonArray list = new JsonArray();
        list.add(image);
        return list;
    }

    /**
     * An inline VAST 3.0 document for a house video ad: its media file, impression, progress and
     * click trackers (track: the tracker url with %s for the event; the TrackingEvents carry the VAST
     * [TIMESTAMP] macro as t, which the SDK fills in when it sends them).
     */
    private static String vast(JsonObject ad, String track, int w, int h) {
        int seconds = ad.has("duration") ? ad.get("duration").getAsInt() : 10;
        StringBuilder events = new StringBuilder();
        for (String ev : new String[]{"start", "firstQuartile", "midpoint", "thirdQuartile", "complete", "mute", "unmute"}) {
            events.append("<Tracking event=\"").append(ev).append("\"><![CDATA[").append(String.format(track, "vast_" + ev))
                    .append("?t=[TIMESTAMP]]]></Tracking>");
        }
        return "<VAST version=\"3.0\"><Ad id=\"" + str(ad, "id") + "\"><InLine><AdSystem>house</AdSystem>"
                + "<AdTitle>" + str(ad, "title") + "</AdTitle><Description>" + str(ad, "description") + "</Description>"
                + "<Impression><![CDATA[" + String.format(track, "vast_imp") + "]]></Impression><Creatives><Creative><Linear>"
                + String.format("<Duration>00:%02d:%02d</Duration>", seconds / 60, seconds % 60)
                + "<TrackingEvents>" + events + "</TrackingEvents><VideoClicks><ClickThrough><![CDATA["
                + str(ad, "landingpage_url") + "]]></ClickThrough><ClickTracking><![CDATA[" + String.format(track, "vast_click")
                + "]]></ClickTracking></VideoClicks><MediaFiles><MediaFile delivery=\"progressive\""
                + " type=\"video/mp4\" width=\"" + w + "\" height=\"" + h + "\"><![CDATA[" + str(ad, "video_url")
                + "]]></MediaFile></MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>";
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
}
