package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the app's backend: the home feeds (videos, pictures, moments/status posts), the
 * nearby post feed and posts by author, all read from the posts kept by PostRoutes (made through
 * /api/media/mw/upload_from_user), newest first. Reco feeds have no cursor in the request: each
 * request gives the device ("did") the newest posts that feed has not served it yet; once it has
 * served them all, a load more gets none and a pulled refresh ("up") starts a new round. Feed
 * "data" is sent with the protocol cipher (the app's DataRequest decrypts "data"). Items carry
 * "route" (the family the app puts in its action paths: video, dps, moment), "like", the viewer's
 * "islike" and the counted "view" (clicks), "share" and "download" (feedFields, which
 * PostRoutes.toJson adds to every post). The moment pages (the Show tab's grid, its vertical detail
 * and the Moments card's detail: moment/reco/all) show a cover and play media, so their feeds serve
 * MOMENT_PAGES.
 * Actions (InteractionRequest): /api/api/{route}/like (cancel=1 takes it back), dislike (not
 * interested: the viewer's feeds leave the post out), click, share, download (counted),
 * /api/api/user/user_like (the posts author_id liked, last liked first),
 * /api/api/collect/add (the viewer's favourites; /api/api/collect/info gives posts by id);
 * reports go to /api/api/feedback/inform and /api/api/feedback/report and are kept.
 * Articles: the reader template, /api/hub/content/get_article_detail (the article's data) and its page.
 */
public final class HomeRoutes implements Routes {

    static final int PAGE_SIZE = 10;
    static final String[] VIDEOS = {"video", "gif"};
    static final String[] PICTURES = {"photos", "picture"};
    static final String[] MOMENTS = {"text", "moment", "poll", "repost", "article", "photos"};
    static final String[] MOMENT_PAGES = {"moment", "video", "gif", "photos", "picture"};

    /** Per device and feed (did + path + clan + stype): the item ids that feed served it. */
    private final Map<String, Set<String>> served = new HashMap<>();
    /** item id -> uids that like it, with the time (s) of each like. */
    private final Map<String, Map<String, Long>> likes = new HashMap<>();
    /** uid -> item ids it marked not interested / collected. */
    private final Map<String, Set<String>> disliked = new HashMap<>();
    private final Map<String, Set<String>> collected = new HashMap<>();
    /** "action item_id" -> count (click, share, download). */
    private final Map<String, Integer> counts = new HashMap<>();
    private final List<Map<String, String>> feedback = new ArrayList<>();
    private StandInServer server;

    @Override
    public void register(StandInServer server) {
        this.server = server;
        server.route("/api/api/video/reco/all", r -> reco(r, VIDEOS));
        server.route("/api/api/dps/reco/all", r -> reco(r, PICTURES));
        server.route("/api/api/moment/reco/all", r -> reco(r, MOMENT_PAGES));
        server.route("/api/api/reco/nearby", r -> reco(r));
        // A home tab's feed: data is {"items": [...]} (the app's HomeRecoEntity); "stype" picks the kind.
        // Without stype (the "all" tab) the items are videos and gifs, and a first page carries a
        // moment card and a picture card (HomeRecoEntity's "moment" and "picture").
        server.route("/api/api/reco/tab_reco", r -> reco(r, true, r.param("stype") == null || r.param("stype").isEmpty()
                ? VIDEOS : byStype(r.param("stype"))));
        server.route("/api/api/property/get_video_by_author", r -> byAuthor(r, VIDEOS));
        server.route("/api/api/property/get_picture_by_author", r -> byAuthor(r, PICTURES));
        server.route("/api/api/property/get_moment_by_author", r -> byAuthor(r, MOMENTS));
        server.route("/api/api/user/get_item_by_author", r -> byAuthor(r));
        server.route("/api/api/user/user_like", this::likedByAuthor);
        server.route("/api/api/property/get_top_items_by_author", r -> byAuthor(r, PICTURES));
        server.route("/api/api/*", this::action);
        server.route("/api/api/collect/add", r -> mark(collected, r));
        server.route("/api/api/collect/info", this::byIds);
        server.route("/api/api/feedback/inform", this::feedback);
        server.route("/api/api/feedback/report", this::feedback);
        // Articles (ArticleFragment): the reader template, the article data it is sent, the page.
        server.route(ARTICLE_TEMPLATE, r -> new StandInServer.Reply(200, "text/html; charset=utf-8",
                TEMPLATE.getBytes(java.nio.charset.StandardCharsets.UTF_8)));
        server.route("/api/hub/content/get_article_detail", this::article);
        server.route("/article/*", this::articlePage);
    }

    static final String ARTICLE_TEMPLATE = "/article/template.html";
    /** The reader page: it shows the title and text the app hands it (bridge handler setArticleData). */
    private static final String TEMPLATE = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>"
            + "<h2 id=\"t\"></h2><div id=\"c\"></div><script>function show(d){var a=JSON.parse(d);"
            + "document.getElementById('t').textContent=a.title||'';document.getElementById('c').textContent=a.content||'';}"
            + "document.addEventListener('WebViewJavascriptBridgeReady',function(){WebViewJavascriptBridge.registerHandler("
            + "'setArticleData',function(d){show(d);});});</script></body></html>";

    /** An article's data: title, author and text (the post's rich info, else its title). */
    private StandInServer.Reply article(StandInServer.Request r) {
        PostRoutes.Post p = select(null, "article").stream().filter(x -> x.itemId.equals(r.param("item_id")))
                .findFirst().orElse(null);
        if (p == null) {
            return Wire.fail(404, "no such article");
        }
        JsonObject data = server.part(PostRoutes.class).toJson(p, r.host, PostRoutes.caller(server, r));
        data.addProperty("content", p.richInfo.isEmpty() ? p.title : p.richInfo);
        return Wire.ok(data, true);
    }

    private StandInServer.Reply articlePage(StandInServer.Request r) {
        String id = r.path.substring(r.path.lastIndexOf('/') + 1);
        PostRoutes.Post p = select(null, "article").stream().filter(x -> x.itemId.equals(id)).findFirst().orElse(null);
        return p == null ? StandInServer.Reply.error(404, "no such article") : new StandInServer.Reply(200,
                "text/html; charset=utf-8", ("<html><body><h2>" + p.title + "</h2></body></html>")
                .getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    /** /api/api/{route}/{like|dislike|click|share|download}. */
    private synchronized StandInServer.Reply action(StandInServer.Request r) {
        String action = r.path.substring(r.path.lastIndexOf('/') + 1);
        String item = r.param("item_id");
        if (item == null || select(null).stream().noneMatch(p -> p.itemId.equals(item))) {
            return Wire.fail(404, "no such path or item");
        }
        String viewer = PostRoutes.caller(server, r);
        switch (action) {
            case "like":
                Map<String, Long> set = likes.computeIfAbsent(item, k -> new HashMap<>());
                if ("1".equals(r.param("cancel"))) {
                    set.remove(viewer);
                } else if (set.putIfAbsent(viewer, System.currentTimeMillis() / 1000) == null) {
                    PostRoutes.Post liked = select(null).stream().filter(p -> p.itemId.equals(item)).findFirst().get();
                    server.part(ImRoutes.class).interaction(viewer, liked.uid,
                            com.ixnobex.feature.privatemessage.proto.ImMsg.SystemMsgType.ContentUp, item,
                            liked.ctype, "", "", liked.title);
                }
                return Wire.ok(null, false);
            case "dislike":
                return mark(disliked, r);
            case "click":
            case "share":
            case "download":
                counts.merge(action + " " + item, 1, Integer::sum);
                return Wire.ok(null, false);
            default:
                return Wire.fail(404, "no such path");
        }
    }

    /** The posts named in item_ids (comma-joined), in that order; unknown ids are left out. */
    private StandInServer.Reply byIds(StandInServer.Request r) {
        List<PostRoutes.Post> all = select(null);
        List<PostRoutes.Post> matching = new ArrayList<>();
        for (String id : String.valueOf(r.param("item_ids")).split(",")) {
            all.stream().filter(p -> p.itemId.equals(id.trim())).findFirst().ifPresent(matching::add);
        }
        return page(r, matching, 0, matching.size(), 1, false);
    }

    private synchronized StandInServer.Reply mark(Map<String, Set<String>> marks, StandInServer.Request r) {
        marks.computeIfAbsent(PostRoutes.caller(server, r), k -> new LinkedHashSet<>()).add(r.param("item_id"));
        return Wire.ok(null, false);
    }

    private synchronized StandInServer.Reply feedback(StandInServer.Request r) {
        feedback.add(new HashMap<>(r.params));
        JsonObject data = new JsonObject();
        data.addProperty("feedback_id", String.valueOf(feedback.size()));
        return Wire.ok(data, true);
    }

    /** The reports sent so far (their request params). */
    public synchronized List<Map<String, String>> feedback() {
        return new ArrayList<>(feedback);
    }

    /** The item ids collected (favourites), by any user. */
    public synchronized List<String> collected() {
        List<String> all = new ArrayList<>();
        collected.values().forEach(all::addAll);
        return all;
    }

    /** The posts uid likes (item id -> time of the like, s), last liked first. */
    synchronized Map<String, Long> likedBy(String uid) {
        List<Map.Entry<String, Long>> list = new ArrayList<>();
        Set<String> existing = new HashSet<>();
        select(null).forEach(p -> existing.add(p.itemId));
        for (Map.Entry<String, Map<String, Long>> e : likes.entrySet()) {
            if (existing.contains(e.getKey()) && e.getValue().containsKey(uid)) {
                list.add(new java.util.AbstractMap.SimpleEntry<>(e.getKey(), e.getValue().get(uid)));
            }
        }
        list.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        Map<String, Long> out = new LinkedHashMap<>();
        list.forEach(e -> out.put(e.getKey(), e.getValue()));
        return out;
    }

    /**
     * What a feed item carries beside the post: its "route", "like" (how many users like it), the
     * viewer's "islike" and the counted "view" (clicks), "share" and "download".
     */
    synchronized void feedFields(JsonObject item, PostRoutes.Post p, String viewer) {
        Map<String, Long> likers = likes.getOrDefault(p.itemId, new HashMap<>());
        item.addProperty("route", contains(VIDEOS, p.ctype) ? "video" : contains(PICTURES, p.ctype) ? "dps" : "moment");
        item.addProperty("like", likers.size());
        item.addProperty("islike", viewer != null && likers.containsKey(viewer));
        item.addProperty("view", counts.getOrDefault("click " + p.itemId, 0));
        item.addProperty("share", counts.getOrDefault("share " + p.itemId, 0));
        item.addProperty("download", counts.getOrDefault("download " + p.itemId, 0));
    }

    /** How many users like the item. */
    synchronized int likesOf(String itemId) {
        return likes.getOrDefault(itemId, new HashMap<>()).size();
    }

    /** How often action (click, share, download) was sent for the item. */
    public synchronized int count(String action, String itemId) {
        return counts.getOrDefault(action + " " + itemId, 0);
    }

    /** A home tab's "stype" (picture, video, moment; none: every post) as post ctypes. */
    private static String[] byStype(String stype) {
        switch (String.valueOf(stype)) {
            case "picture":
                return PICTURES;
            case "video":
                return VIDEOS;
            case "moment":
                return MOMENT_PAGES;
            default:
                return new String[0];
        }
    }

    /** ctypes empty: every post. */
    private StandInServer.Reply reco(StandInServer.Request r, String... ctypes) {
        return reco(r, false, ctypes);
    }

    /** The page is made outside this part's lock (PostRoutes.toJson asks the user part, which asks this one). */
    private StandInServer.Reply reco(StandInServer.Request r, boolean wrapped, String... ctypes) {
        List<PostRoutes.Post> unseen = unseen(r, select(null, ctypes));
        return page(r, unseen, 0, Math.min(unseen.size(), PAGE_SIZE), toInt(r.param("page"), 0), wrapped);
    }

    /** The posts of matching this feed has not served the device, its page now marked served. */
    private synchronized List<PostRoutes.Post> unseen(StandInServer.Request r, List<PostRoutes.Post> matching) {
        matching.removeIf(p -> disliked.getOrDefault(PostRoutes.caller(server, r), new LinkedHashSet<>()).contains(p.itemId));
        String key = r.param("did") + "|" + r.path + "|" + r.param("clan") + "|" + r.param("stype");
        Set<String> seen = served.computeIfAbsent(key, k -> new HashSet<>());
        List<PostRoutes.Post> unseen = new ArrayList<>(matching);
        unseen.removeIf(p -> seen.contains(p.itemId));
        if (unseen.isEmpty() && "up".equals(r.param("direction"))) {
            // everything was served: a pulled refresh starts a new round
            seen.clear();
            unseen = matching;
        }
        int to = Math.min(unseen.size(), PAGE_SIZE);
        unseen.subList(0, to).forEach(p -> seen.add(p.itemId));
        return unseen;
    }

    /** The posts author_id liked, last liked first, by page and page_size. */
    private StandInServer.Reply likedByAuthor(StandInServer.Request r) {
        Map<String, Long> liked = likedBy(r.param("author_id"));
        List<PostRoutes.Post> all = select(null);
        List<PostRoutes.Post> matching = new ArrayList<>();
        for (String id : liked.keySet()) {
            all.stream().filter(p -> p.itemId.equals(id)).findFirst().ifPresent(matching::add);
        }
        return byPage(r, matching);
    }

    private StandInServer.Reply byAuthor(StandInServer.Request r, String... ctypes) {
        return byPage(r, select(r.param("author_id"), ctypes));
    }

    private StandInServer.Reply byPage(StandInServer.Request r, List<PostRoutes.Post> matching) {
        int page = Math.max(1, toInt(r.param("page"), 1));
        int size = toInt(r.param("page_size"), PAGE_SIZE);
        int from = Math.min(matching.size(), (page - 1) * size);
        int to = Math.min(matching.size(), from + size);
        return page(r, matching, from, to, page, false);
    }

    private StandInServer.Reply page(StandInServer.Request r, List<PostRoutes.Post> matching, int from, int to, int page,
                                     boolean wrapped) {
        PostRoutes posts = server.part(PostRoutes.class);
        String viewer = PostRoutes.caller(server, r);
        JsonArray data = new JsonArray();
        for (int i = from; i < to; i++) {
            data.add(posts.toJson(matching.get(i), r.host, viewer));
        }
        JsonObject json = new JsonObject();
        json.addProperty("status", 1);
        json.addProperty("msg", "ok");
        JsonObject items = new JsonObject();
        items.add("items", data);
        if (wrapped && page <= 1 && (r.param("stype") == null || r.param("stype").isEmpty())) {
            items.add("moment", card(posts, r, viewer, "Moments", 2, MOMENT_PAGES));
            items.add("picture", card(posts, r, viewer, "Pictures", 5, PICTURES));
        }
        json.addProperty("data", Wire.encrypt(wrapped ? items.toString() : data.toString()));
        // The page after this one, 0 when there is none.
        json.addProperty("next", to < matching.size() ? Math.max(page, 1) + 1 : 0);
        return StandInServer.Reply.json(json.toString());
    }

    /** A card of the newest posts of ctypes (ContentCardEntity: title, index in the list, data). */
    private JsonObject card(PostRoutes posts, StandInServer.Request r, String viewer, String title, int index,
                            String... ctypes) {
        JsonArray data = new JsonArray();
        for (PostRoutes.Post p : select(null, ctypes)) {
            if (data.size() < PAGE_SIZE) {
                data.add(posts.toJson(p, r.host, viewer));
            }
        }
        JsonObject card = new JsonObject();
        card.addProperty("title", title);
        card.addProperty("index", index);
        card.add("data", data);
        return card;
    }

    private List<PostRoutes.Post> select(String uid, String... ctypes) {
        List<PostRoutes.Post> out = new ArrayList<>();
        for (PostRoutes.Post p : server.part(PostRoutes.class).all()) {
            if ((uid == null || p.uid.equals(uid)) && (ctypes.length == 0 || contains(ctypes, p.ctype))) {
                out.add(p);
            }
        }
        return out;
    }

    private static boolean contains(String[] values, String v) {
        for (String s : values) {
            if (s.equals(v)) {
                return true;
            }
        }
        return false;
    }

    private static int toInt(String s, int def) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
