package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Stand-in for the app's backend: comments (list, add, delete, like, report), the media upload
 * check with its PUT target (/api/media/mw/upload_by_meta, for any sapp), and the contact match
 * (/sh/api/user/setter/friends). Everything is kept in memory.
 */
public final class CommentRoutes implements Routes {

    static final class Comment {
        final String cid;
        final String vid;
        final String uid;
        final String body;
        final String ref;
        final String refroot;
        final String refuid;
        final JsonObject img;
        final long tm = System.currentTimeMillis() / 1000;
        /** uid -> time (s) of the like. */
        final Map<String, Long> likes = new HashMap<>();
        final List<Comment> replies = new ArrayList<>();

        Comment(String cid, String vid, String uid, String body, Comment parent, JsonObject img) {
            this.cid = cid;
            this.vid = vid;
            this.uid = uid;
            this.body = body;
            this.ref = parent == null ? "" : parent.cid;
            this.refroot = parent == null ? "" : (parent.refroot.isEmpty() ? parent.cid : parent.refroot);
            this.refuid = parent == null ? "" : parent.uid;
            this.img = img;
        }
    }

    private final AtomicInteger nextCid = new AtomicInteger(1000);
    private final Map<String, Comment> comments = new HashMap<>();
    /** Top-level comments of each item, oldest first. */
    private final Map<String, List<Comment>> byItem = new HashMap<>();
    /** The owner of each item, as the add requests name it (vuid). */
    private final Map<String, String> owners = new HashMap<>();
    private final List<String> reports = new ArrayList<>();
    /** Stored uploads by md5, and by file name. */
    private final Map<String, String> uploadsByMd5 = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    /** Registered users by phone number, for the contact match. */
    private final Map<String, JsonObject> usersByPhone = new HashMap<>();

    private StandInServer server;

    @Override
    public void register(StandInServer server) {
        this.server = server;
        server.route("/api/comment/comment/list_stack", this::list);
        server.route("/api/comment/comment/set", this::add);
        server.route("/api/comment/comment/del", this::delete);
        server.route("/api/comment/comment/up", this::like);
        server.route("/api/comment/ext/report", this::report);
        server.route("/api/media/mw/upload_by_meta", this::checkUpload);
        server.route("/media/put/*", this::put);
        server.route("/media/file/*", this::file);
        server.route("/sh/api/user/setter/friends", this::friends);
    }

    /** Makes phone a registered user's number, so the contact match finds them. */
    public synchronized void addUser(String phone, String uid, String nickname) {
        JsonObject user = new JsonObject();
        user.addProperty("uid", uid);
        user.addProperty("nickname", nickname);
        usersByPhone.put(digits(phone), user);
    }

    public synchronized List<String> reports() {
        return new ArrayList<>(reports);
    }

    /** How many comments and replies the item has. */
    synchronized int count(String vid) {
        return (int) comments.values().stream().filter(c -> c.vid.equals(vid)).count();
    }

    /** The item's three newest top-level comments, as a feed card's "hot_comments". */
    synchronized JsonArray hot(String vid, String viewer) {
        List<Comment> top = byItem.getOrDefault(vid, new ArrayList<>());
        JsonArray hot = new JsonArray();
        for (int i = top.size() - 1; i >= 0 && hot.size() < 3; i--) {
            hot.add(toJson(top.get(i), viewer, 0));
        }
        return hot;
    }

    /** What uid did on the items since the given second: {comments made, comments liked}. */
    synchronized int[] doneOn(String uid, Set<String> items, long since) {
        int[] done = new int[2];
        for (Comment c : comments.values()) {
            if (items.contains(c.vid)) {
                done[0] += c.uid.equals(uid) && c.tm >= since ? 1 : 0;
                done[1] += c.likes.getOrDefault(uid, -1L) >= since ? 1 : 0;
            }
        }
        return done;
    }

    private synchronized StandInServer.Reply list(StandInServer.Request r) {
        List<Comment> top = byItem.containsKey(r.param("vid")) ? byItem.get(r.param("vid")) : new ArrayList<>();
        int num = toInt(r.param("num"), 10);
        int replyNum = toInt(r.param("reply_num"), Integer.MAX_VALUE);
        long start = toLong(r.param("cid_start"), Long.MAX_VALUE);
        boolean include = toInt(r.param("cid_start_include"), 0) > 0;
        String viewer = r.param("uid");
        JsonArray data = new JsonArray();
        Comment pinned = comments.get(r.param("cid_ext"));
        if (pinned != null && pinned.ref.isEmpty()) {
            data.add(toJson(pinned, viewer, replyNum));
        }
        // Newest first, from the cursor on.
        for (int i = top.size() - 1; i >= 0 && data.size() < num; i--) {
            Comment c = top.get(i);
            long id = Long.parseLong(c.cid);
            if (c == pinned || id > start || (id == start && !include)) {
                continue;
            }
            data.add(toJson(c, viewer, replyNum));
        }
        return Wire.ok(data, false);
    }

    private synchronized StandInServer.Reply add(StandInServer.Request r) {
        String vid = r.param("vid");
        String uid = PostRoutes.caller(server, r);
        if (vid.isEmpty() || uid.isEmpty()) {
            return Wire.fail(400, "login required");
        }
        if (r.param("body").trim().isEmpty() && r.param("img").isEmpty()) {
            return Wire.fail(400, "empty comment");
        }
        Comment parent = null;
        if (!r.param("ref").isEmpty()) {
            parent = comments.get(r.param("ref"));
            if (parent == null) {
                return Wire.fail(500, "comment removed");
            }
        }
        if (!r.param("vuid").isEmpty() && !owners.containsKey(vid)) {
            owners.put(vid, r.param("vuid"));
        }
        Comment c = new Comment(String.valueOf(nextCid.incrementAndGet()), vid, uid, r.param("body"), parent,
                image(r.host, r.param("img")));
        comments.put(c.cid, c);
        if (parent == null) {
            byItem.computeIfAbsent(vid, k -> new ArrayList<>()).add(c);
        } else {
            comments.get(c.refroot).replies.add(c);
        }
        // the post's owner (or the author of the comment answered) gets a notice
        server.part(ImRoutes.class).interaction(uid, parent == null ? owners.get(vid) : parent.uid, parent == null
                        ? com.ixnobex.feature.privatemessage.proto.ImMsg.SystemMsgType.ContentComment
                        : com.ixnobex.feature.privatemessage.proto.ImMsg.SystemMsgType.CommentReply,
                vid, r.param("ctype"), c.cid, c.refroot, c.body);
        JsonObject json = new JsonObject();
        json.addProperty("status", 1);
        json.addProperty("msg", "ok");
        json.addProperty("cid", c.cid);
        json.addProperty("vid", vid);
        return StandInServer.Reply.json(json.toString());
    }

    /** Only the comment's author or the item's owner may delete it; a thread goes with its root. */
    private synchronized StandInServer.Reply delete(StandInServer.Request r) {
        Comment c = comments.get(r.param("cid"));
        if (c == null) {
            return Wire.fail(404, "no such comment");
        }
        String uid = PostRoutes.caller(server, r);
        if (uid.isEmpty() || !(uid.equals(c.uid) || uid.equals(owners.get(c.vid)))) {
            return Wire.fail(403, "not allowed");
        }
        comments.remove(c.cid);
        if (c.ref.isEmpty()) {
            byItem.get(c.vid).remove(c);
            for (Comment reply : c.replies) {
                comments.remove(reply.cid);
            }
        } else {
            comments.get(c.refroot).replies.remove(c);
        }
        return Wire.ok(null, false);
    }

    /** cancel 0 likes, 1 takes the like back; one like per user. */
    private synchronized StandInServer.Reply like(StandInServer.Request r) {
        Comment c = comments.get(r.param("ref"));
        String uid = PostRoutes.caller(server, r);
        if (c == null || uid.isEmpty()) {
            return Wire.fail(400, c == null ? "no such comment" : "login required");
        }
        if ("1".equals(r.param("cancel"))) {
            c.likes.remove(uid);
        } else {
            c.likes.putIfAbsent(uid, System.currentTimeMillis() / 1000);
        }
        return Wire.ok(null, false);
    }

    private synchronized StandInServer.Reply report(StandInServer.Request r) {
        if (!comments.containsKey(r.param("cid"))) {
            return Wire.fail(404, "no such comment");
        }
        reports.add(r.param("cid") + ":" + r.param("rtypes"));
        return Wire.ok(null, false);
    }

    /**
     * First round (no filename): a known md5 is stored already (status 1); otherwise 206 with a PUT
     * target. Second round (the filename from the first): status 1 once the PUT has arrived.
     */
    private synchronized StandInServer.Reply checkUpload(StandInServer.Request r) {
        String md5 = r.param("filemd5");
        String filename = r.param("filename");
        JsonObject data = new JsonObject();
        if (filename.isEmpty() && uploadsByMd5.containsKey(md5)) {
            data.addProperty("filename", uploadsByMd5.get(md5));
        } else if (!filename.isEmpty() && files.containsKey(filename)) {
            data.addProperty("filename", filename);
            if (!md5.isEmpty()) {
                uploadsByMd5.put(md5, filename);
            }
        } else if (filename.isEmpty()) {
            String name = r.param("sapp") + "-" + nextCid.incrementAndGet() + r.param("postfix");
            data.addProperty("filename", name);
            data.addProperty("url_put", "http://" + r.host + "/media/put/" + name);
            JsonObject reply = new JsonObject();
            reply.addProperty("status", 206);
            reply.addProperty("msg", "upload");
            reply.addProperty("data", Wire.encrypt(data.toString()));
            return StandInServer.Reply.json(reply.toString());
        } else {
            return Wire.fail(404, "file not uploaded");
        }
        return Wire.ok(data, true);
    }

    private synchronized StandInServer.Reply put(StandInServer.Request r) throws IOException {
        if (!"PUT".equals(r.method) || r.body == null || r.body.length == 0) {
            return StandInServer.Reply.error(400, "empty upload");
        }
        String name = r.path.substring("/media/put/".length());
        files.put(name, r.body);
        // an archive (the feedback's log zip) shows its entries in the request log
        return name.endsWith(".zip") ? StandInServer.Reply.json("{}").note("entries " + entries(r.body))
                : StandInServer.Reply.json("{}");
    }

    /** Each entry's name and size in bytes. */
    private static List<String> entries(byte[] zip) throws IOException {
        List<String> names = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                names.add(e.getName() + " " + in.readAllBytes().length);
            }
        }
        return names;
    }

    private synchronized StandInServer.Reply file(StandInServer.Request r) {
        byte[] bytes = files.get(r.path.substring("/media/file/".length()));
        return bytes == null ? StandInServer.Reply.error(404, "no file")
                : new StandInServer.Reply(200, r.path.endsWith(".gif") ? "image/gif" : "image/jpeg", bytes);
    }

    /**
     * ms: the cipher text of [{"n":name,"p":phone}]; replies with the registered (each with the user
     * as UserRoutes shows them to the caller: avatar, follower counts, follow status) and the others.
     */
    private StandInServer.Reply friends(StandInServer.Request r) {
        JsonArray contacts = JsonParser.parseString(Wire.decrypt(r.param("ms"))).getAsJsonArray();
        JsonArray registered = new JsonArray();
        JsonArray others = new JsonArray();
        String viewer = PostRoutes.caller(server, r);
        for (int i = 0; i < contacts.size(); i++) {
            JsonObject contact = contacts.get(i).getAsJsonObject();
            JsonObject user;
            synchronized (this) {
                user = usersByPhone.get(digits(contact.get("p").getAsString()));
            }
            if (user != null) {
                JsonObject info = server.part(UserRoutes.class).card(user.get("uid").getAsString(), viewer);
                if (PostRoutes.str(info, "nickname").isEmpty()) {
                    info.add("nickname", user.get("nickname"));
                }
                contact.add("userInfo", info);
                registered.add(contact);
            } else {
                others.add(contact);
            }
        }
        JsonObject data = new JsonObject();
        data.add("registered", registered);
        data.add("not_registered", others);
        return Wire.ok(data, true);
    }

    private JsonObject toJson(Comment c, String viewer, int replyNum) {
        JsonObject json = new JsonObject();
        json.addProperty("cid", c.cid);
        json.addProperty("vid", c.vid);
        json.addProperty("uid", c.uid);
        json.addProperty("body", c.body);
        json.addProperty("tm", c.tm);
        json.addProperty("ref", c.ref);
        json.addProperty("refroot", c.refroot);
        json.addProperty("refuid", c.refuid);
        json.addProperty("up", c.likes.size());
        json.addProperty("had_up", c.likes.containsKey(viewer) ? 1 : 0);
        json.add("userinfo", userInfo(c.uid));
        if (!c.refuid.isEmpty() && !c.ref.equals(c.refroot)) {
            json.add("replyto", userInfo(c.refuid));
        }
        if (c.img != null) {
            json.add("img", c.img);
        }
        json.addProperty("reply_num", c.replies.size());
        if (!c.replies.isEmpty()) {
            JsonArray replies = new JsonArray();
            for (int i = c.replies.size() - 1; i >= 0 && replies.size() < replyNum; i--) {
                replies.add(toJson(c.replies.get(i), viewer, 0));
            }
            json.add("replys", replies);
        }
        return json;
    }

    /** The author as the account part holds them (nickname, avatar), or the uid alone. */
    private JsonObject userInfo(String uid) {
        AccountRoutes accounts = server.part(AccountRoutes.class);
        AccountRoutes.User user = accounts.user(uid);
        if (user != null) {
            JsonObject json = accounts.userInfo(user);
            // a comment's users are the api's user entity, which names the avatar "avatar"
            json.addProperty("avatar", user.avatarUrl);
            return json;
        }
        JsonObject json = new JsonObject();
        json.addProperty("uid", uid);
        return json;
    }

    /** img: "filename,size,width,height" of an upload. */
    private JsonObject image(String host, String img) {
        String[] parts = img.split(",");
        if (img.isEmpty() || parts.length < 4 || !files.containsKey(parts[0])) {
            return null;
        }
        JsonObject json = new JsonObject();
        json.addProperty("img", "http://" + host + "/media/file/" + parts[0]);
        json.addProperty("ptype", parts[0].endsWith(".gif") ? "gif" : "jpg");
        json.addProperty("width", toInt(parts[2], 0));
        json.addProperty("height", toInt(parts[3], 0));
        return json;
    }

    private static String digits(String phone) {
        return phone.replaceAll("[^0-9]", "");
    }

    private static int toInt(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static long toLong(String s, long def) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
