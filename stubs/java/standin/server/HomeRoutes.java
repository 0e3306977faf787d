package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's backend: the home feeds (videos, pictures, moments/status posts), the
 * nearby post feed and posts by author, all read from the posts kept by PostRoutes (made through
 * /api/media/mw/upload_from_user), newest first. Reco feeds have no cursor in the request: each
 * request goes on after what that feed gave so far (unseen posts), and "up" (a pulled refresh)
 * starts again at the newest post; "page" > 1 asks for that page. Feed "data" is sent with the
 * protocol cipher (the app's DataRequest decrypts "data").
 */
public final class HomeRoutes implements Routes {

    static final int PAGE_SIZE = 10;
    static final String[] VIDEOS = {"video", "gif"};
    static final String[] PICTURES = {"photos", "picture"};
    static final String[] MOMENTS = {"text", "moment", "poll", "repost", "article", "photos"};

    /** Per feed (path + clan): how many posts the pages so far gave. */
    private final Map<String, Integer> served = new HashMap<>();
    private StandInServer server;

    @Override
    public void register(StandInServer server) {
        this.server = server;
        server.route("/api/api/video/reco/all", r -> reco(r, VIDEOS));
        server.route("/api/api/dps/reco/all", r -> reco(r, PICTURES));
        server.route("/api/api/moment/reco/all", r -> reco(r, MOMENTS));
        server.route("/api/api/reco/nearby", r -> reco(r));
        // A home tab's mixed feed: data is {"items": [...]} (the app's HomeRecoEntity).
        server.route("/api/api/reco/tab_reco", r -> reco(r, true));
        server.route("/api/api/property/get_video_by_author", r -> byAuthor(r, VIDEOS));
        server.route("/api/api/property/get_picture_by_author", r -> byAuthor(r, PICTURES));
        server.route("/api/api/property/get_moment_by_author", r -> byAuthor(r, MOMENTS));
        server.route("/api/api/user/get_item_by_author", r -> byAuthor(r));
    }

    /** ctypes empty: every post. */
    private StandInServer.Reply reco(StandInServer.Request r, String... ctypes) {
        return reco(r, false, ctypes);
    }

    private synchronized StandInServer.Reply reco(StandInServer.Request r, boolean wrapped, String... ctypes) {
        List<PostRoutes.Post> matching = select(null, ctypes);
        String key = r.path + "|" + r.param("clan");
        int page = toInt(r.param("page"), 0);
        // Reco feeds serve what this feed has not given yet; "up" (a pulled refresh) starts again.
        int from = !"up".equals(r.param("direction")) && served.containsKey(key) ? served.get(key) : 0;
        if (page > 1) {
            from = Math.min(matching.size(), (page - 1) * PAGE_SIZE);
        }
        int to = Math.min(matching.size(), from + PAGE_SIZE);
        served.put(key, to);
        return page(r, matching, from, to, page, wrapped);
    }

    private synchronized StandInServer.Reply byAuthor(StandInServer.Request r, String... ctypes) {
        List<PostRoutes.Post> matching = select(r.param("author_id"), ctypes);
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
        json.addProperty("data", Wire.encrypt(wrapped ? items.toString() : data.toString()));
        // The page after this one, 0 when there is none.
        json.addProperty("next", to < matching.size() ? Math.max(page, 1) + 1 : 0);
        return StandInServer.Reply.json(json.toString());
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
