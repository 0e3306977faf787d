package standin.server;

import java.net.URI;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app's static/CDN hosts: files kept in memory by path (images, videos); GET on
 * a stored path returns it, any other path is 404.
 */
public final class FileRoutes implements Routes {
    private final Map<String, StandInServer.Reply> files = new ConcurrentHashMap<>();

    @Override
    public void register(StandInServer server) {
        server.route("/*", request -> {
            StandInServer.Reply file = files.get(request.path);
            return file == null ? StandInServer.Reply.error(404, "no route") : file;
        });
    }

    /** Stores body under the path of url (any host) and returns url. */
    public String put(String url, byte[] body, String type) {
        files.put(URI.create(url).getPath(), new StandInServer.Reply(200, type, body));
        return url;
    }
}
