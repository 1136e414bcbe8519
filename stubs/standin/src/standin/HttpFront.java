// Stand-in for the product's own services: the HTTP server of services.im.example (127.0.0.2:80,
// see stubs/hosts). Services register path prefixes here; each request is logged.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

final class HttpFront {
    /** A handler answers through one of the reply methods below. */
    interface Handler {
        void handle(HttpExchange ex, String rest) throws IOException;
    }

    private final HttpServer server;

    HttpFront(InetSocketAddress addr) throws IOException {
        server = HttpServer.create(addr, 50);
        server.setExecutor(Executors.newFixedThreadPool(4));
        route("/", (ex, rest) -> notFound(ex));
    }

    /** Routes requests whose path starts with prefix; the handler gets the rest of the path. */
    void route(String prefix, Handler h) {
        server.createContext(prefix, ex -> {
            try {
                String path = ex.getRequestURI().getPath();
                h.handle(ex, path.substring(Math.min(prefix.length(), path.length())));
            } catch (Exception e) {
                Log.info("error on " + ex.getRequestURI() + ": " + e);
                reply(ex, 500, "text/plain; charset=UTF-8", "internal error\n".getBytes(StandardCharsets.UTF_8));
            } finally {
                ex.close();
            }
        });
    }

    void start() {
        server.start();
    }

    static boolean isGet(HttpExchange ex) throws IOException {
        String m = ex.getRequestMethod();
        if (m.equals("GET") || m.equals("HEAD")) return true;
        ex.getResponseHeaders().set("Allow", "GET, HEAD");
        reply(ex, 405, "text/plain; charset=UTF-8", "method not allowed\n".getBytes(StandardCharsets.UTF_8));
        return false;
    }

    static boolean isPost(HttpExchange ex) throws IOException {
        if (ex.getRequestMethod().equals("POST")) return true;
        ex.getResponseHeaders().set("Allow", "POST");
        reply(ex, 405, "text/plain; charset=UTF-8", "method not allowed\n".getBytes(StandardCharsets.UTF_8));
        return false;
    }

    /** The fields of the query string, or of a POST body (application/x-www-form-urlencoded). */
    static Map<String, String> form(HttpExchange ex) throws IOException {
        String raw = ex.getRequestMethod().equals("POST")
                ? new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
                : ex.getRequestURI().getRawQuery();
        Map<String, String> fields = new HashMap<>();
        if (raw == null) return fields;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return fields;
    }

    static void text(HttpExchange ex, String body) throws IOException {
        reply(ex, 200, "text/plain; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
    }

    static void notFound(HttpExchange ex) throws IOException {
        reply(ex, 404, "text/plain; charset=UTF-8", "not found\n".getBytes(StandardCharsets.UTF_8));
    }

    static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        Log.info(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status + " (" + body.length + " bytes)");
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
