package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the app's user-relation server: follow / unfollow, a user's following, followers and
 * friends lists (paged), follow suggestions, and the own background picture. Follows live in memory;
 * users come from AccountRoutes. The follow status strings are the app's: "->" I follow them, "<-"
 * they follow me, "<>" both, "--" neither. "data" is sent in the protocol cipher (Wire), as the app's
 * DataRequest decrypts it.
 */
public final class UserRoutes implements Routes {
    private StandInServer server;
    /** uid to the uids it follows, in follow order. */
    private final Map<String, Set<String>> following = new HashMap<>();
    private final Map<String, byte[]> backgrounds = new HashMap<>();
    private final Map<String, String> backgroundUrls = new HashMap<>();
    /** Every user this part has seen (callers and follow targets): the pool for suggestions. */
    private final Set<String> known = new LinkedHashSet<>();

    @Override
    public void register(StandInServer server) {
        this.server = server;
        server.route("/api/api/userrelate/user_add_follow", r -> follow(r, true));
        server.route("/api/api/userrelate/user_remove_follow", r -> follow(r, false));
        server.route("/api/api/userrelate/user_following", r -> list(r, 0));
        server.route("/api/api/userrelate/user_followers", r -> list(r, 1));
        server.route("/api/api/user/user_friends", r -> list(r, 2));
        server.route("/api/api/flw/user_reco", this::reco);
        server.route("/api/user/setter/upload_bgpicture", this::background);
        server.route("/standin/bgpic/*", this::backgroundFile);
    }

    // ---- for tests and the other parts ----

    public synchronized boolean follows(String uid, String other) {
        return following(uid).contains(other);
    }

    public synchronized String status(String me, String other) {
        boolean out = follows(me, other);
        boolean in = follows(other, me);
        return out && in ? "<>" : out ? "->" : in ? "<-" : "--";
    }

    public synchronized List<String> followersOf(String uid) {
        List<String> list = new ArrayList<>();
        for (Map.Entry<String, Set<String>> e : following.entrySet()) {
            if (e.getValue().contains(uid)) list.add(e.getKey());
        }
        return list;
    }

    /** uid follows target (the start's seed). */
    public synchronized void addFollow(String uid, String target) {
        known.add(uid);
        known.add(target);
        following(uid).add(target);
    }

    /**
     * A user's profile as viewer sees it: account fields, counts, follow status and cover. The counts
     * come from the other parts: posts by kind (PostRoutes), posts the user likes, likes and views
     * (clicks) on the user's posts (HomeRoutes), topics joined (TopicRoutes).
     */
    public synchronized JsonObject profile(String uid, String viewer) {
        AccountRoutes.User u = server.part(AccountRoutes.class).user(uid);
        JsonObject json = detail(uid, viewer);
        if (u != null) {
            JsonObject info = server.part(AccountRoutes.class).userInfo(u);
            for (String key : new String[]{"verified", "profile", "city", "birthdate"}) json.add(key, info.get(key));
        }
        if (backgroundUrls.containsKey(uid)) json.addProperty("bgpic", backgroundUrls.get(uid));
        HomeRoutes home = server.part(HomeRoutes.class);
        int[] posts = new int[3];
        int liked = 0;
        int viewed = 0;
        for (PostRoutes.Post p : server.part(PostRoutes.class).all()) {
            if (p.uid.equals(uid)) {
                posts[Arrays.asList(HomeRoutes.VIDEOS).contains(p.ctype) ? 0
                        : Arrays.asList(HomeRoutes.PICTURES).contains(p.ctype) ? 1 : 2]++;
                liked += home.likesOf(p.itemId);
                viewed += home.count("click", p.itemId);
            }
        }
        json.addProperty("all_post", posts[0] + posts[1] + posts[2]);
        json.addProperty("v_post", posts[0]);
        json.addProperty("p_post", posts[1]);
        json.addProperty("m_post", posts[2]);
        json.addProperty("all_liking", home.likedBy(uid).size());
        json.addProperty("all_liked", liked);
        json.addProperty("all_liked_alias", String.valueOf(liked));
        json.addProperty("all_viewed", String.valueOf(viewed));
        json.addProperty("all_viewed_alias", String.valueOf(viewed));
        int topics = server.part(TopicRoutes.class).joinedCount(uid);
        json.addProperty("joined_topic", topics);
        json.addProperty("joined_topic_alias", String.valueOf(topics));
        return json;
    }

    /** The users suggested to me (null: no one logged in): every user seen but me and those I follow. */
    public synchronized List<String> suggested(String me) {
        List<String> uids = new ArrayList<>();
        for (String uid : known) {
            if (!uid.equals(me) && (me == null || !follows(me, uid))) uids.add(uid);
        }
        return uids;
    }

    /** A user as a list row shows them to viewer: name, avatar, follower counts, follow status. */
    public synchronized JsonObject card(String uid, String viewer) {
        return detail(uid, viewer);
    }

    // ---- routes ----

    private synchronized String caller(StandInServer.Request r) {
        String uid = server.part(AccountRoutes.class).uidOf(r.param("token"));
        if (uid != null) known.add(uid);
        return uid;
    }

    private synchronized StandInServer.Reply follow(StandInServer.Request r, boolean add) {
        String me = caller(r);
        if (me == null) return Wire.fail(4001, "need login");
        String target = r.param("author_id");
        if (target.isEmpty() || server.part(AccountRoutes.class).user(target) == null) {
            return Wire.fail(4004, "no such user");
        }
        if (target.equals(me)) return Wire.fail(4000, "can't follow yourself");
        known.add(target);
        if (add) following(me).add(target); else following(me).remove(target);
        JsonObject data = new JsonObject();
        data.addProperty("follow_status", status(me, target));
        return Wire.ok(data, true);
    }

    private synchronized StandInServer.Reply list(StandInServer.Request r, int type) {
        String uid = r.param("author_id");
        if (uid.isEmpty()) uid = caller(r);
        if (uid == null) return Wire.fail(4001, "need login");
        List<String> uids = new ArrayList<>();
        if (type == 0 || type == 2) {
            for (String other : following(uid)) {
                if (type == 0 || follows(other, uid)) uids.add(other);
            }
        } else {
            uids.addAll(followersOf(uid));
        }
        return Wire.ok(page(r, uids, caller(r)), true);
    }

    private synchronized StandInServer.Reply reco(StandInServer.Request r) {
        String me = caller(r);
        return Wire.ok(page(r, suggested(me), me), true);
    }

    private synchronized StandInServer.Reply background(StandInServer.Request r) {
        String me = caller(r);
        if (me == null) return Wire.fail(4001, "need login");
        byte[] image = Base64.getMimeDecoder().decode(r.param("base64file"));
        if (image.length == 0) return Wire.fail(4000, "empty file");
        String name = me + "_" + (backgrounds.size() + 1) + ".jpg";
        backgrounds.put(name, image);
        backgroundUrls.put(me, "http://" + r.host + "/standin/bgpic/" + name);
        return Wire.ok(profile(me, me), true);
    }

    private synchronized StandInServer.Reply backgroundFile(StandInServer.Request r) {
        String name = r.path.substring(r.path.lastIndexOf('/') + 1);
        byte[] image = backgrounds.get(name);
        return image == null ? StandInServer.Reply.error(404, "no such picture")
                : new StandInServer.Reply(200, "image/jpeg", image);
    }

    /** page (from 1) of pagesize (default 20) users. */
    private JsonElement page(StandInServer.Request r, List<String> uids, String viewer) {
        int page = r.param("page").matches("\\d+") ? Math.max(1, Integer.parseInt(r.param("page"))) : 1;
        int size = r.param("pagesize").matches("\\d+") ? Math.max(1, Integer.parseInt(r.param("pagesize"))) : 20;
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(uids.size(), page * size); i++) {
            list.add(detail(uids.get(i), viewer));
        }
        return list;
    }

    private JsonObject detail(String uid, String viewer) {
        AccountRoutes.User u = server.part(AccountRoutes.class).user(uid);
        JsonObject json = new JsonObject();
        json.addProperty("uid", uid);
        json.addProperty("nickname", u == null ? "" : u.nickname);
        json.addProperty("avatar", u == null ? "" : u.avatarUrl);
        json.addProperty("sexual", u == null ? 0 : u.sexual);
        json.addProperty("followers", followersOf(uid).size());
        json.addProperty("following", following(uid).size());
        String status = viewer == null ? "--" : status(viewer, uid);
        json.addProperty("follow_status", status);
        json.addProperty("is_following", viewer != null && follows(viewer, uid) ? 1 : 0);
        return json;
    }

    private Set<String> following(String uid) {
        return following.computeIfAbsent(uid, k -> new LinkedHashSet<>());
    }
}
