package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * Stand-in for the app's backend: topics and search. A topic is made by create_topic or by the
 * first post naming it; members join and leave, visits are counted, and the star ranking and the
 * daily task scores come from the members' posts in the topic. Topic feeds and the search answer
 * from the posts PostRoutes keeps; search words are counted for the hot words and trending lists.
 */
public final class TopicRoutes implements Routes {
    /** Daily task limits: posts, likes on posts, comments, likes on comments. */
    static final int POST_LIMIT = 3;
    static final int LIKE_LIMIT = 10;
    static final int COMMENT_LIMIT = 5;

    static final class Topic {
        final String hash;
        final String name;
        final String lang;
        final String creator;
        String category = "other";
        String introduction = "";
        long views;
        /** uid to join time, in joining order. */
        final Map<String, Long> members = new LinkedHashMap<>();
        final Set<String> visitors = new LinkedHashSet<>();

        Topic(String hash, String name, String lang, String creator) {
            this.hash = hash;
            this.name = name;
            this.lang = lang;
            this.creator = creator;
        }
    }

    private final Map<String, Topic> topics = new LinkedHashMap<>();
    /** Search words by how often they were searched. */
    private final Map<String, Integer> searches = new HashMap<>();
    private StandInServer server;

    @Override
    public void register(StandInServer server) {
        this.server = server;
        server.route("/api/topic/manage/create_topic", this::create);
        server.route("/api/topic/home/id", this::home);
        server.route("/api/topic/member/join", r -> membership(r, true));
        server.route("/api/topic/member/exit", r -> membership(r, false));
        server.route("/api/topic/member/visit", this::visit);
        server.route("/api/topic/member/list", this::members);
        server.route("/api/topic/member/admin_list", this::admins);
        server.route("/api/topic/member/join_topic_list", this::joinedList);
        server.route("/api/topic/ground/index", this::ground);
        server.route("/api/topic/rank/list", this::rank);
        server.route("/api/topic/rank/realtime", this::daily);
        server.route("/api/api/tag/trending_items_by_page", r -> tagItems(r, true));
        server.route("/api/api/tag/recent_items_by_page", r -> tagItems(r, false));
        server.route("/api/api/tag/featured_items_by_page", r -> tagItems(r, true));
        server.route("/api/api/tag/reco", this::reco);
        server.route("/api/api/search/query", this::search);
        server.route("/api/api/search/search", this::searchMix);
        server.route("/api/api/search/association", this::association);
        server.route("/api/api/search/hot_word", this::hotWords);
        server.route("/api/api/search/trending", this::trending);
        server.route("/api/api/search/trend_tag", this::trendTags);
    }

    /** The hash the server gives a topic name. */
    public static String hashOf(String name) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(
                    name.trim().toLowerCase(Locale.ROOT).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 8; i++) {
                sb.append(String.format("%02x", d[i]));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Seeds a topic (or describes the one of that name) and lets members join it; returns its hash. */
    public synchronized String addTopic(String name, String category, String introduction, String creator,
                                        String... members) {
        Topic t = topics.computeIfAbsent(hashOf(name), h -> new Topic(h, name, "hindi", creator)); // the start device's language, as the app names it
        t.category = category;
        t.introduction = introduction;
        t.members.putIfAbsent(creator, System.currentTimeMillis());
        for (String uid : members) {
            t.members.putIfAbsent(uid, System.currentTimeMillis());
        }
        return t.hash;
    }

    /** How many topics uid joined. */
    synchronized int joinedCount(String uid) {
        return joinedBy(uid).size();
    }

    /** A post names its topics: unknown ones are made, and the author joins each. */
    synchronized void posted(PostRoutes.Post p) {
        for (int i = 0; i < p.tags.size(); i++) {
            Topic t = topics.get(p.tagHashes.get(i));
            if (t == null) {
                t = new Topic(p.tagHashes.get(i), p.tags.get(i), p.lang, p.uid);
                topics.put(t.hash, t);
            }
            t.members.putIfAbsent(p.uid, System.currentTimeMillis());
        }
    }

    private String uid(StandInServer.Request r) {
        return PostRoutes.caller(server, r);
    }

    private PostRoutes posts() {
        return server.part(PostRoutes.class);
    }

    // ---- topics ----

    private synchronized StandInServer.Reply create(StandInServer.Request r) {
        String uid = uid(r);
        String name = r.param("name").trim();
        if (uid == null || uid.isEmpty()) {
            return Wire.fail(401, "login required");
        }
        if (name.isEmpty() || name.length() > 50) {
            return Wire.fail(400, "invalid topic name");
        }
        String hash = hashOf(name);
        if (!topics.containsKey(hash)) {
            Topic t = new Topic(hash, name, r.param("topic_language"), uid);
            t.members.put(uid, System.currentTimeMillis());
            topics.put(hash, t);
        }
        JsonObject data = new JsonObject();
        data.addProperty("tag", topics.get(hash).name);
        data.addProperty("tag_hash", hash);
        return Wire.ok(data, true);
    }

    private synchronized StandInServer.Reply home(StandInServer.Request r) {
        Topic t = topics.get(r.param("taghash"));
        if (t == null) {
            return Wire.fail(404, "no such topic");
        }
        t.views++;
        String uid = uid(r);
        JsonObject data = new JsonObject();
        JsonObject topic = topicJson(t);
        topic.addProperty("introduction", t.introduction);
        data.add("topic", topic);
        data.addProperty("joined", uid != null && t.members.containsKey(uid) ? "yes" : "no");
        data.addProperty("status", "normal");
        data.add("notice", new JsonArray());
        JsonArray rank = new JsonArray();
        for (JsonObject m : ranked(t)) {
            if (rank.size() < 9) {
                rank.add(memberHead(m));
            }
        }
        data.add("rank_member", rank);
        List<String> uids = new ArrayList<>(t.members.keySet());
        JsonArray fresh = new JsonArray();
        for (int i = uids.size() - 1; i >= 0 && fresh.size() < 9; i--) {
            fresh.add(memberHead(member(t, uids.get(i), 0)));
        }
        data.add("new_member", fresh);
        JsonObject action = new JsonObject();
        action.addProperty("member", t.members.size());
        action.addProperty("member_alias", String.valueOf(t.members.size()));
        int count = 0;
        for (String size : new String[]{"video_size", "picture_size", "moment_size"}) {
            count += topic.get(size).getAsInt();
        }
        action.addProperty("all_content_send_alias", String.valueOf(count));
        data.add("action_data", action);
        return Wire.ok(data, true);
    }

    private synchronized StandInServer.Reply membership(StandInServer.Request r, boolean join) {
        Topic t = topics.get(r.param("taghash"));
        String uid = uid(r);
        if (t == null) {
            return Wire.fail(404, "no such topic");
        }
        if (uid == null || uid.isEmpty()) {
            return Wire.fail(401, "login required");
        }
        if (join) {
            t.members.putIfAbsent(uid, System.currentTimeMillis());
        } else if (uid.equals(t.creator)) {
            return Wire.fail(403, "the admin cannot leave");
        } else {
            t.members.remove(uid);
        }
        return Wire.ok(null, false);
    }

    private synchronized StandInServer.Reply visit(StandInServer.Request r) {
        Topic t = topics.get(r.param("taghash"));
        if (t == null) {
            return Wire.fail(404, "no such topic");
        }
        String uid = uid(r);
        if (uid != null && !uid.isEmpty()) {
            t.visitors.remove(uid);
            t.visitors.add(uid);
        }
        return Wire.ok(null, false);
    }

    /** order "score" ranks by score, else newest members first; paged by start_uid. */
    private synchronized StandInServer.Reply members(StandInServer.Request r) {
        Topic t = topics.get(r.param("taghash"));
        if (t == null) {
            return Wire.fail(404, "no such topic");
        }
        List<JsonObject> list;
        if ("score".equals(r.param("order")) || "rank".equals(r.param("order"))) {
            list = ranked(t);
        } else {
            list = new ArrayList<>();
            List<String> uids = new ArrayList<>(t.members.keySet());
            for (int i = uids.size() - 1; i >= 0; i--) {
                list.add(member(t, uids.get(i), 0));
            }
        }
        int size = Math.max(1, PostRoutes.toInt(r.param("size")));
        boolean started = r.param("start_uid").isEmpty();
        JsonArray data = new JsonArray();
        for (JsonObject m : list) {
            if (started && data.size() < size) {
                data.add(m);
            }
            if (m.get("uid").getAsString().equals(r.param("start_uid"))) {
                started = true;
            }
        }
        return Wire.ok(data, true);
    }

    private synchronized StandInServer.Reply admins(StandInServer.Request r) {
        Topic t = topics.get(r.param("taghash"));
        if (t == null) {
            return Wire.fail(404, "no such topic");
        }
        JsonArray data = new JsonArray();
        data.add(member(t, t.creator, 0));
        return Wire.ok(data, true);
    }

    /** The topics target_uid joined, newest first, paged by cursor (an index) and size. */
    private synchronized StandInServer.Reply joinedList(StandInServer.Request r) {
        String target = r.param("target_uid").isEmpty() ? uid(r) : r.param("target_uid");
        List<Topic> joined = joinedBy(target);
        int from = PostRoutes.toInt(r.param("cursor"));
        int size = Math.max(1, PostRoutes.toInt(r.param("size")));
        return Wire.ok(cate("joined", joined, from, size), true);
    }

    /** part: categories to show, e.g. "joined,visited,special"; each with up to 6 topics. */
    private synchronized StandInServer.Reply ground(StandInServer.Request r) {
        String target = r.param("target_uid").isEmpty() ? uid(r) : r.param("target_uid");
        JsonArray data = new JsonArray();
        for (String part : r.param("part").split(",")) {
            List<Topic> list = new ArrayList<>();
            if ("joined".equals(part)) {
                list = joinedBy(target);
            } else if ("visited".equals(part)) {
                for (Topic t : topics.values()) {
                    if (target != null && t.visitors.contains(target)) {
                        list.add(t);
                    }
                }
            } else if ("special".equals(part)) {
                list = byPosts();
            }
            if (!list.isEmpty()) {
                data.add(cate(part, list, 0, 6));
            }
        }
        return Wire.ok(data, true);
    }

    private synchronized StandInServer.Reply rank(StandInServer.Request r) {
        Topic t = topics.get(r.param("taghash"));
        if (t == null) {
            return Wire.fail(404, "no such topic");
        }
        String uid = uid(r);
        JsonObject data = new JsonObject();
        data.addProperty("updated", System.currentTimeMillis() / 1000);
        data.addProperty("joined", uid != null && t.members.containsKey(uid) ? "yes" : "no");
        JsonArray list = new JsonArray();
        String inRank = "no";
        for (JsonObject m : ranked(t)) {
            if (m.get("score").getAsInt() == 0) {
                break;
            }
            list.add(m);
            if (m.get("uid").getAsString().equals(uid)) {
                inRank = "yes";
                data.addProperty("user_position", m.get("position").getAsString());
            }
        }
        data.addProperty("in_rank", inRank);
        data.addProperty("user_score", uid == null ? 0 : score(t, uid, 0));
        data.add("rank_list", list);
        return Wire.ok(data, true);
    }

    /**
     * The caller's task progress today in this topic, with the limits: their posts in it, their
     * likes on its posts (HomeRoutes), their comments on its posts and likes on those comments
     * (CommentRoutes).
     */
    private synchronized StandInServer.Reply daily(StandInServer.Request r) {
        Topic t = topics.get(r.param("taghash"));
        if (t == null) {
            return Wire.fail(404, "no such topic");
        }
        String uid = uid(r);
        long since = startOfDay();
        Set<String> items = new HashSet<>();
        for (PostRoutes.Post p : posts().all()) {
            if (p.hasTag(t.hash)) {
                items.add(p.itemId);
            }
        }
        int likes = 0;
        int[] comments = {0, 0};
        if (uid != null) {
            for (Map.Entry<String, Long> like : server.part(HomeRoutes.class).likedBy(uid).entrySet()) {
                likes += items.contains(like.getKey()) && like.getValue() >= since ? 1 : 0;
            }
            comments = server.part(CommentRoutes.class).doneOn(uid, items, since);
        }
        JsonObject data = new JsonObject();
        data.addProperty("updated", System.currentTimeMillis() / 1000);
        data.addProperty("post", Math.min(POST_LIMIT, uid == null ? 0 : score(t, uid, since)));
        data.addProperty("post_limit", POST_LIMIT);
        data.addProperty("like_on_post", Math.min(LIKE_LIMIT, likes));
        data.addProperty("like_on_post_limit", LIKE_LIMIT);
        data.addProperty("comment", Math.min(COMMENT_LIMIT, comments[0]));
        data.addProperty("comment_limit", COMMENT_LIMIT);
        data.addProperty("like_on_comment", Math.min(LIKE_LIMIT, comments[1]));
        data.addProperty("like_on_comment_limit", LIKE_LIMIT);
        return Wire.ok(data, true);
    }

    // ---- feeds ----

    /** tag_hashs: the topic; trending puts topics' most voted/reposted first, recent is newest first. */
    private StandInServer.Reply tagItems(StandInServer.Request r, boolean trending) {
        String hash = r.param("tag_hashs");
        List<PostRoutes.Post> list = new ArrayList<>();
        for (PostRoutes.Post p : posts().all()) {
            if (p.hasTag(hash)) {
                list.add(p);
            }
        }
        if (trending) {
            list.sort((a, b) -> Integer.compare(b.votes.size(), a.votes.size()));
        }
        return mixPage(r, list);
    }

    /**
     * MixFollowResultEntity: data = [{post_list}] (feed items) and then the cards given, cursor = next
     * offset, empty at the end (a later page asked with it gets no posts).
     */
    private StandInServer.Reply mixPage(StandInServer.Request r, List<PostRoutes.Post> list, JsonObject... cards) {
        int from = r.param("cursor").isEmpty() && PostRoutes.toInt(r.param("page")) > 1 ? list.size()
                : PostRoutes.toInt(r.param("cursor"));
        int size = Math.max(1, PostRoutes.toInt(r.param("size")));
        JsonArray page = new JsonArray();
        for (int i = from; i < list.size() && page.size() < size; i++) {
            page.add(posts().toJson(list.get(i), r.host, uid(r)));
        }
        JsonObject mix = new JsonObject();
        mix.add("post_list", page);
        JsonArray data = new JsonArray();
        data.add(mix);
        for (JsonObject card : cards) {
            data.add(card);
        }
        JsonObject json = new JsonObject();
        json.addProperty("status", 1);
        json.addProperty("msg", "ok");
        json.addProperty("data", Wire.encrypt(data.toString()));
        json.addProperty("cursor", from + size < list.size() ? String.valueOf(from + size) : "");
        return StandInServer.Reply.json(json.toString());
    }

    /**
     * TagListRequestEntity: data = one TagEntity per topic category (its topics, and a colour of its
     * own made from its name), hot_tag = the busiest topics; both are sent as cipher text
     * (TagRecommendRequest decrypts "data" and "hot_tag").
     */
    private synchronized StandInServer.Reply reco(StandInServer.Request r) {
        Map<String, JsonArray> byCate = new LinkedHashMap<>();
        for (Topic t : topics.values()) {
            byCate.computeIfAbsent(t.category, k -> new JsonArray()).add(topicJson(t));
        }
        JsonArray data = new JsonArray();
        for (Map.Entry<String, JsonArray> e : byCate.entrySet()) {
            JsonObject tagEntity = new JsonObject();
            String color = String.format("#%06X", java.awt.Color.HSBtoRGB(
                    (e.getKey().hashCode() & 0xFFFF) / 65536f, 0.45f, 0.85f) & 0xFFFFFF);
            tagEntity.addProperty("cate1", e.getKey());
            tagEntity.addProperty("color1", color);
            tagEntity.addProperty("color2", color);
            tagEntity.add("ntags", e.getValue());
            data.add(tagEntity);
        }
        JsonArray hot = new JsonArray();
        for (Topic t : byPosts()) {
            if (hot.size() < 10) {
                hot.add(topicJson(t));
            }
        }
        JsonObject json = new JsonObject();
        json.addProperty("status", 1);
        json.addProperty("msg", "ok");
        json.addProperty("data", Wire.encrypt(data.toString()));
        json.addProperty("hot_tag", Wire.encrypt(hot.toString()));
        return StandInServer.Reply.json(json.toString());
    }

    // ---- search ----

    /** stype: 0 all, 1 video, 2 moment, 3 picture, 4 tag, 5 user; pagesize each, from page 1. */
    private StandInServer.Reply search(StandInServer.Request r) {
        String key = r.param("keyword").trim().toLowerCase(Locale.ROOT);
        if (key.isEmpty()) {
            return Wire.fail(400, "empty keyword");
        }
        int type = PostRoutes.toInt(r.param("stype"));
        int page = Math.max(1, PostRoutes.toInt(r.param("page")));
        int size = Math.max(1, PostRoutes.toInt(r.param("pagesize")));
        counted(key, page);
        JsonArray videos = new JsonArray();
        JsonArray pictures = new JsonArray();
        JsonArray moments = new JsonArray();
        for (PostRoutes.Post p : posts().all()) {
            if (!matches(p, key)) {
                continue;
            }
            JsonObject json = posts().toJson(p, r.host, uid(r));
            if ("video".equals(p.ctype)) {
                videos.add(json);
            } else if (Arrays.asList(HomeRoutes.PICTURES).contains(p.ctype)) {
                pictures.add(json);
            }
            // the moment grid shows a cover and plays media, as the Show tab does (HomeRoutes.MOMENT_PAGES)
            if (Arrays.asList(HomeRoutes.MOMENT_PAGES).contains(p.ctype)) {
                moments.add(json);
            }
        }
        JsonArray tags = topicsFor(key);
        JsonArray users = new JsonArray();
        for (AccountRoutes.User u : usersFor(key)) {
            users.add(server.part(UserRoutes.class).card(u.uid, uid(r)));
        }
        JsonObject data = new JsonObject();
        // a kind with nothing on this page is left out (the app makes a card of each kind present)
        addPage(data, "video_data", page(videos, type == 0 || type == 1, page, size));
        addPage(data, "moment_data", page(moments, type == 0 || type == 2, page, size));
        addPage(data, "picture_data", page(pictures, type == 0 || type == 3, page, size));
        addPage(data, "tag_data", page(tags, type == 0 || type == 4, page, size));
        addPage(data, "user_data", page(users, type == 0 || type == 5, page, size));
        data.addProperty("moment_index", 2);
        data.addProperty("picture_index", 4);
        data.addProperty("tag_index", 0);
        data.addProperty("user_index", 1);
        return Wire.ok(data, true);
    }

    /**
     * The search tab's post list: MixFollowResultEntity of posts matching keyword; its first page
     * also carries the users for keyword (user_list), the users suggested to the caller (user_card)
     * and the topics for keyword (topic_card; need_more when the server holds more topics than it shows).
     */
    private StandInServer.Reply searchMix(StandInServer.Request r) {
        String key = r.param("keyword").trim().toLowerCase(Locale.ROOT);
        List<PostRoutes.Post> list = new ArrayList<>();
        for (PostRoutes.Post p : posts().all()) {
            if (!key.isEmpty() && matches(p, key)) {
                list.add(p);
            }
        }
        counted(key, PostRoutes.toInt(r.param("page")));
        if (key.isEmpty() || PostRoutes.toInt(r.param("page")) > 1) {
            return mixPage(r, list);
        }
        int size = Math.max(1, PostRoutes.toInt(r.param("size")));
        UserRoutes relations = server.part(UserRoutes.class);
        JsonArray suggested = new JsonArray();
        for (String uid : relations.suggested(uid(r))) {
            if (suggested.size() < size) {
                suggested.add(relations.card(uid, uid(r)));
            }
        }
        JsonArray users = new JsonArray();
        for (AccountRoutes.User u : usersFor(key)) {
            users.add(relations.card(u.uid, uid(r)));
        }
        JsonArray found = topicsFor(key);
        JsonObject topicCard = new JsonObject();
        topicCard.addProperty("cate", r.param("keyword").trim());
        topicCard.addProperty("need_more", topics.size() > Math.min(size, found.size()) ? "yes" : "no");
        topicCard.add("items", page(found, true, 1, size));
        List<JsonObject> cards = new ArrayList<>();
        if (users.size() > 0) {
            cards.add(entry("user_list", users));
        }
        if (suggested.size() > 0) {
            cards.add(entry("user_card", suggested));
        }
        if (found.size() > 0) {
            cards.add(entry("topic_card", topicCard));
        }
        return mixPage(r, list, cards.toArray(new JsonObject[0]));
    }

    /** Suggestions for tips: topic names and searched words that start with or hold it. */
    private synchronized StandInServer.Reply association(StandInServer.Request r) {
        String tips = r.param("tips").trim().toLowerCase(Locale.ROOT);
        Set<String> words = new LinkedHashSet<>();
        for (String w : popular()) {
            if (w.startsWith(tips)) {
                words.add(w);
            }
        }
        for (Topic t : topics.values()) {
            if (t.name.toLowerCase(Locale.ROOT).contains(tips)) {
                words.add(t.name);
            }
        }
        int size = Math.max(1, PostRoutes.toInt(r.param("pagesize")));
        JsonArray list = new JsonArray();
        for (String w : words) {
            if (!tips.isEmpty() && list.size() < size) {
                JsonObject o = new JsonObject();
                o.addProperty("word", w);
                list.add(o);
            }
        }
        JsonObject data = new JsonObject();
        data.add("word_asso", list);
        return Wire.ok(data, true);
    }

    private synchronized StandInServer.Reply hotWords(StandInServer.Request r) {
        int max = Math.max(1, PostRoutes.toInt(r.param("max")));
        JsonArray data = new JsonArray();
        for (String w : popular()) {
            if (data.size() < max) {
                JsonObject o = new JsonObject();
                o.addProperty("word", w);
                data.add(o);
            }
        }
        return Wire.ok(data, true);
    }

    /** Trending: one row per topic category, its topics by post count. */
    private synchronized StandInServer.Reply trending(StandInServer.Request r) {
        Map<String, JsonArray> byCate = new LinkedHashMap<>();
        for (Topic t : byPosts()) {
            byCate.computeIfAbsent(t.category, k -> new JsonArray()).add(topicJson(t));
        }
        JsonArray data = new JsonArray();
        for (Map.Entry<String, JsonArray> e : byCate.entrySet()) {
            JsonObject row = new JsonObject();
            row.addProperty("name", e.getKey());
            row.add("trending", e.getValue());
            data.add(row);
        }
        return Wire.ok(data, true);
    }

    private synchronized StandInServer.Reply trendTags(StandInServer.Request r) {
        JsonArray data = new JsonArray();
        for (Topic t : byPosts()) {
            if (data.size() < 10) {
                data.add(topicJson(t));
            }
        }
        return Wire.ok(data, true);
    }

    // ---- helpers ----

    private static JsonObject entry(String name, com.google.gson.JsonElement value) {
        JsonObject entry = new JsonObject();
        entry.add(name, value);
        return entry;
    }

    /** The topics whose name holds key. */
    private synchronized JsonArray topicsFor(String key) {
        JsonArray list = new JsonArray();
        for (Topic t : topics.values()) {
            if (t.name.toLowerCase(Locale.ROOT).contains(key)) {
                list.add(topicJson(t));
            }
        }
        return list;
    }

    /** The users whose nickname holds key, among the posts' authors and the topics' members. */
    private List<AccountRoutes.User> usersFor(String key) {
        Set<String> uids = new LinkedHashSet<>();
        for (PostRoutes.Post p : posts().all()) {
            uids.add(p.uid);
        }
        synchronized (this) {
            for (Topic t : topics.values()) {
                uids.addAll(t.members.keySet());
            }
        }
        List<AccountRoutes.User> users = new ArrayList<>();
        for (String uid : uids) {
            AccountRoutes.User u = server.part(AccountRoutes.class).user(uid);
            if (u != null && u.nickname != null && u.nickname.toLowerCase(Locale.ROOT).contains(key)) {
                users.add(u);
            }
        }
        return users;
    }

    private static boolean matches(PostRoutes.Post p, String key) {
        if (p.title.toLowerCase(Locale.ROOT).contains(key)) {
            return true;
        }
        for (String tag : p.tags) {
            if (tag.toLowerCase(Locale.ROOT).contains(key)) {
                return true;
            }
        }
        return false;
    }

    /** A search is counted once, on its first page. */
    private synchronized void counted(String key, int page) {
        if (!key.isEmpty() && page <= 1) {
            searches.merge(key, 1, Integer::sum);
        }
    }

    private List<String> popular() {
        List<String> words = new ArrayList<>(searches.keySet());
        words.sort((a, b) -> searches.get(b) - searches.get(a));
        return words;
    }

    private static void addPage(JsonObject data, String name, JsonArray items) {
        if (items.size() > 0) {
            data.add(name, items);
        }
    }

    private static JsonArray page(JsonArray all, boolean wanted, int page, int size) {
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * size; wanted && i < all.size() && out.size() < size; i++) {
            out.add(all.get(i));
        }
        return out;
    }

    private List<Topic> joinedBy(String uid) {
        List<Topic> list = new ArrayList<>();
        for (Topic t : topics.values()) {
            if (uid != null && t.members.containsKey(uid)) {
                list.add(0, t);
            }
        }
        return list;
    }

    private List<Topic> byPosts() {
        Map<String, Integer> counts = new HashMap<>();
        for (PostRoutes.Post p : posts().all()) {
            for (String h : p.tagHashes) {
                counts.merge(h, 1, Integer::sum);
            }
        }
        List<Topic> list = new ArrayList<>(topics.values());
        list.sort((a, b) -> counts.getOrDefault(b.hash, 0) - counts.getOrDefault(a.hash, 0));
        return list;
    }

    /** The category's title, which the app shows as sent (TopicTagAdapter, TopicSidePanel). */
    private static final Map<String, String> CATE_TITLES = Map.of(
            "joined", "Joined topics", "visited", "Recently visited", "special", "Popular topics");

    private JsonObject cate(String name, List<Topic> list, int from, int size) {
        JsonObject cate = new JsonObject();
        cate.addProperty("category", CATE_TITLES.get(name));
        JsonArray items = new JsonArray();
        for (int i = from; i < list.size() && items.size() < size; i++) {
            items.add(topicJson(list.get(i)));
        }
        cate.add("topics", items);
        cate.addProperty("next", from + size < list.size() ? "yes" : "no");
        cate.addProperty("cursor", String.valueOf(from + size));
        return cate;
    }

    private JsonObject topicJson(Topic t) {
        int videos = 0;
        int pictures = 0;
        int moments = 0;
        String img = "";
        for (PostRoutes.Post p : posts().all()) {
            if (!p.hasTag(t.hash)) {
                continue;
            }
            if ("video".equals(p.ctype)) {
                videos++;
            } else if ("photos".equals(p.ctype)) {
                pictures++;
            } else {
                moments++;
            }
        }
        JsonObject json = new JsonObject();
        json.addProperty("tag", t.name);
        json.addProperty("tag_hash", t.hash);
        json.addProperty("taghash", t.hash);
        json.addProperty("tag_en", t.name);
        json.addProperty("lang", t.lang);
        json.addProperty("lan", t.lang);
        json.addProperty("category", t.category);
        json.addProperty("cate_en", t.category);
        json.addProperty("img", img);
        json.addProperty("views", t.views);
        json.addProperty("view_alias", String.valueOf(t.views));
        json.addProperty("video_size", videos);
        json.addProperty("picture_size", pictures);
        json.addProperty("moment_size", moments);
        json.addProperty("ishot", videos + pictures + moments >= 10 ? 1 : 0);
        return json;
    }

    /** Posts uid made in t since the given second (0: ever). */
    private int score(Topic t, String uid, long since) {
        int n = 0;
        for (PostRoutes.Post p : posts().all()) {
            if (p.uid.equals(uid) && p.hasTag(t.hash) && p.ctime >= since) {
                n++;
            }
        }
        return n;
    }

    /** Members by score, highest first (ties: earlier joiner first), with positions from 1. */
    private List<JsonObject> ranked(Topic t) {
        List<String> uids = new ArrayList<>(t.members.keySet());
        Map<String, Integer> scores = new HashMap<>();
        for (String uid : uids) {
            scores.put(uid, score(t, uid, 0));
        }
        uids.sort((a, b) -> scores.get(b) - scores.get(a));
        List<JsonObject> list = new ArrayList<>();
        for (int i = 0; i < uids.size(); i++) {
            list.add(member(t, uids.get(i), i + 1));
        }
        return list;
    }

    private JsonObject member(Topic t, String uid, int position) {
        AccountRoutes.User u = server.part(AccountRoutes.class).user(uid);
        JsonObject json = new JsonObject();
        json.addProperty("uid", uid);
        json.addProperty("nickname", u == null ? "" : u.nickname);
        json.addProperty("avatar", u == null ? "" : u.avatarUrl);
        json.addProperty("score", score(t, uid, 0));
        json.addProperty("position", position);
        json.addProperty("is_admin", uid.equals(t.creator) ? "yes" : "no");
        json.addProperty("follow_status", "no");
        return json;
    }

    private static JsonObject memberHead(JsonObject m) {
        JsonObject head = new JsonObject();
        head.add("uid", m.get("uid"));
        head.add("avatar", m.get("avatar"));
        head.add("position", m.get("position"));
        head.add("is_admin", m.get("is_admin"));
        return head;
    }

    private static long startOfDay() {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        return c.getTimeInMillis() / 1000;
    }
}
