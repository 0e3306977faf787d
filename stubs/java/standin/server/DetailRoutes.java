package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the app's backend: similar posts for the detail pages (FeedListRequest2):
 * /api/api/{route}/similar and /api/api/{route}/recosimilar (route video, gif, dps, picture,
 * moment; item_id) and /api/api/dps/similar_by_page. The answer is the other posts of the same
 * family as item_id (videos and gifs, pictures, the rest), newest first, PAGE_SIZE a page
 * ("page", or "cursor" for recosimilar); "data" is sent with the protocol cipher.
 */
public final class DetailRoutes implements Routes {
    private StandInServer server;

    @Override
    public void register(StandInServer server) {
        this.server = server;
        for (String route : new String[]{"video", "gif", "dps", "picture", "moment"}) {
            server.route("/api/api/" + route + "/similar", this::similar);
            server.route("/api/api/" + route + "/recosimilar", this::similar);
        }
        server.route("/api/api/dps/similar_by_page", this::similar);
    }

    private static String[] family(String ctype) {
        for (String[] f : new String[][]{HomeRoutes.VIDEOS, HomeRoutes.PICTURES}) {
            for (String c : f) {
                if (c.equals(ctype)) {
                    return f;
                }
            }
        }
        return HomeRoutes.MOMENTS;
    }

    private synchronized StandInServer.Reply similar(StandInServer.Request r) {
        PostRoutes posts = server.part(PostRoutes.class);
        String itemId = r.param("item_id");
        PostRoutes.Post item = null;
        for (PostRoutes.Post p : posts.all()) {
            if (p.itemId.equals(itemId)) {
                item = p;
            }
        }
        if (item == null) {
            return Wire.fail(404, "no such item");
        }
        List<String> family = java.util.Arrays.asList(family(item.ctype));
        List<PostRoutes.Post> matching = new ArrayList<>();
        for (PostRoutes.Post p : posts.all()) {
            if (!p.itemId.equals(itemId) && family.contains(p.ctype)) {
                matching.add(p);
            }
        }
        String pageParam = r.param("page") != null ? r.param("page") : r.param("cursor");
        int page = 1;
        try {
            page = Math.max(1, Integer.parseInt(pageParam));
        } catch (NumberFormatException e) {
            // first page
        }
        int from = Math.min(matching.size(), (page - 1) * HomeRoutes.PAGE_SIZE);
        int to = Math.min(matching.size(), from + HomeRoutes.PAGE_SIZE);
        String viewer = PostRoutes.caller(server, r);
        JsonArray data = new JsonArray();
        for (PostRoutes.Post p : matching.subList(from, to)) {
            JsonObject json = posts.toJson(p, r.host, viewer);
            json.addProperty("route", family.contains("gif") ? "video" : family.contains("picture") ? "dps" : "moment");
            data.add(json);
        }
        JsonObject json = new JsonObject();
        json.addProperty("status", 1);
        json.addProperty("msg", "ok");
        json.addProperty("data", Wire.encrypt(data.toString()));
        json.addProperty("next", to < matching.size() ? page + 1 : 0);
        return StandInServer.Reply.json(json.toString());
    }
}
