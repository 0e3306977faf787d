package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.protobuf.InvalidProtocolBufferException;
import com.ixnobex.feature.privatemessage.proto.ImMsg;
import com.ixnobex.feature.websocket.proto.KeepAlive;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's im backend: the server lookup (/api/imserver/ip_server/get_server), a
 * websocket endpoint (RFC 6455 over TLS on 127.0.0.1, the stand-in's certificate) speaking the
 * app's framed protobuf protocol (config handshake, sync, send, notify), block list, relationship
 * status, message settings, user profiles and user reports. Each user has one stream of entries ordered by a
 * global sequence; a message goes into the sender's stream (its result seq) and the receiver's
 * (sourceId = the sender's seq). msg_allow: 1 everyone, 2 only users the receiver wrote to
 * before, 3 nobody.
 */
public final class ImRoutes implements Routes {
    private static final short CONFIG_REQ = 1, CONFIG_RESP = 2, SYNC = 4, SYNC_DATA = 5, SYNC_FIN = 6,
            SYNC_FIN_ACK = 7, NOTIFY = 8, NOTIFY_FIN = 9, NOTIFY_FIN_ACK = 10;
    private static final int OK = 700, REJECTED = 712, TOKEN_ERROR = 702;
    private static final int PAGE = 50;

    private StandInServer server;
    private ServerSocket socket;
    private long seq = 1000;
    private int notifyId = 0x40000000;
    private final Map<String, List<ImMsg.SyncData.DataEntry>> streams = new HashMap<>();
    private final Map<String, List<Conn>> online = new HashMap<>();
    private final Map<String, Set<String>> blocks = new HashMap<>();
    private final Map<String, Set<String>> wroteTo = new HashMap<>();
    private final Map<String, JsonObject> settings = new HashMap<>();
    private final List<String> reports = new ArrayList<>();
    private String lastConnected;
    private final Set<String> dropping = new HashSet<>();

    @Override
    public void register(StandInServer server) {
        this.server = server;
        server.route("/api/imserver/ip_server/get_server", this::getServer);
        server.route("/api/hub/block/list", this::blockList);
        server.route("/api/hub/block/add", r -> block(r, true));
        server.route("/api/hub/block/remove", r -> block(r, false));
        server.route("/api/hub/relationship/status", this::relationship);
        server.route("/api/imserver/setting/get", this::settingGet);
        server.route("/api/imserver/setting/set", this::settingSet);
        server.route("/api/imserver/report/set", this::report);
        server.route("/api/hub/user_info/profile", this::profile);
    }

    // ---- what other parts and tests use ----

    /** Puts a system notice (like, comment, follow, review) into uid's stream and notifies uid. */
    public void notice(String uid, ImMsg.SystemMsgType type, String noticeId, String dataJson) {
        ImMsg.SyncData.DataEntry.Builder entry;
        synchronized (this) {
            ImMsg.MessageHeader.Builder header = header("0", uid).setSeqId(++seq);
            entry = ImMsg.SyncData.DataEntry.newBuilder().setHeader(header)
                    .setChannel(ImMsg.ChannelType.SystemMsg).setSystemMsgType(type)
                    .setNoticeMessage(ImMsg.NoticeMessage.newBuilder().setNoticeId(noticeId).setData(dataJson));
            stream(uid).add(entry.build());
        }
        notifyUser(uid);
    }

    /** A Followed notice for `to`: `from` (a user the server holds) started following them. */
    public void followed(String from, String to) {
        JsonObject data = new JsonObject();
        data.add("userinfo", noticeUser(from));
        data.addProperty("text", "");
        data.addProperty("tm", System.currentTimeMillis() / 1000);
        notice(to, ImMsg.SystemMsgType.Followed, "follow-" + from + "-" + System.currentTimeMillis(), data.toString());
    }

    /** The acting user as a notice's data names them: uid, nickname and avatar. */
    private JsonObject noticeUser(String uid) {
        AccountRoutes.User u = server.part(AccountRoutes.class).user(uid);
        JsonObject user = new JsonObject();
        user.addProperty("uid", uid);
        user.addProperty("nickname", u != null ? u.nickname : uid);
        user.addProperty("avatar", u != null ? u.avatarUrl : "");
        return user;
    }

    /**
     * A notice for the owner of a post (vid, ctype) that `from` acted on (ContentUp, ContentComment,
     * CommentReply, ...): the user, the post (and its cover) and the comment (cid, refroot, text), as the
     * app reads a notice's data. Nothing when the owner is the one who acted.
     */
    public void interaction(String from, String owner, ImMsg.SystemMsgType type, String vid, String ctype, String cid,
                            String refroot, String text) {
        if (owner == null || owner.isEmpty() || owner.equals(from)) return;
        JsonObject data = new JsonObject();
        data.add("userinfo", noticeUser(from));
        data.addProperty("vid", vid);
        data.addProperty("ctype", ctype);
        data.addProperty("cid", cid);
        data.addProperty("refroot", refroot);
        data.addProperty("text", text);
        PostRoutes.Post post = server.part(PostRoutes.class).post(vid);
        if (post != null && !post.files.isEmpty()) { // the post's cover, as its feed row shows it
            data.addProperty("cover", PostRoutes.cover(post, "api.sampleapp.example"));
        }
        data.addProperty("tm", System.currentTimeMillis() / 1000);
        data.addProperty("deeplink", "starhalo://dispatch?event_type=post_detail&referer=notice&itemId=" + vid);
        notice(owner, type, type + "-" + from + "-" + vid + "-" + System.nanoTime(), data.toString());
    }

    /** The connection of uid's client is dropped when it next sends a message (the message is lost). */
    public synchronized void dropNext(String uid) {
        dropping.add(uid);
    }

    /** Stores a text from one user to another as from's own client would send it; false when refused. */
    public boolean text(String from, String to, String text) {
        ImMsg.SyncData.DataEntry e = ImMsg.SyncData.DataEntry.newBuilder().setHeader(header(from, to))
                .setChannel(ImMsg.ChannelType.IMMsg).setImMsgType(ImMsg.IMMsgType.Text)
                .setTextMessage(ImMsg.TextMessage.newBuilder().setText(text)).build();
        return store(from, ImMsg.SyncData.newBuilder().addData(e).build()).getSyncDataResult(0).getErrorCode() == OK;
    }

    /** Stores an image (a file the server holds) from one user to another as from's client would send it. */
    public boolean image(String from, String to, String file, int width, int height) {
        ImMsg.SyncData.DataEntry e = ImMsg.SyncData.DataEntry.newBuilder().setHeader(header(from, to))
                .setChannel(ImMsg.ChannelType.IMMsg).setImMsgType(ImMsg.IMMsgType.Image)
                .setImageMessage(ImMsg.ImageMessage.newBuilder().setImageUrl(file).setWidth(width).setHeight(height)).build();
        return store(from, ImMsg.SyncData.newBuilder().addData(e).build()).getSyncDataResult(0).getErrorCode() == OK;
    }

    /** from's client tells `to` it has read to's last message (a Read command, as the client sends it). */
    public boolean read(String from, String to) {
        ImMsg.SyncData.DataEntry last = null;
        synchronized (this) {
            for (ImMsg.SyncData.DataEntry e : stream(from)) {
                if (e.getChannel() == ImMsg.ChannelType.IMMsg && e.getHeader().getFrom().equals(to)) last = e;
            }
        }
        if (last == null) return false;
        ImMsg.SyncData.DataEntry e = ImMsg.SyncData.DataEntry.newBuilder().setHeader(header(from, to))
                .setChannel(ImMsg.ChannelType.CommandMsg).setCommandType(ImMsg.CommandMsgType.Read)
                .setCommandMessage(ImMsg.CommandMessage.newBuilder().setMsgSourceId(last.getHeader().getSourceId())
                        .setMsgTargetId(last.getHeader().getSeqId()).setGroup(ImMsg.MsgGroup.IM)).build();
        return store(from, ImMsg.SyncData.newBuilder().addData(e).build()).getSyncDataResult(0).getErrorCode() == OK;
    }

    /** The user whose client connected last (null when none did). */
    public synchronized String lastConnected() {
        return lastConnected;
    }

    public synchronized List<ImMsg.SyncData.DataEntry> entries(String uid) {
        return new ArrayList<>(stream(uid));
    }

    public synchronized List<String> reports() {
        return new ArrayList<>(reports);
    }

    // ---- http routes ----

    private StandInServer.Reply getServer(StandInServer.Request r) throws IOException {
        JsonObject data = new JsonObject();
        data.addProperty("server", "127.0.0.1:" + wsPort());
        return Wire.ok(data, true);
    }

    private String caller(StandInServer.Request r) {
        String uid = server.part(AccountRoutes.class).uidOf(r.param("token"));
        return uid != null ? uid : r.param("uid");
    }

    private StandInServer.Reply profile(StandInServer.Request r) {
        AccountRoutes.User u = server.part(AccountRoutes.class).user(r.param("author_id"));
        if (u == null) return Wire.fail(4004, "no such user");
        String me = caller(r);
        JsonObject data = server.part(UserRoutes.class).profile(u.uid, me);
        synchronized (this) {
            data.addProperty("block_status", (blocked(u.uid).contains(me) ? "x" : "-") + (blocked(me).contains(u.uid) ? "x" : "-"));
        }
        data.addProperty("uid", u.uid);
        data.addProperty("nickname", u.nickname);
        data.addProperty("avatar", u.avatarUrl);
        data.addProperty("sexual", u.sexual);
        data.addProperty("verified", u.verified);
        return Wire.ok(data, true);
    }

    private synchronized StandInServer.Reply blockList(StandInServer.Request r) {
        JsonArray list = new JsonArray();
        // A page of at most size uids after the cursor startUid (none: from the first).
        List<String> all = new ArrayList<>(blocked(caller(r)));
        String cursor = r.param("startUid");
        int from = cursor.isEmpty() ? 0 : all.contains(cursor) ? all.indexOf(cursor) + 1 : all.size();
        int size = r.param("size").matches("\\d+") ? Integer.parseInt(r.param("size")) : all.size();
        for (String uid : all.subList(from, Math.min(all.size(), from + size))) {
            AccountRoutes.User u = server.part(AccountRoutes.class).user(uid);
            JsonObject o = u != null ? server.part(AccountRoutes.class).userInfo(u) : new JsonObject();
            o.addProperty("uid", uid);
            list.add(o);
        }
        return Wire.ok(list, true);
    }

    private synchronized StandInServer.Reply block(StandInServer.Request r, boolean add) {
        String target = !r.param("block_uid").isEmpty() ? r.param("block_uid")
                : r.param("uid").isEmpty() ? r.param("target_uid") : r.param("uid");
        if (target.isEmpty()) return Wire.fail(4000, "no uid");
        if (add) blocked(caller(r)).add(target); else blocked(caller(r)).remove(target);
        return Wire.ok(null, false);
    }

    private synchronized StandInServer.Reply relationship(StandInServer.Request r) {
        String me = caller(r);
        String other = r.param("target_uid").isEmpty() ? r.param("uid") : r.param("target_uid");
        // first sign: they block me, second: I block them ("--", "x-", "-x", "xx")
        String status = (blocked(other).contains(me) ? "x" : "-") + (blocked(me).contains(other) ? "x" : "-");
        JsonObject data = new JsonObject();
        data.addProperty("block_status", status);
        return Wire.ok(data, true);
    }

    private synchronized StandInServer.Reply settingGet(StandInServer.Request r) {
        return Wire.ok(setting(caller(r)), true);
    }

    private synchronized StandInServer.Reply settingSet(StandInServer.Request r) {
        String action = r.param("action");
        if (!setting(caller(r)).has(action)) return Wire.fail(4000, "unknown setting");
        try {
            setting(caller(r)).addProperty(action, Integer.parseInt(r.param("value")));
        } catch (NumberFormatException e) {
            return Wire.fail(4000, "bad value");
        }
        return Wire.ok(null, false);
    }

    private synchronized StandInServer.Reply report(StandInServer.Request r) {
        reports.add(caller(r) + " " + r.params);
        return Wire.ok(null, false);
    }

    private Set<String> blocked(String uid) {
        return blocks.computeIfAbsent(uid, k -> new LinkedHashSet<>());
    }

    private JsonObject setting(String uid) {
        return settings.computeIfAbsent(uid, k -> {
            JsonObject s = new JsonObject();
            for (String key : new String[]{"msg_allow", "dailypush", "like", "follow", "comment", "message"}) {
                s.addProperty(key, 1);
            }
            return s;
        });
    }

    private List<ImMsg.SyncData.DataEntry> stream(String uid) {
        return streams.computeIfAbsent(uid, k -> new ArrayList<>());
    }

    private static ImMsg.MessageHeader.Builder header(String from, String to) {
        return ImMsg.MessageHeader.newBuilder().setFrom(from).setTo(to).setCreateTime(System.currentTimeMillis() / 1000);
    }

    // ---- the protocol ----

    private byte[] handle(Conn conn, short proto, byte[] body) throws InvalidProtocolBufferException {
        switch (proto) {
            case CONFIG_REQ: {
                KeepAlive.ConfigReq req = KeepAlive.ConfigReq.parseFrom(body);
                String byToken = server.part(AccountRoutes.class).liveUidOf(req.getToken());
                int code = req.getUid().isEmpty() || (byToken != null && !byToken.equals(req.getUid())) ? TOKEN_ERROR : OK;
                if (code == OK) {
                    conn.uid = req.getUid();
                    synchronized (this) {
                        online.computeIfAbsent(conn.uid, k -> new CopyOnWriteArrayList<>()).add(conn);
                        lastConnected = conn.uid;
                    }
                }
                return KeepAlive.ConfigResp.newBuilder().setErrorCode(code).build().toByteArray();
            }
            case SYNC:
                return page(conn.uid, ImMsg.Sync.parseFrom(body).getSeqId()).toByteArray();
            case SYNC_DATA:
                return store(conn.uid, ImMsg.SyncData.parseFrom(body)).toByteArray();
            case SYNC_FIN:
                return ImMsg.SyncDataFinAck.newBuilder().build().toByteArray();
            case NOTIFY_FIN:
                return ImMsg.NotifyFinAck.newBuilder().build().toByteArray();
            default:
                return null;    // ConfigAck, SyncDataFinAck: nothing to answer
        }
    }

    private static short replyTo(short proto) {
        switch (proto) {
            case CONFIG_REQ: return CONFIG_RESP;
            case SYNC: return SYNC_DATA;
            case SYNC_DATA: return SYNC_FIN;
            case SYNC_FIN: return SYNC_FIN_ACK;
            default: return NOTIFY_FIN_ACK;
        }
    }

    private synchronized ImMsg.SyncData page(String uid, long after) {
        ImMsg.SyncData.Builder out = ImMsg.SyncData.newBuilder().setSeqId(after);
        for (ImMsg.SyncData.DataEntry e : stream(uid)) {
            if (e.getHeader().getSeqId() > after && out.getDataCount() < PAGE) {
                String file = e.getImageMessage().getImageUrl();
                // an image goes out naming where the server serves its file
                out.addData(file.isEmpty() || file.contains("://") ? e : e.toBuilder().setImageMessage(e.getImageMessage()
                        .toBuilder().setImageUrl(server.baseUrl() + "/media/file/" + file)).build());
                out.setSeqId(e.getHeader().getSeqId());
            }
        }
        return out.build();
    }

    private ImMsg.SyncDataFin store(String from, ImMsg.SyncData data) {
        ImMsg.SyncDataFin.Builder fin = ImMsg.SyncDataFin.newBuilder();
        Set<String> toNotify = new HashSet<>();
        synchronized (this) {
            for (ImMsg.SyncData.DataEntry e : data.getDataList()) {
                String to = e.getHeader().getTo();
                long now = System.currentTimeMillis() / 1000;
                boolean toUser = !to.isEmpty() && !to.startsWith("chat_delete:") && !to.equals("9999999999");
                boolean im = e.getChannel() == ImMsg.ChannelType.IMMsg;
                if (from == null || !e.getHeader().getFrom().equals(from) || (im && (!toUser || !allowed(from, to)))) {
                    fin.addSyncDataResult(ImMsg.SyncDataResult.newBuilder().setErrorCode(REJECTED));
                    continue;
                }
                long mine = ++seq;
                ImMsg.SyncData.DataEntry.Builder copy = e.toBuilder();
                copy.setHeader(e.getHeader().toBuilder().setSeqId(mine).setSourceId(mine).setCreateTime(now));
                if (im) {
                    stream(from).add(copy.build());
                    wroteTo.computeIfAbsent(from, k -> new HashSet<>()).add(to);
                }
                if (toUser) {
                    copy.setHeader(copy.getHeader().toBuilder().setSeqId(++seq));
                    stream(to).add(copy.build());
                    toNotify.add(to);
                }
                fin.addSyncDataResult(ImMsg.SyncDataResult.newBuilder().setErrorCode(OK).setSeqId(mine).setCreateTime(now));
            }
        }
        for (String uid : toNotify) {
            notifyUser(uid);
        }
        return fin.build();
    }

    private boolean allowed(String from, String to) {
        if (blocked(to).contains(from) || blocked(from).contains(to)) return false;
        int allow = setting(to).get("msg_allow").getAsInt();
        return allow == 1 || (allow == 2 && wroteTo.containsKey(to) && wroteTo.get(to).contains(from));
    }

    private void notifyUser(String uid) {
        List<Conn> conns;
        synchronized (this) {
            conns = online.containsKey(uid) ? new ArrayList<>(online.get(uid)) : new ArrayList<Conn>();
        }
        for (Conn c : conns) {
            int id;
            synchronized (this) {
                id = ++notifyId;    // each packet has its own request id
            }
            c.send(NOTIFY, id, ImMsg.Notify.newBuilder().build().toByteArray());
        }
    }

    // ---- the websocket endpoint ----

    private synchronized int wsPort() throws IOException {
        if (socket == null) {
            socket = tls().getServerSocketFactory().createServerSocket(0, 50, InetAddress.getLoopbackAddress());
            Thread t = new Thread(this::acceptLoop, "standin-im");
            t.setDaemon(true);
            t.start();
        }
        return socket.getLocalPort();
    }

    private void acceptLoop() {
        while (!socket.isClosed()) {
            try {
                Socket s = socket.accept();
                Thread t = new Thread(() -> new Conn(s).run(), "standin-im-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** The stand-in's own key pair (StandInServer made it under standin.keys.dir). */
    private static SSLContext tls() throws IOException {
        try {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (FileInputStream in = new FileInputStream(new File(System.getProperty("standin.keys.dir"), "standin-tls.p12"))) {
                ks.load(in, "standin".toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, "standin".toCharArray());
            Provider conscrypt = Security.getProvider("Conscrypt");
            SSLContext ctx = conscrypt != null ? SSLContext.getInstance("TLS", conscrypt) : SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            return ctx;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private final class Conn {
        final Socket s;
        String uid;
        OutputStream out;

        Conn(Socket s) {
            this.s = s;
        }

        void run() {
            try {
                InputStream in = s.getInputStream();
                out = s.getOutputStream();
                String key = null;
                // Any request with a Sec-WebSocket-Key header is upgraded here. RFC 6455 has a
                // server also check for a GET request, the Upgrade and Connection headers and
                // Sec-WebSocket-Version 13, and answer 400 otherwise; none of these are checked
                // here.
                for (String line; !(line = readLine(in)).isEmpty(); ) {
                    if (line.toLowerCase().startsWith("sec-websocket-key:")) key = line.substring(18).trim();
                }
                if (key == null) throw new IOException("not a websocket");
                String accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                        .digest((key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes(StandardCharsets.ISO_8859_1)));
                synchronized (this) {
                    out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                            + "Sec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                    out.flush();
                }
                // Each frame is handled on its own because the FIN bit is never read. A binary
                // message split into fragments therefore reaches onPacket as its first fragment
                // alone, and the continuation frames (opcode 0) are dropped. RFC 6455 instead
                // joins the fragments into one message.
                while (true) {
                    int b0 = in.read(), b1 = in.read();
                    if (b0 < 0 || b1 < 0) break;
                    long len = b1 & 0x7f;
                    if (len == 126) len = (in.read() << 8) | in.read();
                    else if (len == 127) {
                        len = 0;
                        for (int i = 0; i < 8; i++) len = (len << 8) | in.read();
                    }
                    byte[] mask = (b1 & 0x80) != 0 ? readN(in, 4) : null;
                    byte[] payload = readN(in, (int) len);
                    for (int i = 0; mask != null && i < payload.length; i++) payload[i] ^= mask[i % 4];
                    int op = b0 & 0x0f;
                    if (op == 8) {
                        frame(8, payload);
                        break;
                    } else if (op == 9) {
                        frame(10, payload);
                    } else if (op == 2) {
                        onPacket(payload);
                    }
                }
            } catch (Exception ignored) {
                // connection gone
            } finally {
                synchronized (ImRoutes.this) {
                    if (uid != null && online.containsKey(uid)) online.get(uid).remove(this);
                }
                try {
                    s.close();
                } catch (IOException ignored) {
                }
            }
        }

        private void onPacket(byte[] p) throws IOException {
            if (p.length < 16) return;
            short proto = (short) ((p[2] & 0xff) | (p[3] & 0xff) << 8);
            int reqId = (p[4] & 0xff) | (p[5] & 0xff) << 8 | (p[6] & 0xff) << 16 | (p[7] & 0xff) << 24;
            byte[] body = new byte[p.length - 16];
            System.arraycopy(p, 16, body, 0, body.length);
            if (p[0] == 1 && body.length > 0) {
                body = StandInServer.readAll(new GZIPInputStream(new ByteArrayInputStream(body)));
            }
            if (uid == null && proto != CONFIG_REQ) return;
            synchronized (ImRoutes.this) {
                if (proto == SYNC_DATA && dropping.remove(uid)) {
                    s.close();
                    return;
                }
            }
            byte[] reply = handle(this, proto, body);
            if (reply != null) send(replyTo(proto), reqId, reply);
        }

        void send(short proto, int reqId, byte[] body) {
            try {
                ByteArrayOutputStream p = new ByteArrayOutputStream();
                boolean gzip = body.length > 128;
                p.write(gzip ? 1 : 0);
                p.write(0);
                p.write(proto & 0xff);
                p.write((proto >> 8) & 0xff);
                for (int i = 0; i < 4; i++) p.write((reqId >> (8 * i)) & 0xff);
                p.write(new byte[8]);
                if (gzip) {
                    try (GZIPOutputStream z = new GZIPOutputStream(p)) {
                        z.write(body);
                    }
                } else {
                    p.write(body);
                }
                frame(2, p.toByteArray());
            } catch (IOException e) {
                try {
                    s.close();
                } catch (IOException ignored) {
                }
            }
        }

        private synchronized void frame(int op, byte[] payload) throws IOException {
            out.write(0x80 | op);
            if (payload.length < 126) {
                out.write(payload.length);
            } else if (payload.length < 65536) {
                out.write(126);
                out.write(payload.length >> 8);
                out.write(payload.length & 0xff);
            } else {
                out.write(127);
                for (int i = 7; i >= 0; i--) out.write((int) (((long) payload.length >> (8 * i)) & 0xff));
            }
            out.write(payload);
            out.flush();
        }
    }

    private static byte[] readN(InputStream in, int n) throws IOException {
        byte[] b = new byte[n];
        for (int off = 0; off < n; ) {
            int r = in.read(b, off, n - off);
            if (r < 0) throw new IOException("closed");
            off += r;
        }
        return b;
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c; (c = in.read()) != '\n'; ) {
            if (c < 0) throw new IOException("closed");
            if (c != '\r') line.append((char) c);
        }
        return line.toString();
    }
}
