package stubs;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Replacement of the Oblazo push SDK's device API (port 8443, under /v1 and /v2): the application
 * configuration and topic catalogue of stubs/oblazo/application.json, and the devices, their topic
 * subscriptions and the events they send, kept in this server's state. Every call needs an app key
 * (query appKey); device calls and events need a device registered under it.
 */
public class OblazoServer {
    public static final int PORT = 8443;
    static final String DATA = System.getProperty("stubs.dir", "stubs") + "/oblazo/";

    private static OblazoServer instance;

    private final JSONObject application;
    private final Map<String, JSONObject> devices = new LinkedHashMap<>();
    private final Map<String, Set<String>> subscriptions = new LinkedHashMap<>();
    private final List<JSONObject> events = new ArrayList<>();

    public static synchronized void start() {
        if (instance == null) {
            instance = new OblazoServer();
        }
    }

    private OblazoServer() {
        try {
            application = new JSONObject(new String(Files.readAllBytes(Paths.get(DATA + "application.json")), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
        StubServer server = new StubServer(PORT);
        server.handle("/v1/", this::handle);
        server.handle("/v2/", this::handle);
    }

    /** The device the server holds, or null. */
    public static synchronized JSONObject device(String deviceId) {
        return instance.devices.get(deviceId);
    }

    /** The topic codes a device is subscribed to. */
    public static synchronized Set<String> subscriptions(String deviceId) {
        return new LinkedHashSet<>(instance.subscriptions.getOrDefault(deviceId, new LinkedHashSet<>()));
    }

    /** The events received so far under a path such as "/v1/event/custom", oldest first. */
    public static synchronized List<JSONObject> events(String path) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject event : instance.events) {
            if (event.optString("path").equals(path)) found.add(event.optJSONObject("body"));
        }
        return found;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String appKey = query.get("appKey");
        try {
            if (appKey == null || appKey.length() < 4) {
                StubServer.json(exchange, 401, "{\"message\":\"appKey required\"}");
                return;
            }
            String text = StubServer.body(exchange);
            JSONObject body = text.isEmpty() ? new JSONObject() : new JSONObject(text);
            JSONObject answer;
            synchronized (this) {
                answer = answer(method, path, appKey, query.get("deviceId"), body);
            }
            if (answer == null) {
                StubServer.json(exchange, 404, "{\"message\":\"not found\"}");
            } else {
                StubServer.json(exchange, 200, new JSONObject().put("statusCode", 200).put("data", answer).toString());
            }
        } catch (JSONException e) {
            StubServer.json(exchange, 400, "{\"message\":" + JSONObject.quote(e.getMessage()) + "}");
        }
    }

    private JSONObject answer(String method, String path, String appKey, String deviceId, JSONObject body) throws JSONException {
        if (path.equals("/v1/application/all") && method.equals("GET")) {
            return new JSONObject().put("configuration", application.getJSONObject("configuration"));
        }
        if (path.equals("/v1/device") && method.equals("POST")) {
            JSONObject device = new JSONObject(body.toString());
            device.put("deviceId", UUID.randomUUID().toString());
            device.put("appKey", appKey);
            if (!device.has("enabled")) device.put("enabled", true);
            devices.put(device.getString("deviceId"), device);
            return device;
        }
        if (path.startsWith("/v1/device")) {
            JSONObject device = devices.get(deviceId);
            if (device == null || !appKey.equals(device.optString("appKey"))) return null;
            if (path.equals("/v1/device")) {
                if (method.equals("PUT")) {
                    for (java.util.Iterator<String> keys = body.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        if (!key.equals("deviceId")) device.put(key, body.get(key));
                    }
                    if (!body.has("externalCode")) device.remove("externalCode");
                }
                return device;
            }
            if (path.equals("/v1/device/topics")) {
                Set<String> subscribed = subscriptions.computeIfAbsent(deviceId, k -> new LinkedHashSet<>());
                JSONArray codes = body.optJSONArray("topics");
                for (int i = 0; codes != null && i < codes.length(); i++) {
                    if (topic(codes.getString(i)) == null) continue;
                    if (method.equals("POST")) subscribed.add(codes.getString(i));
                    if (method.equals("DELETE")) subscribed.remove(codes.getString(i));
                }
                JSONArray topics = new JSONArray();
                JSONArray catalogue = application.getJSONArray("topics");
                for (int i = 0; i < catalogue.length(); i++) {
                    JSONObject topic = new JSONObject(catalogue.getJSONObject(i).toString());
                    topics.put(topic.put("subscribed", subscribed.contains(topic.getString("code"))));
                }
                return new JSONObject().put("topics", topics);
            }
            return null;
        }
        if (method.equals("POST") && (path.startsWith("/v1/event/") || path.startsWith("/v2/push/event/"))) {
            JSONObject device = devices.get(body.optString("deviceId"));
            if (device == null || !appKey.equals(device.optString("appKey"))) return null;
            events.add(new JSONObject().put("path", path).put("body", body));
            return new JSONObject();
        }
        return null;
    }

    private JSONObject topic(String code) throws JSONException {
        JSONArray catalogue = application.getJSONArray("topics");
        for (int i = 0; i < catalogue.length(); i++) {
            if (catalogue.getJSONObject(i).getString("code").equals(code)) return catalogue.getJSONObject(i);
        }
        return null;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new LinkedHashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }
}
