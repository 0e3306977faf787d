package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the app's backend: posting. Files go through the comments part's media upload
 * (/api/media/mw/upload_by_meta and its PUT target, with sapp "post"); a post names the stored
 * files (/api/media/mw/upload_from_user) and is kept in memory with its text, topics, poll and
 * repost (a "picture" post names one stored file). Also the word check, the risk check, poll
 * votes and the item info the app reads back (with its comment count from CommentRoutes, its route and
 * like counts from HomeRoutes, the author's follow status from UserRoutes).
 * TopicRoutes and the search read the posts kept here.
 */
public final class PostRoutes implements Routes {

    static final class Post {
        final String itemId;
        final String uid;
        final String ctype;
        final long ctime = System.currentTimeMillis() / 1000;
        String title = "";
        String richTitle = "";
        String richInfo = "";
        String lang = "";
        String background = "";
        String thumb = "";
        String pollType = "";
        long effectiveTime;
        int width;
        int height;
        int duration;
        long fileSize;
        String itemRid = "";
        final List<String> files = new ArrayList<>();
        final List<String> tags = new ArrayList<>();
        final List<String> tagHashes = new ArrayList<>();
        final List<JsonObject> options = new ArrayList<>();
        final Map<String, Integer> votes = new HashMap<>();

        Post(String itemId, String uid, String ctype) {
            this.itemId = itemId;
            this.uid = uid;
            this.ctype = ctype;
        }

        boolean hasTag(String hash) {
            return tagHashes.contains(hash);
        }
    }

    private final AtomicInteger nextId = new AtomicInteger(5000);
    /** Oldest first. */
    private final Map<String, Post> posts = new LinkedHashMap<>();
    private final Set<String> blockedWords = new HashSet<>();
    private final Map<String, String> riskyUsers = new HashMap<>();
    private volatile boolean articleTemplates = true;
    private StandInServer server;

    @Override
    public void register(StandInServer server) {
        this.server = server;
        server.route("/api/media/mw/upload_by_meta_user", this::checkUpload);
        server.route("/api/media/mw/multi_upload_by_meta_user", this::checkUploads);
        server.route("/api/media/mw/mult_upload_done", r -> Wire.fail(404, "no multipart upload"));
        server.route("/api/media/mw/upload_from_user", this::publish);
        server.route("/api/media/mw/del_from_user", this::delete);
        server.route("/api/media/mw/check_word", this::checkWord);
        server.route("/api/hub/userrisk/touch", this::riskTouch);
        server.route("/api/hub/content/poll", this::poll);
        server.route("/api/api/item/info", this::itemInfo);
        server.route("/api/media/mw/upload_tmp", this::uploadTmp);
    }

    /** Texts holding word fail the word check. */
    public synchronized void blockWord(String word) {
        blockedWords.add(word.toLowerCase(Locale.ROOT));
    }

    /** The risk check rejects uid's posting with tips. */
    public synchronized void markRisky(String uid, String tips) {
        riskyUsers.put(uid, tips);
    }

    /** From now on an article post's attachment names no reader template. */
    public void dropArticleTemplates() {
        articleTemplates = false;
    }

    synchronized Post post(String itemId) {
        return posts.get(itemId);
    }

    /** The posts, newest first. */
    synchronized List<Post> all() {
        List<Post> list = new ArrayList<>(posts.values());
        java.util.Collections.reverse(list);
        return list;
    }

    static String caller(StandInServer server, StandInServer.Request r) {
        String uid = server.part(AccountRoutes.class).uidOf(r.param("token"));
        return uid != null ? uid : r.param("uid");
    }

    // ---- media ----

    private StandInServer.Reply checkUpload(StandInServer.Request r) throws Exception {
        String postfix = "v".equals(r.param("ctype")) ? ".mp4" : ".jpg";
        return StandInServer.Reply.json(forwardCheck(r.host, r.param("filemd5"), r.param("filename"), postfix).toString());
    }

    /** opt: Base64 of [{filemd5, filesize, postfix, filename?}]; one check per file, in order. */
    private StandInServer.Reply checkUploads(StandInServer.Request r) throws Exception {
        JsonArray items = JsonParser.parseString(unbase64(r.param("opt"))).getAsJsonArray();
        JsonArray data = new JsonArray();
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject();
            String postfix = str(item, "postfix");
            JsonObject reply = forwardCheck(r.host, str(item, "filemd5"), str(item, "filename"),
                    postfix.isEmpty() ? ".jpg" : (postfix.startsWith(".") ? postfix : "." + postfix));
            JsonObject one = new JsonObject();
            one.addProperty("status", reply.get("status").getAsInt());
            if (reply.has("data")) {
                one.add("data", JsonParser.parseString(Wire.decrypt(reply.get("data").getAsString())));
            }
            data.add(one);
        }
        return Wire.ok(data, true);
    }

    /**
     * Asks the comments part's upload check (sapp "post") over HTTP, as any client would, for the
     * same host, so the PUT target it names is on the host the app called.
     */
    private JsonObject forwardCheck(String host, String md5, String filename, String postfix) throws Exception {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("sapp", "post");
        params.put("filemd5", md5);
        params.put("filename", filename);
        params.put("postfix", postfix);
        return JsonParser.parseString(new String(self(host, "/api/media/mw/upload_by_meta", params),
                StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private boolean stored(String filename) {
        try {
            self("127.0.0.1", "/media/file/" + filename, null);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** A request to this server for host, through its proxy port. */
    private byte[] self(String host, String path, Map<String, String> form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + host + path).openConnection(
                new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", server.port())));
        if (form != null) {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> e : form.entrySet()) {
                body.append(body.length() == 0 ? "" : "&").append(e.getKey()).append('=')
                        .append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        if (c.getResponseCode() != 200) {
            throw new java.io.IOException("status " + c.getResponseCode());
        }
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    /** A temporary file (the feedback log archive): a PUT target named by the given path. */
    private StandInServer.Reply uploadTmp(StandInServer.Request r) {
        String name = r.param("filename");
        if (name.isEmpty()) {
            return Wire.fail(400, "no filename");
        }
        JsonObject data = new JsonObject();
        data.addProperty("filename", name);
        data.addProperty("url_put", "http://" + r.host + "/media/put/" + name);
        return Wire.ok(data, true);
    }

    // ---- posts ----

    private StandInServer.Reply publish(StandInServer.Request r) {
        String uid = caller(server, r);
        if (uid == null || uid.isEmpty()) {
            return Wire.fail(401, "login required");
        }
        String ctype = r.param("ctype");
        Post p = new Post(String.valueOf(nextId.incrementAndGet()), uid, ctype);
        p.title = unbase64(r.param("title"));
        p.richTitle = unbase64(r.param("rich_title"));
        p.richInfo = unbase64(r.param("rich_info"));
        p.lang = r.param("lang");
        p.background = r.param("background");
        p.width = toInt(r.param("width"));
        p.height = toInt(r.param("height"));
        p.duration = toInt(r.param("duration"));
        p.fileSize = toInt(r.param("file_size"));
        if (containsBlocked(p.title)) {
            return Wire.fail(-2, "Included sensitive words here!Cannot be posted");
        }
        String tags = unbase64(r.param("tags"));
        String hashes = unbase64(r.param("tag_hash"));
        if (!tags.isEmpty()) {
            String[] names = tags.split(",");
            String[] hs = hashes.split(",", -1);
            for (int i = 0; i < names.length; i++) {
                p.tags.add(names[i]);
                p.tagHashes.add(i < hs.length && !hs[i].isEmpty() ? hs[i] : TopicRoutes.hashOf(names[i]));
            }
        }
        String opt = unbase64(r.param("opt"));
        switch (ctype) {
            case "video":
                if (!stored(r.param("filename"))) {
                    return Wire.fail(404, "file not uploaded");
                }
                p.files.add(r.param("filename"));
                if (!r.param("base64file").isEmpty()) {
                    p.thumb = "data:image/jpeg;base64," + r.param("base64file");
                }
                break;
            case "picture":
                if (!stored(r.param("filename"))) {
                    return Wire.fail(404, "file not uploaded");
                }
                p.files.add(r.param("filename"));
                break;
            case "photos":
                for (JsonElement e : JsonParser.parseString(opt).getAsJsonArray()) {
                    String name = str(e.getAsJsonObject(), "filename");
                    if (!stored(name)) {
                        return Wire.fail(404, "file not uploaded");
                    }
                    p.files.add(name);
                }
                break;
            case "poll":
                for (JsonElement e : JsonParser.parseString(opt).getAsJsonArray()) {
                    p.options.add(e.getAsJsonObject());
                }
                if (p.options.size() < 2) {
                    return Wire.fail(400, "a poll needs two options");
                }
                p.pollType = r.param("poll_type");
                p.effectiveTime = toInt(r.param("effective_time"));
                break;
            case "repost":
                p.itemRid = r.param("item_rid");
                break;
            default:
                if (p.title.trim().isEmpty()) {
                    return Wire.fail(400, "empty post");
                }
        }
        synchronized (this) {
            if (!p.itemRid.isEmpty() && !posts.containsKey(p.itemRid)) {
                return Wire.fail(404, "the reposted item is gone");
            }
            posts.put(p.itemId, p);
        }
        // Outside this part's lock: TopicRoutes reads the posts under its own.
        server.part(TopicRoutes.class).posted(p);
        JsonObject data = new JsonObject();
        data.addProperty("item_id", p.itemId);
        JsonObject json = new JsonObject();
        json.addProperty("status", 1);
        json.addProperty("msg", "ok");
        json.addProperty("item_id", p.itemId);
        json.addProperty("data", Wire.encrypt(data.toString()));
        return StandInServer.Reply.json(json.toString());
    }

    private synchronized StandInServer.Reply delete(StandInServer.Request r) {
        Post p = posts.get(r.param("item_id"));
        if (p == null) {
            return Wire.fail(404, "no such item");
        }
        if (!p.uid.equals(caller(server, r))) {
            return Wire.fail(403, "not allowed");
        }
        posts.remove(p.itemId);
        return Wire.ok(new JsonObject(), true);
    }

    /** Outside this part's lock: toJson asks the user and home parts. */
    private StandInServer.Reply itemInfo(StandInServer.Request r) {
        JsonArray data = new JsonArray();
        for (String id : r.param("item_ids").split(",")) {
            Post p = post(id.trim());
            if (p != null) {
                data.add(toJson(p, r.host, caller(server, r)));
            }
        }
        return Wire.ok(data, true);
    }

    /** text: Base64. result "true" when it holds a blocked word; after: the text. */
    private synchronized StandInServer.Reply checkWord(StandInServer.Request r) {
        String text = unbase64(r.param("text"));
        JsonObject data = new JsonObject();
        data.addProperty("result", containsBlocked(text) ? "true" : "false");
        data.addProperty("after", text);
        return Wire.ok(data, true);
    }

    private synchronized boolean containsBlocked(String text) {
        String lower = text.toLowerCase(Locale.ROOT);
        for (String w : blockedWords) {
            if (lower.contains(w)) {
                return true;
            }
        }
        return false;
    }

    private synchronized StandInServer.Reply riskTouch(StandInServer.Request r) {
        String tips = riskyUsers.get(caller(server, r));
        JsonObject data = new JsonObject();
        data.addProperty("want_to", r.param("want_to"));
        data.addProperty("result", tips == null ? "pass" : "reject");
        data.addProperty("tips", tips == null ? "" : tips);
        return Wire.ok(data, true);
    }

    /** One vote per user; poll_opt is the option's number from 1 (the app sends its position + 1). */
    private synchronized StandInServer.Reply poll(StandInServer.Request r) {
        Post p = posts.get(r.param("item_id"));
        String uid = caller(server, r);
        int opt = toInt(r.param("poll_opt")) - 1;
        if (p == null || p.options.isEmpty()) {
            return Wire.fail(404, "no such poll");
        }
        if (uid == null || uid.isEmpty()) {
            return Wire.fail(401, "login required");
        }
        if (opt < 0 || opt >= p.options.size()) {
            return Wire.fail(400, "no such option");
        }
        if (p.effectiveTime > 0 && System.currentTimeMillis() / 1000 > p.effectiveTime) {
            return Wire.fail(403, "the poll has ended");
        }
        if (p.votes.containsKey(uid)) {
            return Wire.fail(409, "already voted");
        }
        p.votes.put(uid, opt);
        JsonObject data = new JsonObject();
        data.addProperty("item_id", p.itemId);
        data.add("opt", options(p, uid, r.host));
        return Wire.ok(data, true);
    }

    // ---- JSON ----

    /**
     * A post in the app's content shape (item fields, author with viewer's follow status, topics,
     * attachments, its repost count, its newest comments, and HomeRoutes' feed fields: route, like
     * counts). Called holding no part's lock.
     */
    JsonObject toJson(Post p, String host, String viewer) {
        JsonObject json = new JsonObject();
        json.addProperty("item_id", p.itemId);
        json.addProperty("title", p.title);
        json.addProperty("rich_title", p.richTitle);
        json.addProperty("rich_info", p.richInfo);
        json.addProperty("ctype", p.ctype);
        json.addProperty("lang", p.lang);
        json.addProperty("ptime", p.ctime);
        json.addProperty("ctime", p.ctime);
        json.addProperty("utime", p.ctime);
        json.addProperty("show_title", p.title.isEmpty() ? 0 : 1);
        json.addProperty("comment", server.part(CommentRoutes.class).count(p.itemId));
        json.add("hot_comments", server.part(CommentRoutes.class).hot(p.itemId, viewer));
        json.addProperty("repost", all().stream().filter(x -> x.itemRid.equals(p.itemId)).count());
        AccountRoutes.User u = server.part(AccountRoutes.class).user(p.uid);
        JsonObject author = new JsonObject();
        author.addProperty("uid", p.uid);
        author.addProperty("nickname", u == null ? "" : u.nickname);
        author.addProperty("avatar", u == null ? "" : u.avatarUrl);
        author.addProperty("is_following", viewer != null && server.part(UserRoutes.class).follows(viewer, p.uid) ? 1 : 0);
        json.add("author", author);
        JsonArray ntags = new JsonArray();
        for (int i = 0; i < p.tags.size(); i++) {
            JsonObject tag = new JsonObject();
            tag.addProperty("tag", p.tags.get(i));
            tag.addProperty("tag_hash", p.tagHashes.get(i));
            tag.addProperty("taghash", p.tagHashes.get(i));
            ntags.add(tag);
        }
        json.add("ntags", ntags);
        JsonArray attachments = new JsonArray();
        for (String f : p.files) {
            JsonObject a = new JsonObject();
            String url = "http://" + host + "/media/file/" + f;
            a.addProperty("resource_id", f);
            a.addProperty("ctype", "video".equals(p.ctype) ? "video" : (f.endsWith(".gif") ? "gif" : "picture"));
            a.addProperty("url", url);
            a.addProperty("img", "video".equals(p.ctype) ? p.thumb : url);
            a.addProperty("img_big", "video".equals(p.ctype) ? p.thumb : url);
            a.addProperty("width", p.width);
            a.addProperty("height", p.height);
            a.addProperty("duration", p.duration);
            a.addProperty("fsize", p.fileSize);
            attachments.add(a);
        }
        if ("photos".equals(p.ctype) && attachments.size() > 0) {
            // a photo set: its first picture carries the set as "src" (PostEntity.getSubCtype, PhotosAttachView)
            JsonObject src = new JsonObject();
            src.addProperty("ctype", "photos");
            src.add("attachments", attachments.deepCopy());
            attachments.get(0).getAsJsonObject().add("src", src);
        }
        if ("video".equals(p.ctype) && !p.files.isEmpty()) {
            json.addProperty("url", attachments.get(0).getAsJsonObject().get("url").getAsString());
            json.addProperty("img", cover(p, host));
            json.addProperty("width", p.width);
            json.addProperty("height", p.height);
            json.addProperty("duration", p.duration);
            json.addProperty("fsize", p.fileSize);
        } else if (!p.files.isEmpty()) {
            json.addProperty("img", cover(p, host));
        }
        if ("text".equals(p.ctype) || "poll".equals(p.ctype) || "repost".equals(p.ctype)) {
            JsonObject a = new JsonObject();
            a.addProperty("ctype", p.ctype);
            a.addProperty("text", p.title);
            a.addProperty("background", p.background);
            if ("poll".equals(p.ctype)) {
                a.addProperty("poll_type", p.pollType);
                a.addProperty("effective_time", p.effectiveTime);
                a.add("opt", options(p, viewer, host));
            }
            if ("repost".equals(p.ctype)) {
                a.addProperty("item_rid", p.itemRid);
                Post src = post(p.itemRid);
                if (src != null) {
                    a.add("repost_data", toJson(src, host, viewer));
                }
            }
            attachments.add(a);
        }
        if ("article".equals(p.ctype)) {
            attachments.add(articleAttachment(p, host));
        }
        if (json.has("img")) {
            // Feed rows and detail pages show the cover from the item's "img_big".
            json.add("img_big", json.get("img"));
        }
        json.add("attachments", attachments);
        server.part(HomeRoutes.class).feedFields(json, p, viewer);
        return json;
    }

    /** The picture a post with files shows in lists: a video's thumbnail, else its first file. */
    static String cover(Post p, String host) {
        return "video".equals(p.ctype) ? p.thumb : "http://" + host + "/media/file/" + p.files.get(0);
    }

    /** An article post's attachment: the reader template and the article's page (HomeRoutes serves both). */
    private JsonObject articleAttachment(Post p, String host) {
        JsonObject a = new JsonObject();
        a.addProperty("ctype", "article");
        a.addProperty("text", p.title);
        a.addProperty("img", p.files.isEmpty() ? "" : "http://" + host + "/media/file/" + p.files.get(0));
        if (articleTemplates) {
            a.addProperty("template", "http://" + host + HomeRoutes.ARTICLE_TEMPLATE);
        }
        a.addProperty("url", "http://" + host + "/article/" + p.itemId);
        return a;
    }

    private synchronized JsonArray options(Post p, String viewer, String host) {
        int[] scores = new int[p.options.size()];
        for (int v : p.votes.values()) {
            scores[v]++;
        }
        Integer pick = viewer == null ? null : p.votes.get(viewer);
        JsonArray opts = new JsonArray();
        for (int i = 0; i < p.options.size(); i++) {
            JsonObject o = new JsonObject();
            o.addProperty("text", str(p.options.get(i), "text"));
            String img = str(p.options.get(i), "img");
            o.addProperty("img", img.isEmpty() ? "" : "http://" + host + "/media/file/" + img);
            o.addProperty("img_big", img.isEmpty() ? "" : "http://" + host + "/media/file/" + img);
            o.addProperty("score", scores[i]);
            o.addProperty("poll_flag", pick != null && pick == i ? "has_poll" : "not_poll");
            opts.add(o);
        }
        return opts;
    }

    static String unbase64(String s) {
        if (s.isEmpty()) {
            return "";
        }
        String clean = s.replaceAll("\\s", "");
        try {
            return new String(Base64.getDecoder().decode(clean), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            try {
                return new String(Base64.getUrlDecoder().decode(clean), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e2) {
                return s;
            }
        }
    }

    static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
