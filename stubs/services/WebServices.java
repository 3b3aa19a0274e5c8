// Stand-in for the three outside web services that the app calls at fixed addresses: the BTC price
// service (currentprice/USD.json, historical/close.json), the country-by-IP service (/json) and the
// push service (fcm/send). They can't be had here, so this one local server on 127.0.0.1 answers
// in their JSON shapes, from the data that a run or a test hands it.
// start() is the setting that points the app's addresses at it, with the app's URLs unchanged:
// the JVM's http proxy sends plain-http requests here, and "https" URLs are opened as plain http.
package services;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WebServices {

    private static HttpServer server;
    private static boolean httpsAsHttp;

    static String rate, updated;
    static Map<String, Object> closes = new LinkedHashMap<>();
    static final Map<String, String> countries = new HashMap<>();
    /** Each message posted to the push service, with its Authorization header as "authorization". */
    public static final List<JSONObject> pushed = new ArrayList<>();

    /** Starts the server once, and points the JVM's http proxy and https URLs at it. */
    public static synchronized void start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", WebServices::answer);
            server.start();
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        if (!httpsAsHttp) {
            httpsAsHttp = true;
            URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("https") ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    return new URL("http", url.getHost(), url.getPort(), url.getFile()).openConnection();
                }
            });
        }
    }

    /** The current rate as the service writes it (for example "43,210.5") and its update time. */
    public static synchronized void setPrice(String rate, String updated) {
        WebServices.rate = rate;
        WebServices.updated = updated;
    }

    /** The daily closes, date to price, in the order the service lists them. */
    public static synchronized void setCloses(Map<String, Object> closes) {
        WebServices.closes = new LinkedHashMap<>(closes);
    }

    /** The country code of a caller's address, such as "127.0.0.1". */
    public static synchronized void setCountry(String address, String countryCode) {
        countries.put(address, countryCode);
    }

    /** Forgets all the data handed in and the messages pushed. */
    public static synchronized void clear() {
        rate = null;
        updated = null;
        closes = new LinkedHashMap<>();
        countries.clear();
        pushed.clear();
    }

    private static void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        JSONObject body = new JSONObject();
        try {
            synchronized (WebServices.class) {
                if (path.endsWith("/bpi/currentprice/USD.json") && rate != null) {
                    body.put("time", new JSONObject().put("updated", updated));
                    body.put("bpi", new JSONObject().put("USD", new JSONObject().put("rate", rate)));
                } else if (path.endsWith("/bpi/historical/close.json") && !closes.isEmpty()) {
                    body.put("time", new JSONObject().put("updated", updated));
                    body.put("bpi", new JSONObject(closes));
                } else if (path.equals("/json")) {
                    String code = countries.get(exchange.getRemoteAddress().getAddress().getHostAddress());
                    body.put("status", code != null ? "success" : "fail");
                    if (code != null) body.put("countryCode", code);
                } else if (path.equals("/fcm/send") && exchange.getRequestMethod().equals("POST")) {
                    JSONObject message = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                    message.put("authorization", exchange.getRequestHeaders().getFirst("Authorization"));
                    pushed.add(message);
                    body.put("message_id", pushed.size());
                } else {
                    status = 503;
                }
            }
        } catch (JSONException e) {
            status = 400;
        }
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
