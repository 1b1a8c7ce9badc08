// Stands in for the server network's web API (/api/harita/arsalar, renkler, surum): serves a folder's JSON files on loopback.
package webapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * GET /api/harita/{arsalar,renkler,surum} answers with FOLDER/{name}.json, read on every request (any query
 * string is ignored). ETag is a quoted SHA-256 prefix of the bytes; an equal If-None-Match gives 304 with no
 * body; a missing file gives 404.
 */
public final class WebApi implements AutoCloseable {
    public static final List<String> NAMES = List.of("arsalar", "renkler", "surum");

    /** One request as the server saw it: the If-None-Match it carried (or null), the status and ETag sent. */
    public record Hit(String ifNoneMatch, int status, String etag) {}

    private final HttpServer server;
    private final Path folder;
    private final Map<String, List<Hit>> hits = new ConcurrentHashMap<>();

    private WebApi(Path folder, int port) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        for (String name : NAMES) {
            hits.put(name, new CopyOnWriteArrayList<>());
            server.createContext("/api/harita/" + name, ex -> answer(name, ex));
        }
        server.start();
    }

    public static WebApi start(Path folder, int port) throws IOException { return new WebApi(folder, port); }

    private void answer(String name, HttpExchange ex) throws IOException {
        try (ex) {
            // The context matches by prefix, so /api/harita/arsalarX must not count as arsalar.
            if (!ex.getRequestURI().getPath().equals("/api/harita/" + name) || !ex.getRequestMethod().equals("GET")) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            String inm = ex.getRequestHeaders().getFirst("If-None-Match");
            Path file = folder.resolve(name + ".json");
            byte[] body = Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
            String etag = body == null ? null : etag(body);
            int status = body == null ? 404 : etag.equals(inm) ? 304 : 200;
            hits.get(name).add(new Hit(inm, status, etag));
            if (etag != null) ex.getResponseHeaders().set("ETag", etag);
            if (status != 200) {
                ex.sendResponseHeaders(status, -1);
                return;
            }
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) { out.write(body); }
        }
    }

    /** The ETag this server gives for these bytes. */
    public static String etag(byte[] body) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(body);
            return "\"" + HexFormat.of().formatHex(d, 0, 8) + "\"";
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public int port() { return server.getAddress().getPort(); }

    /** e.g. http://127.0.0.1:PORT/api/harita/arsalar */
    public String url(String name) { return "http://127.0.0.1:" + port() + "/api/harita/" + name; }

    /** How many requests hit that path. */
    public int requests(String name) { return hits.get(name).size(); }

    /** The requests on that path so far, oldest first. */
    public List<Hit> hits(String name) { return List.copyOf(hits.get(name)); }

    @Override
    public void close() { server.stop(0); }

    /** WebApi FOLDER [PORT]: serves until killed. */
    public static void main(String[] args) throws IOException {
        if (args.length < 1 || args.length > 2) {
            System.err.println("usage: WebApi FOLDER [PORT]");
            System.exit(2);
        }
        WebApi api = start(Path.of(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("Serving " + Path.of(args[0]).toAbsolutePath() + " at http://127.0.0.1:" + api.port() + "/api/harita/");
        for (String name : NAMES) System.out.println("  -Dmaymunyamap." + name + "=" + api.url(name));
    }
}
