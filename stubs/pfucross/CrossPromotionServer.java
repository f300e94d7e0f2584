// Stand-in for the cross-promotion server of com.lanrodex.libpfugamesdk (an ad service, not rebuilt
// here). It serves on 127.0.0.1 the list of promoted games from games.json beside it (leaving out
// the asking app), their placeholder icons, apk addresses that redirect to a small file, a shop page,
// and records the reports (static?...) it gets.
package pfucross;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CrossPromotionServer implements HttpHandler {
    /**
     * The port of the app's setting pfu_server_url.
     */
    public static final int PORT = 18080;
    /**
     * The query of each report, in the order they came.
     */
    public final List<String> reports = Collections.synchronizedList(new ArrayList<String>());
    private final HttpServer server;
    private final String base;

    public CrossPromotionServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public CrossPromotionServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        try {
            if (path.equals("/gamelist")) {
                reply(exchange, 200, "application/json", gameList(query.get("pkg")).getBytes("UTF-8"));
            } else if (path.equals("/static")) {
                reports.add(exchange.getRequestURI().getRawQuery());
                reply(exchange, 200, "application/json", "{\"code\":0}".getBytes("UTF-8"));
            } else if (path.startsWith("/icon/")) {
                reply(exchange, 200, "image/png", readResource(path.substring("/icon/".length())));
            } else if (path.startsWith("/jump/")) {
                exchange.getResponseHeaders().set("Location", base + "/apk/" + path.substring("/jump/".length()) + ".apk");
                reply(exchange, 302, "text/plain", new byte[0]);
            } else if (path.startsWith("/apk/")) {
                reply(exchange, 200, "application/vnd.android.package-archive", ("apk " + path).getBytes("UTF-8"));
            } else if (path.startsWith("/shop/")) {
                reply(exchange, 200, "text/html", ("<html><body>shop " + path + "</body></html>").getBytes("UTF-8"));
            } else {
                reply(exchange, 404, "text/plain", "not found".getBytes("UTF-8"));
            }
        } catch (Exception ex) {
            reply(exchange, 500, "text/plain", ex.toString().getBytes("UTF-8"));
        }
    }

    private String gameList(String askingPackage) throws Exception {
        JSONArray games = new JSONArray(new String(readResource("games.json"), "UTF-8"));
        JSONArray result = new JSONArray();
        for (int i = 0; i < games.length(); i++) {
            JSONObject game = games.getJSONObject(i);
            if (game.getString("jumppkname").equals(askingPackage)) {
                continue;
            }
            for (String key : new String[]{"iconurl", "jumpurl", "shopurl"}) {
                if (game.getString(key).startsWith("/")) {
                    game.put(key, base + game.getString(key));
                }
            }
            result.put(game);
        }
        return new JSONObject().put("code", 0).put("result", result).toString();
    }

    private byte[] readResource(String name) throws IOException {
        InputStream in = CrossPromotionServer.class.getResourceAsStream(name);
        if (in == null) {
            throw new IOException("no such file: " + name);
        }
        try {
            return in.readAllBytes();
        } finally {
            in.close();
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<String, String>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] parts = pair.split("=", 2);
                query.put(URLDecoder.decode(parts[0], "UTF-8"), parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
            }
        }
        return query;
    }

    private static void reply(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
