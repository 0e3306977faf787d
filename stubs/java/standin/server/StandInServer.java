package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * Stand-in for the app's backend servers (api, log, domain, upload, static hosts): one in-memory
 * HTTP server on 127.0.0.1. Its port is a plain HTTP proxy: start() sets the JVM's proxy and
 * trust-store settings (http(s).proxyHost/Port, javax.net.ssl.trustStore), so every host the app
 * names reaches it, https through CONNECT to a TLS side with a self-made certificate. Routes come
 * from the parts listed in Parts; every request is logged.
 */
public final class StandInServer {

    public interface Handler {
        Reply handle(Request request) throws Exception;
    }

    /** One request: query and form fields together in params. */
    public static final class Request {
        public final String method;
        public final String host;
        public final String path;
        public final Map<String, String> params;
        public final byte[] body;

        Request(String method, String host, String path, Map<String, String> params, byte[] body) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.params = params;
            this.body = body;
        }

        public String param(String key) {
            String v = params.get(key);
            return v == null ? "" : v;
        }
    }

    public static final class Reply {
        final int status;
        final String type;
        final byte[] body;
        /** What the server made of the request, after the status in the request log. */
        String note = "";

        public Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        public static Reply json(String json) {
            return new Reply(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply error(int status, String message) {
            return new Reply(status, "text/plain; charset=utf-8", message.getBytes(StandardCharsets.UTF_8));
        }

        public Reply note(String text) {
            note = " " + text;
            return this;
        }
    }

    /** Thrown where a route reads the caller, to answer the request with reply (an expired token). */
    public static final class Refused extends RuntimeException {
        final Reply reply;

        public Refused(Reply reply) {
            super(null, null, false, false);
            this.reply = reply;
        }
    }

    /** Parents of the hosts the app names; the certificate covers *.parent for each. */
    private static final String[] TLS_DOMAINS = {
            "example", "sampleapp.example", "sampledomain.example", "sampleprivacy.example",
            "service.example", "adserver.example", "adhost.example", "test.adhost.example",
            "apk.adhost.example", "mediation.example", "mediation-test.example",
            "test.mediation-test.example", "appsite.example", "policy.example",
            "video-app.example", "share-site.example"};
    private static final String STORE_PASS = "standin";

    private final Map<String, Handler> routes = new LinkedHashMap<>();
    private final Map<Class<?>, Routes> parts = new LinkedHashMap<>();
    private final List<String> requestLog = Collections.synchronizedList(new ArrayList<String>());
    private final java.util.Set<String> down = java.util.concurrent.ConcurrentHashMap.newKeySet();
    private final ExecutorService threads = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "standin-server");
        t.setDaemon(true);
        return t;
    });
    private ServerSocket front;
    private HttpServer http;
    private File workDir;
    private SSLContext tls;

    private StandInServer() {
        for (Routes part : Parts.all()) {
            parts.put(part.getClass(), part);
            part.register(this);
        }
    }

    /**
     * Starts the server on port (0: a free one) and points the JVM's proxy settings at it.
     * workDir holds the TLS key store (made once per JVM with the JDK's keytool).
     */
    public static StandInServer start(int port, File workDir) throws Exception {
        StandInServer server = new StandInServer();
        InetAddress loopback = InetAddress.getLoopbackAddress();
        server.http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        server.http.createContext("/", server::serve);
        server.http.setExecutor(server.threads);
        server.http.start();
        // one key pair per JVM: TLS clients keep the trust store they first read
        String keys = System.getProperty("standin.keys.dir", workDir.getPath());
        System.setProperty("standin.keys.dir", keys);
        server.workDir = new File(keys);
        makeKeys(server.workDir);
        server.front = new ServerSocket(port, 50, loopback);
        server.threads.execute(server::acceptLoop);
        String p = String.valueOf(server.port());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", p);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", p);
        System.setProperty("http.nonProxyHosts", "localhost|127.*|[::1]");
        System.setProperty("javax.net.ssl.trustStore", new File(server.workDir, "standin-trust.p12").getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", STORE_PASS);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        return server;
    }

    public void stop() {
        for (String key : new String[]{"http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort"}) {
            System.clearProperty(key);
        }
        try {
            front.close();
        } catch (IOException ignored) {
        }
        http.stop(0);
        threads.shutdownNow();
    }

    public int port() {
        return front.getLocalPort();
    }

    /** The direct address, e.g. for a test that calls a route itself. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    @SuppressWarnings("unchecked")
    public <T extends Routes> T part(Class<T> type) {
        return (T) parts.get(type);
    }

    /** A path ending in '*' matches every path starting with what comes before it. */
    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    /** "METHOD host/path?params -> status" (and the body of a refused request) for every request so far. */
    public List<String> log() {
        synchronized (requestLog) {
            return new ArrayList<>(requestLog);
        }
    }

    public void writeLog(File file) throws IOException {
        file.getParentFile().mkdirs();
        try (PrintWriter out = new PrintWriter(file, "UTF-8")) {
            for (String line : log()) {
                out.println(line);
            }
        }
    }

    private Handler find(String path) {
        Handler h = routes.get(path);
        int best = -1;
        if (h == null) {
            for (Map.Entry<String, Handler> e : routes.entrySet()) {
                String key = e.getKey();
                if (key.endsWith("*") && path.startsWith(key.substring(0, key.length() - 1))
                        && key.length() > best) {
                    best = key.length();
                    h = e.getValue();
                }
            }
        }
        return h;
    }

    private void serve(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        String host = uri.getHost();
        if (host == null) {
            host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
        }
        Reply reply;
        Map<String, String> params = new TreeMap<>();
        try {
            InputStream in = ex.getRequestBody();
            if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) {
                in = new GZIPInputStream(in);
            }
            byte[] body = readAll(in);
            parseForm(uri.getRawQuery(), params);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
            Handler handler = find(uri.getPath());
            reply = down.contains(host) ? Reply.error(502, "host down") : handler == null ? Reply.error(404, "no route")
                    : handler.handle(new Request(ex.getRequestMethod(), host, uri.getPath(), params, body));
        } catch (Refused e) {
            reply = e.reply.note(new String(e.reply.body, StandardCharsets.UTF_8));
        } catch (Exception e) {
            reply = Reply.error(500, String.valueOf(e));
        }
        requestLog.add(ex.getRequestMethod() + " " + host + uri.getPath() + " " + logged(params)
                + " -> " + reply.status + reply.note);
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    /** The parameter names; with their values for those standin.log.values names (comma-joined). */
    private static String logged(Map<String, String> params) {
        List<String> shown = new ArrayList<>();
        List<String> values = java.util.Arrays.asList(System.getProperty("standin.log.values", "").split(","));
        for (Map.Entry<String, String> e : params.entrySet()) {
            shown.add(values.contains(e.getKey()) ? e.getKey() + "=" + e.getValue() : e.getKey());
        }
        return shown.toString();
    }

    /** The host stops answering: new connections to it are refused and requests on open ones get 502. */
    public void hostDown(String host) {
        down.add(host);
    }

    private static String hostOf(String requestLine) {
        String target = requestLine.split(" ")[1];
        return target.replaceFirst("^[a-z]+://", "").replaceFirst("[:/].*$", "");
    }

    private static void parseForm(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    // ---- the proxy side: CONNECT goes to the TLS server, everything else to the plain one ----

    private void acceptLoop() {
        while (!front.isClosed()) {
            try {
                Socket client = front.accept();
                threads.execute(() -> proxy(client));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void proxy(Socket client) {
        try {
            InputStream in = client.getInputStream();
            String first = readLine(in);
            if (down.contains(hostOf(first))) {
                requestLog.add(first.split(" ")[0] + " " + hostOf(first) + " -> down");
                client.getOutputStream().write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\nConnection: close\r\n\r\n"
                        .getBytes(StandardCharsets.ISO_8859_1));
                client.close();
                return;
            }
            Socket target = new Socket(InetAddress.getLoopbackAddress(), http.getAddress().getPort());
            Socket from = client;
            if (first.startsWith("CONNECT ")) {
                while (!readLine(in).isEmpty()) {
                    // skip the CONNECT headers
                }
                client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n"
                        .getBytes(StandardCharsets.ISO_8859_1));
                SSLSocket ssl = (SSLSocket) tls().getSocketFactory().createSocket(client, null, client.getPort(), true);
                ssl.setUseClientMode(false);
                from = ssl;
            } else {
                target.getOutputStream().write((first + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
            }
            Socket source = from;
            threads.execute(() -> pipe(target, source));
            pipe(source, target);
        } catch (IOException e) {
            closeQuietly(client);
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c; (c = in.read()) != '\n'; ) {
            if (c < 0) throw new IOException("closed");
            if (c != '\r') line.append((char) c);
        }
        return line.toString();
    }

    private static void pipe(Socket from, Socket to) {
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
                out.flush();
            }
            to.shutdownOutput();
        } catch (IOException | UnsupportedOperationException e) {
            closeQuietly(to);
            closeQuietly(from);
        }
    }

    private static void closeQuietly(Socket s) {
        try {
            s.close();
        } catch (IOException ignored) {
        }
    }

    // ---- TLS: one key pair for every host, made once per work dir with keytool ----

    /**
     * Made on first use: under Robolectric Conscrypt is installed as a provider and the JDK's own
     * TLS engine then fails on its EC parameters, so the server side uses Conscrypt when present.
     */
    private synchronized SSLContext tls() throws IOException {
        if (tls == null) {
            try {
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(load(new File(workDir, "standin-tls.p12")), STORE_PASS.toCharArray());
                Provider conscrypt = Security.getProvider("Conscrypt");
                tls = conscrypt != null ? SSLContext.getInstance("TLS", conscrypt) : SSLContext.getInstance("TLS");
                tls.init(kmf.getKeyManagers(), null, null);
            } catch (Exception e) {
                throw new IOException(e);
            }
        }
        return tls;
    }

    private static synchronized void makeKeys(File workDir) throws Exception {
        workDir.mkdirs();
        File keys = new File(workDir, "standin-tls.p12");
        File trust = new File(workDir, "standin-trust.p12");
        if (!keys.exists() || !trust.exists()) {
            StringBuilder san = new StringBuilder("SAN=dns:localhost,ip:127.0.0.1");
            for (String domain : TLS_DOMAINS) {
                san.append(",dns:").append(domain).append(",dns:*.").append(domain);
            }
            keys.delete();
            Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=standin", "-ext", san.toString(), "-storetype", "PKCS12",
                    "-keystore", keys.getPath(), "-storepass", STORE_PASS, "-keypass", STORE_PASS)
                    .redirectErrorStream(true).start();
            readAll(p.getInputStream());
            if (p.waitFor() != 0) throw new IOException("keytool failed");
            KeyStore ks = load(keys);
            KeyStore ts = KeyStore.getInstance("PKCS12");
            ts.load(null, null);
            ts.setCertificateEntry("standin", ks.getCertificate("standin"));
            try (FileOutputStream out = new FileOutputStream(trust)) {
                ts.store(out, STORE_PASS.toCharArray());
            }
        }
    }

    private static KeyStore load(File file) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(file)) {
            ks.load(in, STORE_PASS.toCharArray());
        }
        return ks;
    }
}
