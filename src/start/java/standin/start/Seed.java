package standin.start;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixnobex.feature.base.publish.crypto.CryptoHelper;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import standin.server.AccountRoutes;
import standin.server.CommentRoutes;
import standin.server.ConfigRoutes;
import standin.server.FileRoutes;
import standin.server.StandInServer;
import standin.server.TopicRoutes;
import standin.server.UserRoutes;

/**
 * The content the start ships: users held by the stand-in server and posts made through its upload
 * and publish endpoints, as the posting screens make them, with plain placeholder pictures. Each
 * part adds its own seed in its method; {@link #act} runs the scenario steps "!do=name[=arg]".
 */
final class Seed {
    static final String HOST = "https://api.sampleapp.example";
    /** Phone numbers of the users the server holds; a new user logging in at the start uses NEW_PHONE. */
    static final String[][] USERS = {
            {"alice", "+15550000001"}, {"bob", "+15550000002"}, {"carol", "+15550000003"}};
    static final String NEW_PHONE = "+919876500099";
    /** Nickname -> uid. */
    static final Map<String, String> uids = new LinkedHashMap<>();
    /** Title -> item id of the seeded posts. */
    static final Map<String, String> items = new LinkedHashMap<>();

    private static StandInServer server;
    private static final OkHttpClient client = new OkHttpClient();

    private Seed() {
    }

    static void all(StandInServer server) throws Exception {
        Seed.server = server;
        users();
        posts();
        home();
        searchAndPosting();
        comments();
        chat();
        ads();
        savingAndWeb();
        likes();
    }

    /** The base users, each registered with a phone number. */
    private static void users() throws Exception {
        for (String[] user : USERS) {
            uids.put(user[0], server.part(AccountRoutes.class).addUser(user[1], user[0]));
        }
        // Alice has a bio; bob and carol follow alice, alice follows bob, bob follows carol.
        server.part(AccountRoutes.class).user(uids.get("alice")).profile = "Sunsets and city rides";
        server.part(UserRoutes.class).addFollow(uids.get("bob"), uids.get("alice"));
        server.part(UserRoutes.class).addFollow(uids.get("carol"), uids.get("alice"));
        server.part(UserRoutes.class).addFollow(uids.get("alice"), uids.get("bob"));
        server.part(UserRoutes.class).addFollow(uids.get("bob"), uids.get("carol"));
    }

    /** The base posts, newest last: pictures, videos, text and a poll by the base users. */
    private static void posts() throws Exception {
        int[] colors = {0xFFD84315, 0xFF2E7D32, 0xFF1565C0, 0xFF6A1B9A, 0xFFF9A825, 0xFF00838F};
        String[] names = uids.keySet().toArray(new String[0]);
        for (int i = 0; i < 12; i++) {
            String uid = uids.get(names[i % names.length]);
            int color = colors[i % colors.length];
            switch (i % 4) {
                case 0:
                    photos(uid, "Sunset walk " + i, color, colors[(i + 1) % colors.length]);
                    break;
                case 1:
                    video(uid, "City ride " + i, color, 12);
                    break;
                case 2:
                    text(uid, "Good morning everyone " + i);
                    break;
                default:
                    poll(uid, "Tea or coffee " + i, "tea", "coffee");
            }
        }
    }

    // ---- each part's seed ----

    /**
     * More videos, picture sets and pictures (so the feeds page, and a pulled refresh has posts the
     * device was not served yet), a repost and an article; the home tabs
     * from the remote config (buss/unionTabs), with the nearby post feed as a fourth tab.
     */
    private static void home() throws Exception {
        String[] names = {"alice", "bob", "carol"};
        int[] colors = {0xFF5D4037, 0xFF00695C, 0xFF283593, 0xFFAD1457, 0xFF558B2F};
        for (int i = 1; i <= 10; i++) {
            video(uids.get(names[i % 3]), "Clip " + i, colors[i % colors.length], 60);
        }
        for (int i = 1; i <= 8; i++) {
            photos(uids.get(names[i % 3]), "Photo set " + i, colors[i % colors.length], colors[(i + 2) % colors.length]);
        }
        publish(uids.get("carol"), "repost", "Look at this", new FormBody.Builder()
                .add("item_rid", items.get("Good morning everyone 2")));
        publish(uids.get("alice"), "article", "How to shoot a sunset", new FormBody.Builder()
                .add("rich_title", b64("How to shoot a sunset")));
        for (int i = 11; i <= 25; i++) {
            video(uids.get(names[i % 3]), "Clip " + i, colors[i % colors.length], 60);
        }
        // single pictures (ctype "picture": the Image tab's downloadable and shareable pictures)
        for (int i = 1; i <= 4; i++) {
            picturePost(uids.get(names[i % 3]), "Picture " + i, colors[(i + 1) % colors.length]);
        }
        JsonArray tabs = new JsonArray();
        String[][] tabList = {{"Status", "All", "/api/api/reco/tab_reco", "all"},
                {"Image", "All", "/api/api/reco/tab_reco?stype=picture", "image"},
                {"Show", "All", "/api/api/reco/tab_reco?stype=moment", "moment"},
                {"Nearby", "All", "/api/api/reco/nearby", "post"}};
        for (String[] t : tabList) {
            JsonObject child = new JsonObject();
            child.addProperty("name", t[1]);
            child.addProperty("api_path", t[2]);
            child.addProperty("style", t[3]);
            JsonArray children = new JsonArray();
            children.add(child);
            JsonObject tab = new JsonObject();
            tab.addProperty("name", t[0]);
            tab.add("children", children);
            tabs.add(tab);
        }
        JsonObject unionTabs = new JsonObject();
        unionTabs.add("items", tabs);
        server.part(ConfigRoutes.class).put("buss", "unionTabs", unionTabs);
    }

    /**
     * The word "beach" matches posts of each kind, users and a topic; the topic "beach" has
     * ten members (so its star ranking shows) whose posts in it give the ranking scores.
     */
    private static void searchAndPosting() throws Exception {
        String[] fans = new String[8];
        for (int i = 0; i < fans.length; i++) {
            fans[i] = server.part(AccountRoutes.class).addUser("+9198765001" + (10 + i), "Beach fan " + (i + 1));
            uids.put("Beach fan " + (i + 1), fans[i]);
        }
        server.part(TopicRoutes.class).addTopic("beach", "travel", "Sand, sea and sunsets: share your beach days.",
                uids.get("alice"), fans);
        server.part(TopicRoutes.class).addTopic("beach volleyball", "sports", "Games on the sand.", fans[0]);
        // The topic score rules page the daily tasks' Rules button opens in the in-app web page.
        page("https://topicdetail.example/topic-rule", "<html><head><title>Topic score rules</title></head><body>"
                + "<h1>Topic score rules</h1><p>Post in a topic, comment on and like its posts and comments: each counts"
                + " up to its daily limit.</p></body></html>");
        JsonArray opt = new JsonArray();
        for (int color : new int[]{0xFFF9A825, 0xFF00838F}) {
            JsonObject file = new JsonObject();
            file.addProperty("filename", upload(picture(color, 720, 960), ".jpg", "image/jpeg"));
            opt.add(file);
        }
        topicPost(uids.get("alice"), "photos", "Beach day with friends", "beach", new FormBody.Builder()
                .add("opt", b64(opt.toString())).add("width", "720").add("height", "960"));
        byte[] clip = Mp4Clip.of(10);
        topicPost(uids.get("bob"), "video", "Beach waves at dusk", "beach", new FormBody.Builder()
                .add("filename", upload(clip, ".mp4", "video/mp4"))
                .add("base64file", Base64.getEncoder().encodeToString(picture(0xFF1565C0, 360, 640)))
                .add("duration", "10").add("file_size", String.valueOf(clip.length))
                .add("width", "720").add("height", "1280"));
        topicPost(uids.get("carol"), "text", "Morning run on the beach", "beach", new FormBody.Builder().add("background", "blank"));
        for (int i = 0; i < 3; i++) {
            topicPost(fans[0], "text", "Beach clean-up day " + (i + 1), "beach", new FormBody.Builder().add("background", "blank"));
        }
        topicPost(fans[1], "text", "Best beach for surfing?", "beach", new FormBody.Builder().add("background", "blank"));
        topicPost(fans[1], "poll", "Favourite beach snack", "beach", new FormBody.Builder()
                .add("opt", b64("[{\"text\":\"ice cream\"},{\"text\":\"coconut\"}]"))
                .add("poll_type", "single")
                .add("effective_time", String.valueOf(System.currentTimeMillis() / 1000 + 86400)));
        // The text editor's backgrounds (remote config text_post.background: categories of pictures, each a
        // thumbnail and the large picture the post carries).
        JsonArray pictures = new JsonArray();
        String[] names = {"sky", "sand", "sunset"};
        int[] colors = {0xFF1565C0, 0xFFF9A825, 0xFFE64A19};
        for (int i = 0; i < names.length; i++) {
            JsonObject bg = new JsonObject();
            bg.addProperty("name", names[i]);
            bg.addProperty("img", server.part(FileRoutes.class).put("https://static.sampleapp.example/text/"
                    + names[i] + "-thumb.jpg", picture(colors[i], 160, 160), "image/jpeg"));
            bg.addProperty("img_big", server.part(FileRoutes.class).put("https://static.sampleapp.example/text/"
                    + names[i] + ".jpg", picture(colors[i], 720, 360), "image/jpeg"));
            pictures.add(bg);
        }
        JsonObject category = new JsonObject();
        category.addProperty("category", "Colour");
        category.add("data", pictures);
        JsonObject background = new JsonObject();
        background.add("items", new JsonArray());
        background.getAsJsonArray("items").add(category);
        server.part(ConfigRoutes.class).put("text_post", "background", background);
    }

    /** A post in topic tag, as the posting screens send one. */
    private static void topicPost(String uid, String ctype, String title, String tag, FormBody.Builder form)
            throws Exception {
        JsonObject posted = call(new Request.Builder().url(HOST + "/api/media/mw/upload_from_user")
                .post(form.add("uid", uid).add("ctype", ctype).add("lang", "en").add("title", b64(title))
                        .add("tags", b64(tag)).add("tag_hash", b64(TopicRoutes.hashOf(tag))).build()).build());
        items.put(title, posted.get("item_id").getAsString());
    }

    /**
     * Comments on alice's beach photos (the Image tab's first tile: the newest picture post) and
     * the base users' numbers for the contact match (bob, the phone's registered contact, has an avatar).
     */
    private static void comments() throws Exception {
        for (String[] user : USERS) {
            server.part(CommentRoutes.class).addUser(user[1], uids.get(user[0]), user[0]);
        }
        server.part(AccountRoutes.class).user(uids.get("bob")).avatarUrl = server.part(FileRoutes.class).put(
                "https://static.sampleapp.example/avatar/bob.jpg", picture(0xFF2E7D32, 160, 160), "image/jpeg");
        String post = items.get("Beach day with friends");
        String first = comment(post, uids.get("alice"), uids.get("bob"), "Lovely colours!", "");
        comment(post, uids.get("alice"), uids.get("carol"), "Where was this taken?", "");
        comment(post, uids.get("alice"), uids.get("alice"), "Thanks Bob", first);
    }

    /** A comment sent to the comment host as the comment input sends it; returns its id. */
    static String comment(String item, String owner, String uid, String body, String ref) throws Exception {
        return call(new Request.Builder().url("https://barrage.sampleapp.example/api/comment/comment/set")
                .post(new FormBody.Builder().add("vid", item).add("vuid", owner).add("uid", uid)
                        .add("body", body).add("ref", ref).build()).build()).get("cid").getAsString();
    }

    /** Two contacts on the phone: Bob, who has an account, and Dana, who has none. */
    private static void contacts(Context device) throws Exception {
        DeviceContacts.install();
        DeviceContacts.add(device, "Bob", USERS[1][1]);
        DeviceContacts.add(device, "Dana", "+15550000123");
    }

    private static void chat() throws Exception {
    }

    /**
     * The second chat user, bob, driven through the server toward the user logged in on the app (the
     * last one whose client connected): im-text=TEXT, im-image, im-read (bob reads what he was sent),
     * im-follow (bob follows: the server holds it and sends the notice); im-notifications prints what
     * the device's notifications show, im-open-notification taps the last one.
     */
    private static void chatAct(String name, String arg) throws Exception {
        standin.server.ImRoutes im = server.part(standin.server.ImRoutes.class);
        String bob = uids.get("bob");
        String me = im.lastConnected();
        Object done = null;
        switch (name) {
            case "im-text":
                done = me != null && im.text(bob, me, arg);
                break;
            case "im-image":
                done = me != null && im.image(bob, me, upload(picture(0xFF00838F, 480, 360), ".jpg", "image/jpeg"), 480, 360);
                break;
            case "im-read":
                done = me != null && im.read(bob, me);
                break;
            case "im-follow":
                if (me != null) {
                    server.part(UserRoutes.class).addFollow(bob, me);
                    im.followed(bob, me);
                }
                done = me != null;
                break;
            case "im-drop":
                if (me != null) im.dropNext(me);
                done = me != null;
                break;
            case "im-like": // bob likes the user's newest post through the like path
            case "im-comment": // bob comments on it (arg: the text) through the comment host
            case "im-review": // the server's review of the post: a notice on the system list (arg: the text)
                String[] post = newestPostOf(me);
                if (post == null) break;
                if (name.equals("im-like")) {
                    call(new Request.Builder().url(HOST + "/api/api/" + post[2] + "/like")
                            .post(new FormBody.Builder().add("item_id", post[0]).add("uid", bob).build()).build());
                } else if (name.equals("im-comment")) {
                    call(new Request.Builder().url("https://barrage.sampleapp.example/api/comment/comment/set")
                            .post(new FormBody.Builder().add("vid", post[0]).add("vuid", me).add("uid", bob)
                                    .add("ctype", post[1]).add("body", arg.isEmpty() ? "Great post!" : arg)
                                    .add("ref", "").build()).build());
                } else {
                    JsonObject review = new JsonObject();
                    review.addProperty("vid", post[0]);
                    review.addProperty("ctype", post[1]);
                    review.addProperty("title", "Post review");
                    review.addProperty("text", arg.isEmpty() ? "Your post passed the review and is now public." : arg);
                    review.addProperty("tm", System.currentTimeMillis() / 1000);
                    JsonObject team = new JsonObject();
                    team.addProperty("uid", "0");
                    team.addProperty("nickname", "StarHalo review");
                    review.add("userinfo", team);
                    im.notice(me, com.ixnobex.feature.privatemessage.proto.ImMsg.SystemMsgType.ContentReview,
                            "review-" + post[0] + "-" + System.nanoTime(), review.toString());
                }
                done = post[0];
                break;
            default:
                android.app.NotificationManager nm = (android.app.NotificationManager) org.robolectric.RuntimeEnvironment
                        .getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
                android.app.Notification last = null;
                for (android.app.Notification n : org.robolectric.Shadows.shadowOf(nm).getAllNotifications()) {
                    System.out.println("[start] notification on \"" + n.getChannelId() + "\": "
                            + n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE) + " / "
                            + n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT));
                    last = n;
                }
                if (name.equals("im-open-notification") && last != null) last.contentIntent.send();
                return;
        }
        System.out.println("[start] " + name + " bob -> " + me + ": " + done);
    }

    /**
     * Ads: the remote config's ad_config (switch on; the status feed's native row at position 1, the
     * exit pop, the topic feed's row and the feed-download interstitial), the mediator's placements
     * (each asks the Yolink SDK for a slot) and the SDK's slots: the feed's is a bidding node (the SDK
     * asks the price server; Facebook's price wins over AdMob's). The exit pop's first slot has no fill
     * (its adn has no placement), so the mediator falls through to its second slot, whose first
     * waterfall nodes (the house network with no ad there, AdMob with no placement) have no fill
     * either and whose third (Facebook) fills. The interstitial comes through AdMob.
     */
    private static void ads() throws Exception {
        server.part(standin.server.ConfigRoutes.class).put("opera", "ad_config", JsonParser.parseString("{"
                + "\"ad_switch\":1,\"is_new_duration\":2,"
                + "\"native_ad\":{\"status_feed\":" + adSlot("status_feed", "1") + ",\"exit_pop\":" + adSlot("exit_pop", "1")
                + ",\"topic\":" + adSlot("topic", "1") + "},"
                + "\"interstitial_ad\":{\"feed_download\":" + adSlot("feed_download", "1") + "}}").getAsJsonObject());
        standin.server.AdRoutes ads = server.part(standin.server.AdRoutes.class);
        ads.putPlacement("status_feed", "native", JsonParser.parseString(
                "[{\"platform\":\"yolink\",\"unitid\":\"yl_status_feed\",\"count\":1,\"priority\":1}]").getAsJsonArray());
        ads.putPlacement("exit_pop", "native", JsonParser.parseString(
                "[{\"platform\":\"yolink\",\"unitid\":\"yl_exit_nofill\",\"count\":1,\"priority\":1},"
                        + "{\"platform\":\"yolink\",\"unitid\":\"yl_exit\",\"count\":1,\"priority\":2}]").getAsJsonArray());
        ads.putPlacement("feed_download", "interstitial", JsonParser.parseString(
                "[{\"platform\":\"yolink\",\"unitid\":\"yl_feed_download\",\"count\":1,\"priority\":1}]").getAsJsonArray());
        ads.putSlot("yl_status_feed", 1, JsonParser.parseString("[{\"adn_node_type\":2,\"priority\":1,\"adns\":["
                + "{\"adn_id\":10007,\"placement_id\":\"fb_status_feed\",\"state\":1,\"adn_bid_type\":2},"
                + "{\"adn_id\":10006,\"placement_id\":\"admob_status_feed\",\"state\":1,\"adn_bid_type\":2}]}]").getAsJsonArray(), new JsonObject());
        ads.putPrice(10007, "fb_status_feed", 1.2);
        ads.putPrice(10006, "admob_status_feed", 0.8);
        ads.putSlot("yl_exit_nofill", 1, adNodes("[10007,\"\"]"), new JsonObject());
        ads.putSlot("yl_exit", 1, adNodes("[10008,\"house_exit\"]", "[10006,\"\"]", "[10007,\"fb_exit_pop\"]"), new JsonObject());
        ads.putSlot("yl_feed_download", 5, adNodes("[10006,\"admob_feed_download\"]"), new JsonObject());
        houseAds(ads);
    }

    /**
     * The house network (adn 10008) first in the topic feed's waterfall (yl_topic): an 8 s video ad
     * (VAST) and a picture ad, which take turns; their files are on the static host. The video
     * downloads into the SDK's resource cache once, and its next show plays from there. (The exit
     * pop's yl_exit also starts with the house network, which has no ad there.)
     */
    private static void houseAds(standin.server.AdRoutes ads) throws Exception {
        ads.putPlacement("topic", "native", JsonParser.parseString(
                "[{\"platform\":\"yolink\",\"unitid\":\"yl_topic\",\"count\":1,\"priority\":1}]").getAsJsonArray());
        // Any network may download the video (net_download_video 0).
        ads.putSlot("yl_topic", 1, adNodes("[10008,\"house_topic\"]", "[10007,\"fb_topic\"]"),
                JsonParser.parseString("{\"net_download_video\":\"0\"}").getAsJsonObject());
        FileRoutes files = server.part(FileRoutes.class);
        String icon = files.put("https://static.sampleapp.example/house/icon.jpg", picture(0xFFEF6C00, 96, 96), "image/jpeg");
        ads.putHouseAd("house_topic", JsonParser.parseString("{\"id\":\"house-1\",\"kind\":\"video\","
                + "\"title\":\"StarHalo Moments\",\"description\":\"Share your day in 15 seconds\",\"cta\":\"Try it\","
                + "\"advertiser_name\":\"StarHalo\",\"landingpage_url\":\"https://www.sampleapp.example/moments\","
                + "\"w\":640,\"h\":360,\"duration\":8,\"icon_url\":\"" + icon + "\",\"cover_url\":\""
                + files.put("https://static.sampleapp.example/house/moments.jpg", picture(0xFF2E7D32, 640, 360), "image/jpeg")
                + "\",\"video_url\":\"" + files.put("https://static.sampleapp.example/house/moments.mp4", Mp4Clip.of(8), "video/mp4")
                + "\"}").getAsJsonObject());
        ads.putHouseAd("house_topic", JsonParser.parseString("{\"id\":\"house-2\",\"kind\":\"native\","
                + "\"title\":\"StarHalo Stickers\",\"description\":\"New sticker packs every week\",\"cta\":\"Get\","
                + "\"advertiser_name\":\"StarHalo\",\"landingpage_url\":\"https://www.sampleapp.example/stickers\","
                + "\"w\":640,\"h\":360,\"icon_url\":\"" + icon + "\",\"cover_url\":\""
                + files.put("https://static.sampleapp.example/house/stickers.jpg", picture(0xFF6A1B9A, 640, 360), "image/jpeg")
                + "\"}").getAsJsonObject());
    }

    /** One ad position's config (FeedAdConfig): on, no delay, cap or frequency gap. */
    private static String adSlot(String placementId, String positions) {
        return "{\"switch\":1,\"placementId\":\"" + placementId + "\",\"newUserPlace\":\"" + positions
                + "\",\"oldUserPlace\":\"" + positions + "\",\"newUserMaxShowCount\":50,\"oldUserMaxShowCount\":50,"
                + "\"delayInitTime\":0,\"cd\":0,\"fre\":0,\"newFre\":0,\"newUserNoAdTimes\":0}";
    }

    /** Waterfall nodes, first tried first: each [adn id, placement id]; the house network (10008) takes the placement id as its asid. */
    private static JsonArray adNodes(String... adns) {
        JsonArray nodes = new JsonArray();
        for (int i = 0; i < adns.length; i++) {
            JsonArray adn = JsonParser.parseString(adns[i]).getAsJsonArray();
            nodes.add(JsonParser.parseString("{\"adn_node_type\":1,\"priority\":" + (i + 1)
                    + ",\"adns\":[{\"adn_id\":" + adn.get(0) + ",\"placement_id\":" + adn.get(1) + ",\"asid\":" + adn.get(1)
                    + ",\"state\":1}]}"));
        }
        return nodes;
    }

    /** The in-app web page (calls two bridge handlers; its host on the bridge's white list). */
    private static void savingAndWeb() throws Exception {
        String page = "<html><head><title>StarHalo events</title></head><body><h1>Events</h1><script>"
                + "function ready(b){b.callHandler('getAppInfo','',function(info){console.log('getAppInfo: '+info);"
                + "var app=JSON.parse(info);document.title=app.appName+' v'+app.versionName;"
                + "b.callHandler('isUserLogin','',function(logged){console.log('isUserLogin: '+logged);"
                + "document.title+=logged=='true'?' \u00b7 signed in':' \u00b7 guest';});});}"
                + "if(window.WebViewJavascriptBridge){ready(WebViewJavascriptBridge);}else{"
                + "document.addEventListener('WebViewJavascriptBridgeReady',function(){ready(WebViewJavascriptBridge);});}"
                + "</script></body></html>";
        page("https://h5.sampleapp.example/event", page);
        JsonObject addr = new JsonObject();
        JsonArray white = new JsonArray();
        white.add("h5.sampleapp.example");
        addr.add("js_white_list", white);
        server.part(ConfigRoutes.class).put("base", "addr", addr);
        // The FAQ page the Me tab's float menu (and the settings) open in the in-app web page.
        page("http://static.example/faqs.html", "<html><head><title>StarHalo FAQs</title>"
                + "</head><body><h1>FAQs</h1><h3>How do I save a status?</h3><p>Open it and tap Download.</p>"
                + "<h3>How do I join a topic?</h3><p>Open the topic and tap Join.</p></body></html>");
        // The ID guide page a profile's ID icon opens (R.string.id_guide).
        page("http://static.example/id_guide.html", "<html><head><title>Your ID</title>"
                + "</head><body><p>Your ID is your number here: friends find you by it.</p></body></html>");
        // The newest posts (first on the Nearby tab): a 12 s video, and a text on a background picture by a user
        // with an avatar (the share image's header shows it); the picture is square, as the app draws a text post
        // (DownloadHelper stretches the background over its 720x720 render).
        video(uids.get("carol"), "Sea kayak trip", 0xFF00838F, 12);
        String background = server.part(FileRoutes.class).put("https://static.sampleapp.example/text/bg-sky.jpg",
                picture(0xFF1565C0, 720, 720), "image/jpeg");
        String erin = server.part(AccountRoutes.class).addUser("+15550000044", "erin");
        uids.put("erin", erin);
        server.part(AccountRoutes.class).user(erin).avatarUrl = server.part(FileRoutes.class).put(
                "https://static.sampleapp.example/avatar/erin.jpg", picture(0xFFF9A825, 160, 160), "image/jpeg");
        publish(erin, "text", "Good vibes only", new FormBody.Builder().add("background", background));
        // The video sections (VideoSectionManager): the config names their timestamp; each language's end clips,
        // one per video size (<width>_<height>.mp4: the seed's videos are 720x1280), lie in sections/<ts>/<lan>/,
        // which the app fetches as <lan>.zip and unzips into its section folder.
        long timestamp = 1765000000L;
        JsonObject sections = new JsonObject();
        sections.addProperty("video_section", timestamp);
        server.part(ConfigRoutes.class).put("buss", "timestamp", sections);
        for (String lan : "hi_IN,en_IN,ta_IN,te_IN,pa_IN,mr_IN,gu_IN,ml_IN,bn_IN,or_IN,kn_IN,as_IN,bh_IN,hy_IN,rj_IN".split(",")) {
            server.part(FileRoutes.class).put("http://v.sampleapp.example/materials/brand/sections/" + timestamp + "/" + lan
                    + "/720_1280.mp4", Mp4Clip.of(2), "video/mp4");
        }
    }

    /** On the device: the media store, the share sheet, a WhatsApp status picture. */
    private static void savingDevice(Context device) throws Exception {
        DeviceMedia.install();
        DeviceShareSheet.install((android.app.Application) device);
        java.io.File statuses = new java.io.File(android.os.Environment.getExternalStorageDirectory(),
                "WhatsApp/Media/.Statuses");
        statuses.mkdirs();
        java.nio.file.Files.write(new java.io.File(statuses, "status1.jpg").toPath(), picture(0xFF6A1B9A, 720, 1280));
    }

    /** Two photos and a clip in the device's Camera folder (the media store lists them) for the pickers. */
    private static void postingDevice(Context device) throws Exception {
        java.io.File dir = new java.io.File(android.os.Environment.getExternalStoragePublicDirectory(
                android.os.Environment.DIRECTORY_DCIM), "Camera");
        dir.mkdirs();
        int[] colors = {0xFF00897B, 0xFFE64A19};
        for (int i = 0; i < colors.length; i++) {
            java.nio.file.Files.write(new java.io.File(dir, "IMG_2026121" + i + ".jpg").toPath(),
                    picture(colors[i], 720, 960));
        }
        // an 8 s clip for the video post
        java.io.File clip = new java.io.File(dir, "VID_20261212.mp4");
        java.nio.file.Files.write(clip.toPath(), Mp4Clip.of(8));
        // The device's media decoder (Robolectric decodes nothing): what MediaMetadataRetriever reads from the
        // clip, found by the path an opened file descriptor refers to, as the platform reads the open file.
        org.robolectric.shadows.util.DataSource.setFileDescriptorTransform((fd, offset) -> {
            try {
                java.lang.reflect.Field n = java.io.FileDescriptor.class.getDeclaredField("fd");
                n.setAccessible(true);
                return java.nio.file.Files.readSymbolicLink(java.nio.file.Paths.get("/proc/self/fd/" + n.getInt(fd)))
                        .toString();
            } catch (Exception e) {
                return fd + ":" + offset;
            }
        });
        String path = clip.getCanonicalPath();
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(path,
                android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, "8000");
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(path,
                android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "720");
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(path,
                android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1280");
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(path,
                android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        byte[] frame = picture(0xFF0277BD, 720, 1280);
        // -1: the frame a caller gets that names no time (the gallery's thumbnail)
        for (long us = -1; us <= 8000000; us += us < 0 ? 1 : 1000000) {
            org.robolectric.shadows.ShadowMediaMetadataRetriever.addFrame(path, us,
                    android.graphics.BitmapFactory.decodeByteArray(frame, 0, frame.length));
        }
    }

    /** What the device holds at the start (files on its storage, contacts, other apps, ...). */
    static void device(Context device) throws Exception {
        contacts(device);
        savingDevice(device);
        postingDevice(device);
        adsDevice(device);
        DeviceApps.install((android.app.Application) device);
        DeviceActs.locationOn((android.app.Application) device);
    }

    /**
     * The device's media decoder for the house video once the ad SDK's resource cache holds it
     * (<cache>/noah_ads/adcache/<url hash>-vi): its frames (the SDK's thumbnail) and its playback
     * (MediaPlayer plays it on the looper's clock).
     */
    private static void adsDevice(Context device) {
        String url = "https://static.sampleapp.example/house/moments.mp4";
        String path = new java.io.File(device.getCacheDir(), "noah_ads/adcache/" + url.hashCode() + "-vi").getPath();
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(path,
                android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, "8000");
        byte[] frame = picture(0xFF2E7D32, 640, 360);
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addFrame(path, 0,
                android.graphics.BitmapFactory.decodeByteArray(frame, 0, frame.length));
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(path),
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(8000, 0));
    }

    /**
     * What the app's last run left on the device, written before the app starts: the remote config it
     * fetched from the server (RemoteConfigManager's cache file in the app's external files dir, which
     * under Robolectric is <external storage>/Android/data/<package>). The app reads some config only
     * once per process, before its first fetch answers (e.g. the ad config), so those act from a
     * second start on.
     */
    static void lastRun(String pkg) throws Exception {
        // One mounted storage holding the public folders (DCIM, ...), as on a phone (Robolectric keeps them
        // apart), mounted before the app starts: the app keeps the paths it reads then (its log dir).
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(android.os.Environment
                .getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DCIM).getParentFile().toPath());
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        JsonObject conf = call(new Request.Builder().url(HOST + "/api/app/new_conf/get")
                .post(new FormBody.Builder().add("section_utimes", "").build()).build());
        java.io.File file = new java.io.File(android.os.Environment.getExternalStoragePublicDirectory(null),
                "Android/data/" + pkg + "/config/remote_local_cache.conf");
        file.getParentFile().mkdirs();
        java.nio.file.Files.write(file.toPath(),
                CryptoHelper.decrypt(conf.get("data").getAsString()).getBytes(StandardCharsets.UTF_8));
    }

    /** The newest post of uid on the server ({item id, ctype}), or null. */
    private static String[] newestPostOf(String uid) throws Exception {
        if (uid == null) return null;
        JsonObject page = call(new Request.Builder().url(HOST + "/api/api/user/get_item_by_author")
                .post(new FormBody.Builder().add("author_id", uid).add("target_uid", uid).build()).build());
        com.google.gson.JsonElement data = page.get("data");
        JsonArray list = data == null ? new JsonArray() : data.isJsonArray() ? data.getAsJsonArray()
                : JsonParser.parseString(CryptoHelper.decrypt(data.getAsString())).getAsJsonArray();
        if (list.size() == 0) {
            System.out.println("[start] " + uid + " has no post");
            return null;
        }
        JsonObject post = list.get(0).getAsJsonObject();
        return new String[]{post.get("item_id").getAsString(), post.get("ctype").getAsString(), post.get("route").getAsString()};
    }

    /** A scenario step "!do=name[=arg]": something the server or the device does meanwhile. */
    static void act(String name, String arg) throws Exception {
        switch (name) {
            case "upgrade": // The server offers an upgrade (version arg); the home screen asks on its next start
                JsonObject offer = new JsonObject();
                String version = arg.isEmpty() ? "9.9.9" : arg;
                offer.addProperty("ver", version);
                offer.addProperty("verc", Integer.parseInt(version.replaceAll("\\D", ""))); // its version code: 9.9.9 -> 999
                offer.addProperty("url", server.part(FileRoutes.class).put(
                        "https://www.sampleapp.example/download/starhalo.apk", apk(version),
                        "application/vnd.android.package-archive"));
                offer.addProperty("title", "New version");
                offer.addProperty("content", "Faster feeds and a new player.");
                offer.addProperty("isforce", false);
                server.part(standin.server.AppRoutes.class).offerUpgrade(offer);
                break;
            case "sms": // the phone arg gets the server's last SMS; Play services' SMS retriever hands it to the app
                java.util.List<String> sms = server.part(AccountRoutes.class).smsTo(arg);
                org.robolectric.RuntimeEnvironment.getApplication().sendBroadcast(
                        new android.content.Intent(com.google.android.gms.auth.api.phone.SmsRetriever.SMS_RETRIEVED_ACTION)
                                .setPackage(org.robolectric.RuntimeEnvironment.getApplication().getPackageName())
                                .putExtra(com.google.android.gms.auth.api.phone.SmsRetriever.EXTRA_STATUS,
                                        new com.google.android.gms.common.api.Status(0))
                                .putExtra(com.google.android.gms.auth.api.phone.SmsRetriever.EXTRA_SMS_MESSAGE,
                                        sms.isEmpty() ? "" : sms.get(sms.size() - 1)));
                break;
            case "im-text":
            case "im-image":
            case "im-read":
            case "im-follow":
            case "im-notifications":
            case "im-open-notification":
                chatAct(name, arg);
                break;
            case "push": // a push message (arg title[,action]) about a video, picture or moment post, through the Firebase stand-in
                JsonObject msg = new JsonObject();
                String[] push = arg.split(",", 2);
                String action = push.length > 1 ? push[1] : "open_video";
                msg.addProperty("action", action);
                msg.addProperty("title", push[0].isEmpty() ? "A new video" : push[0]);
                msg.addProperty("text", "Watch it now");
                msg.addProperty("item_id", items.get("open_pic".equals(action) ? "Picture 1"
                        : "open_moment".equals(action) ? "Sunset walk 0" : "City ride 1"));
                // the push server gives it its ids
                DeviceNotifications.push(server.part(standin.server.SaveRoutes.class).send(msg).toString());
                break;
            case "pull-message": // the push server holds a message (title arg) for the device, for the worker's pull
                JsonObject held = new JsonObject();
                held.addProperty("message_id", "p" + System.nanoTime());
                held.addProperty("id", 7001);
                held.addProperty("action", "open_video");
                held.addProperty("title", arg.isEmpty() ? "New videos for you" : arg);
                held.addProperty("text", "Watch it now");
                held.addProperty("item_id", items.get("City ride 1"));
                held.addProperty("send_time", System.currentTimeMillis());
                held.addProperty("push_type", "auto");
                for (String did : server.part(standin.server.ActivationRoutes.class).devices().keySet()) {
                    server.part(standin.server.SaveRoutes.class).push(did, held);
                }
                break;
            case "shade": // the user pulls down the notification shade (PNG <arg>-notification-shade.png)
                DeviceNotifications.shade(arg.isEmpty() ? "push" : arg);
                break;
            case "tapnotification": // the user taps the n-th notification
                DeviceNotifications.tap(arg.isEmpty() ? 0 : Integer.parseInt(arg));
                break;
            case "location": // the device gets a position fix "LAT,LNG" (network provider)
            case "deny": // the user turns permissions off in the settings (names as -Ddeny=)
            case "run-jobs": // the system job scheduler runs the app's enqueued work whose constraints hold
                DeviceActs.act(name, arg);
                break;
            case "referrer": // the Play Store's referrer broadcast, and its Install Referrer answer from now on
                DeviceApps.referrerBroadcast(org.robolectric.RuntimeEnvironment.getApplication(), arg);
                break;
            case "expire-token": // the server lets every access token expire: the next call gets token_invalid
                server.part(AccountRoutes.class).expireAccessTokens();
                break;
            case "config": // the server's remote config changes: SECTION.FUNCTION=JSON or SECTION.FUNCTION.FIELD=VALUE
                String[] key = arg.substring(0, arg.indexOf('=')).split("\\.", 3);
                String value = arg.substring(arg.indexOf('=') + 1);
                JsonObject function = key.length == 3 ? server.part(ConfigRoutes.class).get(key[0], key[1])
                        : JsonParser.parseString(value).getAsJsonObject();
                if (key.length == 3) {
                    try {
                        function.add(key[2], JsonParser.parseString(value));
                    } catch (RuntimeException text) {
                        function.addProperty(key[2], value);
                    }
                }
                server.part(ConfigRoutes.class).put(key[0], key[1], function);
                System.out.println("[start] server config " + key[0] + "." + key[1] + " = " + function);
                break;
            case "host-down": // HOST[,BACKUP]: HOST stops answering; the escape-domain map names BACKUP (api -> api2)
                String[] hosts = arg.split(",");
                String backup = hosts.length > 1 ? hosts[1] : hosts[0].replaceFirst("^([^.]+)", "$12");
                server.hostDown(hosts[0]);
                server.part(standin.server.AppRoutes.class).putDomain(hosts[0], backup);
                System.out.println("[start] " + hosts[0] + " is down; the escape-domain map names " + backup);
                break;
            case "block-word": // the server's sensitive words: texts holding WORD fail the word check
                server.part(standin.server.PostRoutes.class).blockWord(arg);
                break;
            case "no-template": // the server's article posts name no reader template from then on (the app's own shows them)
                server.part(standin.server.PostRoutes.class).dropArticleTemplates();
                break;
            case "risky": // the server's risk check refuses the app's user (last connected to chat) with tips arg
                String risky = server.part(standin.server.ImRoutes.class).lastConnected();
                server.part(standin.server.PostRoutes.class).markRisky(risky,
                        arg.isEmpty() ? "Your account is under review: posting is paused." : arg);
                System.out.println("[start] risky user: " + risky);
                break;
            case "im-drop": // the server drops the chat connection of the app's user when it next sends a message
            case "im-like":
            case "im-comment":
            case "im-review":
                chatAct(name, arg);
                break;
            default:
                System.out.println("[start] no action " + name);
        }
    }

    // ---- posting through the server's endpoints ----

    /** A photos post of one picture per colour; returns its item id. */
    static String photos(String uid, String title, int... colors) throws Exception {
        JsonArray opt = new JsonArray();
        for (int color : colors) {
            JsonObject file = new JsonObject();
            file.addProperty("filename", upload(picture(color, 720, 960), ".jpg", "image/jpeg"));
            opt.add(file);
        }
        return publish(uid, "photos", title, new FormBody.Builder()
                .add("opt", b64(opt.toString())).add("width", "720").add("height", "960"));
    }

    /** A picture post (ctype "picture") of one picture of color; returns its item id. */
    static String picturePost(String uid, String title, int color) throws Exception {
        return publish(uid, "picture", title, new FormBody.Builder()
                .add("filename", upload(picture(color, 720, 960), ".jpg", "image/jpeg"))
                .add("width", "720").add("height", "960"));
    }

    /**
     * Likes sent to the server's like endpoint, as the app's like button sends them: erin likes three
     * posts, bob and carol like hers (the profiles' like counts and Likes tabs show them).
     */
    private static void likes() throws Exception {
        String[][] likes = {{"erin", "Beach day with friends"}, {"erin", "Picture 4"}, {"erin", "Sea kayak trip"},
                {"bob", "Good vibes only"}, {"carol", "Good vibes only"}};
        for (String[] like : likes) {
            call(new Request.Builder().url(HOST + "/api/api/moment/like").post(new FormBody.Builder()
                    .add("uid", uids.get(like[0])).add("item_id", items.get(like[1])).build()).build());
        }
    }

    /** The APK file of an upgrade (an APK is a zip): it names its version. */
    private static byte[] apk(String version) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(out)) {
            zip.putNextEntry(new java.util.zip.ZipEntry("version.txt"));
            zip.write(("StarHalo " + version + "\n").getBytes(StandardCharsets.UTF_8));
        }
        return out.toByteArray();
    }

    /** A video post of a clip of that many seconds (720x1280), its cover a picture of color. */
    static String video(String uid, String title, int color, int seconds) throws Exception {
        byte[] file = Mp4Clip.of(seconds);
        String name = upload(file, ".mp4", "video/mp4");
        return publish(uid, "video", title, new FormBody.Builder().add("filename", name)
                .add("base64file", Base64.getEncoder().encodeToString(picture(color, 360, 640)))
                .add("duration", String.valueOf(seconds)).add("file_size", String.valueOf(file.length))
                .add("width", "720").add("height", "1280"));
    }

    static String text(String uid, String title) throws Exception {
        return publish(uid, "text", title, new FormBody.Builder().add("background", "blank"));
    }

    static String poll(String uid, String title, String... options) throws Exception {
        JsonArray opt = new JsonArray();
        for (String option : options) {
            JsonObject o = new JsonObject();
            o.addProperty("text", option);
            opt.add(o);
        }
        return publish(uid, "poll", title, new FormBody.Builder().add("opt", b64(opt.toString()))
                .add("poll_type", "single").add("effective_time", String.valueOf(System.currentTimeMillis() / 1000 + 86400)));
    }

    static String publish(String uid, String ctype, String title, FormBody.Builder form) throws Exception {
        JsonObject posted = call(new Request.Builder().url(HOST + "/api/media/mw/upload_from_user")
                .post(form.add("uid", uid).add("ctype", ctype).add("lang", "en").add("title", b64(title))
                        .add("tags", "").add("tag_hash", "").build()).build());
        String id = posted.get("item_id").getAsString();
        items.put(title, id);
        return id;
    }

    /** Stores bytes as the upload task does (check, then PUT to the returned url); returns the file name. */
    static String upload(byte[] bytes, String postfix, String type) throws Exception {
        JsonObject check = call(new Request.Builder().url(HOST + "/api/media/mw/upload_by_meta")
                .post(new FormBody.Builder().add("sapp", "post").add("filemd5", md5(bytes))
                        .add("postfix", postfix).build()).build());
        JsonObject target = JsonParser.parseString(CryptoHelper.decrypt(check.get("data").getAsString()))
                .getAsJsonObject();
        try (Response put = client.newCall(new Request.Builder().url(target.get("url_put").getAsString())
                .put(RequestBody.create(MediaType.parse(type), bytes)).build()).execute()) {
            if (!put.isSuccessful()) throw new IllegalStateException("PUT " + put.code());
        }
        return target.get("filename").getAsString();
    }

    /** A web page the server holds at url (the in-app web page loads it). */
    private static void page(String url, String html) {
        server.part(FileRoutes.class).put(url, html.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
    }

    /** A plain placeholder picture: one colour with a lighter circle, as JPEG. */
    static byte[] picture(int color, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.argb(110, 255, 255, 255));
        new Canvas(bitmap).drawCircle(width / 2f, height / 2f, Math.min(width, height) / 3f, paint);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        return out.toByteArray();
    }

    static JsonObject call(Request request) throws Exception {
        try (Response resp = client.newCall(request).execute()) {
            String body = resp.body().string();
            if (!resp.isSuccessful()) throw new IllegalStateException(request.url() + ": " + body);
            return JsonParser.parseString(body).getAsJsonObject();
        }
    }

    static String b64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String md5(byte[] bytes) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : java.security.MessageDigest.getInstance("MD5").digest(bytes)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
