/*
 * Stand-in for the shop server (https://shop.example), a billing service that is not rebuilt. A small HTTP
 * server on loopback that answers unpaid: the price list, the link call (a pay page URL for an item of the
 * list, 404 for another) and the pay page, which takes no payment and grants nothing. Start it with
 *   java -cp target/classes example.shop.ShopServer [port]      (default port 8090)
 * and point the game at it with -Dshop.url=http://127.0.0.1:<port>; tests call start(0) themselves.
 */
package example.shop;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class ShopServer {
    /** Items and prices, in the order of the price list. */
    private static final Map<String, String> PRICES = new LinkedHashMap<>();

    static {
        PRICES.put("sku1", "0.99");
        PRICES.put("sku2", "4.99");
    }

    private ShopServer() {
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        AtomicInteger orders = new AtomicInteger();
        server.createContext("/v30/api/gamepay/prices", exchange -> {
            StringBuilder list = new StringBuilder();
            for (Map.Entry<String, String> item : PRICES.entrySet()) {
                list.append(list.length() == 0 ? "[" : ",").append("{\"sku\":\"").append(item.getKey())
                        .append("\",\"price\":\"").append(item.getValue()).append("\",\"currency\":\"USD\"}");
            }
            reply(exchange, 200, "application/json", list.append("]").toString());
        });
        server.createContext("/v30/api/gamepay/link", exchange -> {
            String sku = parameter(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), "sku");
            if (PRICES.containsKey(sku)) {
                reply(exchange, 200, "application/json", "{\"url\":\"" + base + "/v30pay/?sku=" + sku
                        + "&order=" + orders.incrementAndGet() + "\"}");
            } else {
                reply(exchange, 404, "application/json", "{\"error\":\"unknown sku\"}");
            }
        });
        server.createContext("/v30pay/", exchange -> {
            String sku = parameter(exchange.getRequestURI().getRawQuery(), "sku");
            String item = PRICES.containsKey(sku) ? sku + ": " + PRICES.get(sku) + " USD" : "unknown item";
            reply(exchange, 200, "text/html; charset=utf-8", "<html><body><h1>"
                    + item.replace("<", "&lt;") + "</h1><p>This shop stand-in takes no payment: the purchase"
                    + " stays unpaid.</p><button onclick=\"PayDialog.close()\">Close</button></body></html>");
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("Shop stand-in on http://127.0.0.1:" + server.getAddress().getPort());
    }

    private static String parameter(String form, String name) {
        for (String pair : form == null ? new String[0] : form.split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static void reply(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
