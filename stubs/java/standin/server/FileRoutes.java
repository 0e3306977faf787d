package standin.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the app's static/CDN hosts: files kept in memory by path (images, videos); GET on
 * a stored path returns it; GET on "<folder>.zip" where no such file is stored returns the zip of
 * the files stored under <folder>/ (entries "<folder's name>/<rest of the path>"); any other path
 * is 404.
 */
public final class FileRoutes implements Routes {
    private final Map<String, StandInServer.Reply> files = new ConcurrentHashMap<>();

    @Override
    public void register(StandInServer server) {
        server.route("/*", request -> {
            StandInServer.Reply file = files.get(request.path);
            if (file == null && request.path.endsWith(".zip")) file = zipOf(request.path.substring(0, request.path.length() - 4));
            return file == null ? StandInServer.Reply.error(404, "no route") : file;
        });
    }

    /** Stores body under the path of url (any host) and returns url. */
    public String put(String url, byte[] body, String type) {
        files.put(URI.create(url).getPath(), new StandInServer.Reply(200, type, body));
        return url;
    }

    /** The zip of the files stored under folder, or null when it holds none. */
    private StandInServer.Reply zipOf(String folder) throws IOException {
        Map<String, byte[]> inside = new TreeMap<>();
        files.forEach((path, file) -> {
            if (path.startsWith(folder + "/")) inside.put(path.substring(folder.lastIndexOf('/') + 1), file.body);
        });
        if (inside.isEmpty()) return null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (Map.Entry<String, byte[]> e : inside.entrySet()) {
                zip.putNextEntry(new ZipEntry(e.getKey()));
                zip.write(e.getValue());
            }
        }
        return new StandInServer.Reply(200, "application/zip", out.toByteArray());
    }
}
