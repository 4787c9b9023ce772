/*
 * Stand-in for Branch's API (the deep-link service behind io.branch.referral.Branch, not rebuilt). An HTTPS server on
 * loopback that answers only what the SDK's session start posts, v1/install and v1/open: a session (ids kept from
 * the request or made anew) whose data holds the parameters of the link the request carried, ~referring_link and
 * +clicked_branch_link, with the request's metadata (the game's sc_branch_account_id). Other calls get an error.
 * Its certificate is the ID stand-in's (target/idserver.p12, made by build/prepare.sh; see README).
 *   java -cp target/classes branchserver.BranchServer [port]    (default port 8444; 0 picks a free one)
 * and point the game at it with -Dbranch.url=https://127.0.0.1:<port>/; tests call start(0) themselves.
 */
package branchserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import idserver.IdServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public final class BranchServer {
    private static HttpsServer running;

    private BranchServer() {
    }

    /** Starts the stand-in (stopping one already running) and returns its base URL, as Branch.setAPIUrl takes it. */
    public static synchronized String start(int port) throws Exception {
        stop();
        running = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        running.setHttpsConfigurator(new HttpsConfigurator(IdServer.ssl()));
        AtomicLong ids = new AtomicLong(System.currentTimeMillis());
        running.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            boolean install = path.equals("/v1/install");
            if (!"POST".equals(exchange.getRequestMethod()) || !install && !path.equals("/v1/open")) {
                reply(exchange, 404, "{\"error\":{\"code\":404,\"message\":\"No such call: " + path + "\"}}");
                return;
            }
            Map<?, ?> request = (Map<?, ?>) new Json(new String(exchange.getRequestBody().readAllBytes(),
                    StandardCharsets.UTF_8)).value();
            Object link = request.containsKey("android_app_link_url") ? request.get("android_app_link_url")
                    : request.get("external_intent_uri");
            Map<String, Object> data = new LinkedHashMap<>();
            if (request.get("metadata") instanceof Map) {
                ((Map<?, ?>) request.get("metadata")).forEach((key, value) -> data.put((String) key, value));
            }
            data.put("+clicked_branch_link", link != null);
            data.put("+is_first_session", install);
            if (link != null) {
                data.put("~referring_link", link);
            }
            Map<String, Object> session = new LinkedHashMap<>();
            session.put("session_id", Long.toString(ids.incrementAndGet()));
            Object identity = request.containsKey("identity_id") ? request.get("identity_id")
                    : Long.toString(ids.incrementAndGet());
            session.put("identity_id", identity);
            session.put("device_fingerprint_id", request.containsKey("device_fingerprint_id")
                    ? request.get("device_fingerprint_id") : Long.toString(ids.incrementAndGet()));
            session.put("link", "https://127.0.0.1:" + running.getAddress().getPort() + "/a/" + identity);
            session.put("data", IdServer.json(data));
            reply(exchange, 200, IdServer.json(session));
        });
        running.start();
        return "https://127.0.0.1:" + running.getAddress().getPort() + "/";
    }

    public static synchronized void stop() {
        if (running != null) {
            running.stop(0);
            running = null;
        }
    }

    public static void main(String[] args) throws Exception {
        System.out.println("Branch API stand-in at " + start(args.length > 0 ? Integer.parseInt(args[0]) : 8444));
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A small JSON reader: objects are maps, arrays lists, numbers doubles. */
    private static final class Json {
        private final String text;
        private int at;

        Json(String text) {
            this.text = text;
        }

        Object value() {
            char c = next();
            if (c == '{' || c == '[') {
                Map<String, Object> object = new LinkedHashMap<>();
                List<Object> array = new ArrayList<>();
                while (next() != (c == '{' ? '}' : ']')) {
                    at--;
                    if (c == '{') {
                        String key = (String) value();
                        next(); // ':'
                        object.put(key, value());
                    } else {
                        array.add(value());
                    }
                    if (next() != ',') {
                        break;
                    }
                }
                return c == '{' ? object : array;
            }
            if (c == '"') {
                StringBuilder string = new StringBuilder();
                for (char d; (d = text.charAt(at++)) != '"'; ) {
                    if (d == '\\') {
                        int escape = "nrtbf".indexOf(d = text.charAt(at++));
                        d = d == 'u' ? (char) Integer.parseInt(text.substring(at, at += 4), 16)
                                : escape >= 0 ? "\n\r\t\b\f".charAt(escape) : d;
                    }
                    string.append(d);
                }
                return string.toString();
            }
            int start = at - 1;
            while (at < text.length() && ",}] \t\r\n".indexOf(text.charAt(at)) < 0) {
                at++;
            }
            String word = text.substring(start, at);
            return word.equals("null") ? null : word.equals("true") || word.equals("false") ? Boolean.valueOf(word)
                    : Double.valueOf(word);
        }

        private char next() {
            while (Character.isWhitespace(text.charAt(at))) {
                at++;
            }
            return text.charAt(at++);
        }
    }
}
