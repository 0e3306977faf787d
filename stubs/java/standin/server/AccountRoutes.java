/*
 * Each route reads its request parameters and works on the in-memory maps under this object's
 * lock, answering through Wire or tokenReply. Login and bind pass checkCredential before they
 * touch identities. Each successful login or bind opens a new session keyed by its access token.
 * That session's refresh token can be traded once in refresh for a new pair, and
 * expireAccessTokens lets a test reach the token_invalid answer.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the app's account server: SMS codes (sent into this server's own outbox, which plays
 * the phone's inbox), login by phone + code, guest, Facebook and Google (their tokens can't be checked
 * here: any non-empty one is taken), linking a new identity to the device's guest account, token
 * refresh, sign-out, binding, and the profile setters. Users and sessions live in memory.
 * A request whose token has expired gets the body "code::token_invalid", one without a session
 * "code::need_login", as the app's TokenInspectInterceptor reads them. The "data" fields are sent in
 * the protocol cipher (Wire), as the app's network layer decrypts every response's data.
 */
public final class AccountRoutes implements Routes {
    /** Status of a login that needs the user to link the new identity to the device's guest account. */
    static final int NEED_LINK = 4005;
    static final long ACCESS_TTL_MS = 2 * 60 * 60 * 1000L;
    static final long CODE_TTL_MS = 10 * 60 * 1000L;

    public static final class User {
        public final String uid;
        public String nickname;
        public String avatarUrl = "";
        public int sexual;
        public int verified;
        public String phone;
        public String profile = "";
        public String city = "";
        public long birthdate;
        final Map<String, byte[]> avatars = new HashMap<>();

        User(String uid, String nickname) {
            this.uid = uid;
            this.nickname = nickname;
        }
    }

    private static final class Session {
        final String uid;
        final String refreshToken;
        long expiresAt;

        Session(String uid, String refreshToken, long expiresAt) {
            this.uid = uid;
            this.refreshToken = refreshToken;
            this.expiresAt = expiresAt;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new HashMap<>();
    /** "type:identifier" to uid. */
    private final Map<String, String> identities = new HashMap<>();
    private final Map<String, String> guestByDevice = new HashMap<>();
    private final Set<String> usedGuests = new HashSet<>();
    private final Map<String, String[]> codes = new HashMap<>();
    private final List<String[]> outbox = new ArrayList<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, String> refreshTokens = new HashMap<>();

    @Override
    public void register(StandInServer server) {
        server.route("/api/user/sms/send_code", this::sendCode);
        server.route("/api/user/login/pre_login", this::preLogin);
        server.route("/api/user/login/submit", this::login);
        server.route("/api/user/token/refresh", this::refresh);
        server.route("/api/user/setter/signout", this::signOut);
        server.route("/api/user/login/pre_bind", this::preBind);
        server.route("/api/user/login/bind", this::bind);
        server.route("/api/user/setter/chk_name", this::checkName);
        server.route("/api/user/setter/update_user_info", this::updateUserInfo);
        server.route("/api/user/setter/update_avatar", this::updateAvatar);
        server.route("/standin/avatar/*", this::avatar);
    }

    // ---- for tests and the other parts of the stand-in server ----

    /** Every SMS sent to phone, oldest first. */
    public synchronized List<String> smsTo(String phone) {
        List<String> list = new ArrayList<>();
        for (String[] sms : outbox) {
            if (sms[0].equals(phone)) list.add(sms[1]);
        }
        return list;
    }

    /**
     * The uid the access token belongs to, or null when it is unknown. An expired one refuses the
     * request that reads it with code::token_invalid, as the account routes answer it.
     */
    public synchronized String uidOf(String accessToken) {
        String uid = liveUidOf(accessToken);
        // A session that exists but has expired makes this throw Refused instead of returning
        // null, so every route that goes through caller() ends with code::token_invalid, while an
        // unknown token gives need_login.
        if (uid == null && sessions.containsKey(accessToken)) throw new StandInServer.Refused(tokenReply("token_invalid"));
        return uid;
    }

    /** The uid the access token belongs to, or null when it is unknown or expired. */
    public synchronized String liveUidOf(String accessToken) {
        Session s = sessions.get(accessToken);
        return s == null || s.expiresAt < System.currentTimeMillis() ? null : s.uid;
    }

    public synchronized User user(String uid) {
        return users.get(uid);
    }

    /** A registered user with phone as their login (the start's seed); returns the uid. */
    public synchronized String addUser(String phone, String nickname) {
        User user = newUser(nickname);
        bindIdentity(user, "phone", phone);
        return user.uid;
    }

    /** Lets the clock run past every access token's lifetime. */
    public synchronized void expireAccessTokens() {
        for (Session s : sessions.values()) {
            s.expiresAt = System.currentTimeMillis() - 1;
        }
    }

    public synchronized JsonObject userInfo(User u) {
        JsonObject json = new JsonObject();
        json.addProperty("uid", u.uid);
        json.addProperty("nickname", u.nickname);
        json.addProperty("avatar_url", u.avatarUrl);
        json.addProperty("sexual", u.sexual);
        json.addProperty("verified", u.verified);
        json.addProperty("profile", u.profile);
        json.addProperty("city", u.city);
        json.addProperty("birthdate", u.birthdate);
        return json;
    }

    // ---- routes ----

    private synchronized StandInServer.Reply sendCode(StandInServer.Request r) {
        String phone = r.param("phone");
        if (!phone.matches("\\+?\\d{6,16}")) return Wire.fail(4000, "Invalid phone number");
        int length = r.param("length").matches("[4-6]") ? Integer.parseInt(r.param("length")) : 4;
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < length; i++) code.append(random.nextInt(10));
        codes.put(phone, new String[]{code.toString(), String.valueOf(System.currentTimeMillis())});
        // The SMS retriever format: "<#>", the text, and the app's hash on its own line.
        outbox.add(new String[]{phone, "<#> Your verification code is " + code + "\n" + r.param("sms_hash")});
        return Wire.ok(null, true);
    }

    private synchronized StandInServer.Reply preLogin(StandInServer.Request r) {
        JsonObject data = new JsonObject();
        data.add("guest_info", userInfo(guestOf(r.param("did"))));
        JsonArray supported = new JsonArray();
        for (String type : new String[]{"guest", "phone", "facebook", "google"}) supported.add(type);
        data.add("login_supported", supported);
        data.addProperty("tips", "");
        return Wire.ok(data, true);
    }

    private synchronized StandInServer.Reply login(StandInServer.Request r) {
        String type = r.param("identity_type");
        String identifier = r.param("identifier");
        User user;
        boolean created = false;
        if ("guest".equals(type)) {
            user = guestOf(r.param("did"));
            usedGuests.add(user.uid);
        } else {
            String[] code = codes.get(identifier);
            StandInServer.Reply refused = checkCredential(type, identifier, r.param("credential"));
            if (refused != null) return refused;
            String uid = identities.get(type + ":" + identifier);
            User guest = users.get(guestByDevice.get(r.param("did")));
            String method = r.param("login_method");
            if (uid != null) {
                user = users.get(uid);
            } else if (guest != null && usedGuests.contains(guest.uid) && "bind_if_exist".equals(method)) {
                user = guest;
                bindIdentity(user, type, identifier);
            } else if (guest != null && usedGuests.contains(guest.uid) && !"new_if_exist".equals(method)) {
                // The app sends the same login again with the user's choice (bind_if_exist or
                // new_if_exist), so the phone code holds for that one too.
                if ("phone".equals(type)) codes.put(identifier, code);
                JsonObject json = new JsonObject();
                json.addProperty("status", NEED_LINK);
                json.addProperty("msg", "link the guest account?");
                JsonObject data = new JsonObject();
                data.add("guest_info", userInfo(guest));
                json.addProperty("data", Wire.encrypt(data.toString()));
                return StandInServer.Reply.json(json.toString());
            } else {
                user = newUser(nameFrom(r.param("info_json")));
                bindIdentity(user, type, identifier);
                created = true;
            }
        }
        JsonObject data = new JsonObject();
        data.add("user_info", userInfo(user));
        data.add("token", newSession(user.uid));
        data.addProperty("need_bind_phone", user.phone == null ? 1 : 0);
        data.addProperty("need_update_profile", created ? 1 : 0);
        return Wire.ok(data, true);
    }

    private synchronized StandInServer.Reply refresh(StandInServer.Request r) {
        String uid = refreshTokens.remove(r.param("refresh_token"));
        if (uid == null) return Wire.fail(4003, "refresh token invalid");
        sessions.values().removeIf(s -> s.refreshToken.equals(r.param("refresh_token")));
        return Wire.ok(newSession(uid), true);
    }

    private synchronized StandInServer.Reply signOut(StandInServer.Request r) {
        Session s = sessions.remove(r.param("token"));
        if (s != null) refreshTokens.remove(s.refreshToken);
        return Wire.ok(null, true);
    }

    private synchronized StandInServer.Reply preBind(StandInServer.Request r) {
        User user = caller(r);
        if (user == null) return tokenReply("need_login");
        String owner = identities.get(r.param("identity_type") + ":" + r.param("identifier"));
        if (owner != null && !owner.equals(user.uid)) return Wire.fail(4004, "Already bound to another account");
        return Wire.ok(null, true);
    }

    private synchronized StandInServer.Reply bind(StandInServer.Request r) {
        User user = caller(r);
        if (user == null) return tokenReply("need_login");
        String type = r.param("identity_type");
        String identifier = r.param("identifier");
        StandInServer.Reply refused = checkCredential(type, identifier, r.param("credential"));
        if (refused != null) return refused;
        String owner = identities.get(type + ":" + identifier);
        if (owner != null && !owner.equals(user.uid)) return Wire.fail(4004, "Already bound to another account");
        bindIdentity(user, type, identifier);
        JsonObject data = new JsonObject();
        data.add("user_info", userInfo(user));
        data.add("token", newSession(user.uid));
        return Wire.ok(data, true);
    }

    private synchronized StandInServer.Reply checkName(StandInServer.Request r) {
        String name = r.param("nickname");
        User user = caller(r);
        for (User u : users.values()) {
            if (name.equals(u.nickname) && u != user) return Wire.fail(4006, "This nickname is taken");
        }
        return Wire.ok(null, true);
    }

    private synchronized StandInServer.Reply updateUserInfo(StandInServer.Request r) {
        User user = caller(r);
        if (user == null) return tokenReply("need_login");
        String name = r.param("nickname");
        if (!name.isEmpty()) {
            for (User u : users.values()) {
                if (name.equals(u.nickname) && u != user) return Wire.fail(4006, "This nickname is taken");
            }
            user.nickname = name;
        }
        if (r.param("sexual").matches("\\d+")) user.sexual = Integer.parseInt(r.param("sexual"));
        user.profile = r.param("profile");
        user.city = r.param("city");
        if (r.param("birthdate").matches("-?\\d+")) user.birthdate = Long.parseLong(r.param("birthdate"));
        return Wire.ok(userInfo(user), true);
    }

    private synchronized StandInServer.Reply updateAvatar(StandInServer.Request r) {
        User user = caller(r);
        if (user == null) return tokenReply("need_login");
        byte[] image = Base64.getMimeDecoder().decode(r.param("base64file"));
        if (image.length == 0) return Wire.fail(4000, "empty file");
        String name = user.uid + "_" + (user.avatars.size() + 1) + ".jpg";
        user.avatars.put(name, image);
        user.avatarUrl = "http://" + r.host + "/standin/avatar/" + name;
        return Wire.ok(userInfo(user), true);
    }

    private synchronized StandInServer.Reply avatar(StandInServer.Request r) {
        String name = r.path.substring(r.path.lastIndexOf('/') + 1);
        User user = users.get(name.substring(0, Math.max(0, name.indexOf('_'))));
        byte[] image = user == null ? null : user.avatars.get(name);
        return image == null ? StandInServer.Reply.error(404, "no such avatar")
                : new StandInServer.Reply(200, "image/jpeg", image);
    }

    // ---- helpers ----

    /** null when the credential holds; otherwise the refusal. A phone code is used up when it holds (login keeps it for the guest-link answer). */
    private StandInServer.Reply checkCredential(String type, String identifier, String credential) {
        if ("phone".equals(type)) {
            String[] code = codes.get(identifier);
            if (code == null || !code[0].equals(credential)
                    || System.currentTimeMillis() - Long.parseLong(code[1]) > CODE_TTL_MS) {
                return Wire.fail(4001, "Incorrect verification code");
            }
            codes.remove(identifier);
            return null;
        }
        if ("facebook".equals(type) || "google".equals(type)) {
            return identifier.isEmpty() || credential.isEmpty() ? Wire.fail(4001, "Sign-in failed") : null;
        }
        return Wire.fail(4000, "Unsupported identity type");
    }

    private void bindIdentity(User user, String type, String identifier) {
        identities.put(type + ":" + identifier, user.uid);
        if ("phone".equals(type)) user.phone = identifier;
    }

    private User guestOf(String device) {
        User guest = users.get(guestByDevice.get(device));
        if (guest == null) {
            guest = newUser(null);
            guestByDevice.put(device, guest.uid);
        }
        return guest;
    }

    private User newUser(String name) {
        // Uids count up from 100001 with the number of users, so the third user made gets 100003;
        // no user is ever removed, so they do not repeat.
        String uid = String.valueOf(100000 + users.size() + 1);
        User user = new User(uid, name == null || name.isEmpty() ? "user" + uid : name);
        users.put(uid, user);
        return user;
    }

    private static String nameFrom(String infoJson) {
        try {
            JsonObject info = JsonParser.parseString(infoJson).getAsJsonObject();
            for (String key : new String[]{"name", "displayName"}) {
                JsonElement v = info.get(key);
                if (v != null && v.isJsonPrimitive()) return v.getAsString();
            }
        } catch (RuntimeException ignored) {
            // no info: a generated name
        }
        return null;
    }

    private JsonObject newSession(String uid) {
        String access = UUID.randomUUID().toString();
        String refresh = UUID.randomUUID().toString();
        sessions.put(access, new Session(uid, refresh, System.currentTimeMillis() + ACCESS_TTL_MS));
        refreshTokens.put(refresh, uid);
        JsonObject token = new JsonObject();
        token.addProperty("access_token", access);
        token.addProperty("refresh_token", refresh);
        token.addProperty("expire", ACCESS_TTL_MS / 1000);
        return token;
    }

    private User caller(StandInServer.Request r) {
        String uid = uidOf(r.param("token"));
        return uid == null ? null : users.get(uid);
    }

    /** The body TokenInspectInterceptor reads: an expired token can be refreshed, no session can't. */
    private static StandInServer.Reply tokenReply(String code) {
        return new StandInServer.Reply(200, "text/plain; charset=utf-8", ("code::" + code).getBytes());
    }
}
