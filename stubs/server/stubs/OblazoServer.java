package stubs;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Replacement of the Oblazo SDK's servers on port 8443, answering from the data files in
 * stubs/oblazo/ and from its own state:
 * <ul>
 * <li>device API (/v1, /v2): application configuration and topic catalogue (application.json);
 * devices, their topic subscriptions and the events they send;</li>
 * <li>in-app (/v2/application, /v2/inapp): campaigns, audiences and console topics (inapp.json),
 * the campaigns' content pages (/content/, content/*.html), click/print/form events;</li>
 * <li>inbox (/inbox/v1): the messages of inbox.json delivered to each user (external id), their
 * status, counters, last access and auth tokens;</li>
 * <li>customer (/v2/customer): customers by external id, their channel links, fields and events;</li>
 * <li>live activities (/v2/pushlive/activity, liveactivities.json).</li>
 * </ul>
 * Every API call needs an app key (query appKey); device calls and device events need a device
 * registered under it.
 */
public class OblazoServer {
    public static final int PORT = 8443;
    static final String DATA = System.getProperty("stubs.dir", "stubs") + "/oblazo/";

    private static OblazoServer instance;

    private final JSONObject application;
    private final JSONObject inApp;
    private final JSONObject inbox;
    private final JSONObject liveActivities;
    private final Map<String, JSONObject> devices = new LinkedHashMap<>();
    private final Map<String, Set<String>> subscriptions = new LinkedHashMap<>();
    private final List<JSONObject> events = new ArrayList<>();
    /** Inbox messages per external id, by sending id. */
    private final Map<String, Map<Integer, JSONObject>> messages = new LinkedHashMap<>();
    private final Map<String, String> lastAccess = new LinkedHashMap<>();
    private final Map<String, String> tokens = new LinkedHashMap<>();
    private final Map<String, JSONObject> customers = new LinkedHashMap<>();

    public static synchronized void start() {
        if (instance == null) {
            instance = new OblazoServer();
        }
    }

    private OblazoServer() {
        application = read("application.json");
        inApp = read("inapp.json");
        inbox = read("inbox.json");
        liveActivities = read("liveactivities.json");
        StubServer server = new StubServer(PORT);
        server.handle("/v1/", this::handle);
        server.handle("/v2/", this::handle);
        server.handle("/inbox/", this::handle);
        server.handle("/content/", exchange -> {
            String name = exchange.getRequestURI().getPath().substring("/content/".length());
            try {
                StubServer.send(exchange, 200, "text/html", new String(Files.readAllBytes(Paths.get(DATA, "content", name)), StandardCharsets.UTF_8));
            } catch (NoSuchFileException | java.nio.file.InvalidPathException e) {
                StubServer.send(exchange, 404, "text/plain", "not found");
            }
        });
    }

    private static JSONObject read(String file) {
        try {
            return new JSONObject(new String(Files.readAllBytes(Paths.get(DATA + file)), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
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

    /** The customer with this external id, or null. */
    public static synchronized JSONObject customer(String customerId) {
        return instance.customers.get(customerId);
    }

    /** The inbox message a user holds under a sending id, or null. */
    public static synchronized JSONObject message(String externalId, int sendingId) {
        return instance.inboxOf(externalId).get(sendingId);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = StubServer.params(exchange.getRequestURI().getRawQuery());
        String appKey = query.get("appKey");
        try {
            if (appKey == null || appKey.length() < 4) {
                StubServer.json(exchange, 401, "{\"message\":\"appKey required\"}");
                return;
            }
            String text = StubServer.body(exchange);
            JSONObject body = text.trim().isEmpty() ? new JSONObject() : new JSONObject(text);
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            Object answer;
            synchronized (this) {
                if (path.startsWith("/inbox/v1/")) {
                    answer = inbox(method, path.substring("/inbox/v1".length()), query, body, authorization);
                } else if (path.startsWith("/v2/customer")) {
                    answer = customer(method, path.substring("/v2".length()), query, body);
                } else if (path.equals("/v2/pushlive/activity")) {
                    answer = liveActivities.getJSONArray("liveActivities");
                } else if (path.equals("/v2/application") || path.startsWith("/v2/inapp/")) {
                    answer = inApp(method, path.substring("/v2".length()), query, body);
                } else {
                    answer = device(method, path, appKey, query.get("deviceId"), body);
                }
            }
            if (Integer.valueOf(304).equals(answer)) {
                StubServer.send(exchange, 304, "application/json", "");
            } else if (answer instanceof Integer) {
                StubServer.json(exchange, (Integer) answer, "{\"message\":\"refused\"}");
            } else if (answer == null) {
                StubServer.json(exchange, 404, "{\"message\":\"not found\"}");
            } else {
                StubServer.json(exchange, 200, new JSONObject().put("statusCode", 200).put("data", answer).toString());
            }
        } catch (JSONException e) {
            StubServer.json(exchange, 400, "{\"message\":" + JSONObject.quote(e.getMessage()) + "}");
        }
    }

    // --- device API ---

    private JSONObject device(String method, String path, String appKey, String deviceId, JSONObject body) throws JSONException {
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
                    for (Iterator<String> keys = body.keys(); keys.hasNext(); ) {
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
                    if (find(application.getJSONArray("topics"), "code", codes.getString(i)) == null) continue;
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
            return event(path, body);
        }
        return null;
    }

    private JSONObject event(String path, JSONObject body) throws JSONException {
        events.add(new JSONObject().put("path", path).put("body", body));
        return new JSONObject();
    }

    // --- in-app ---

    private Object inApp(String method, String path, Map<String, String> query, JSONObject body) throws JSONException {
        if (path.equals("/application")) {
            JSONObject answer = new JSONObject(application.getJSONObject("configuration").toString());
            return answer.put("inapp", application.getJSONObject("inapp"));
        }
        if (path.equals("/inapp/device/audiences")) {
            JSONObject audiences = inApp.getJSONObject("audiences");
            if (audiences.getString("lastUpdate").equals(query.get("lastSync"))) return 304;
            JSONArray codes = new JSONArray();
            JSONArray list = audiences.getJSONArray("list");
            for (int i = 0; i < list.length(); i++) {
                JSONObject audience = list.getJSONObject(i);
                if (!audience.optBoolean("externalCode") || query.get("externalCode") != null) codes.put(audience.getString("code"));
            }
            return new JSONObject().put("audiences", codes).put("lastUpdate", audiences.getString("lastUpdate"));
        }
        if (path.startsWith("/inapp/campaign/")) {
            JSONObject campaign = find(inApp.getJSONArray("campaigns"), "schema.code", path.substring("/inapp/campaign/".length()));
            if (campaign == null || list(query.get("ignoreInAppId")).contains(String.valueOf(campaign.getInt("inAppId")))) {
                return new JSONObject();
            }
            JSONObject filters = campaign.optJSONObject("filters");
            JSONArray required = filters == null ? new JSONArray() : filters.getJSONObject("topics").getJSONArray("subscribed");
            List<String> topics = list(query.get("topics"));
            for (int i = 0; i < required.length(); i++) {
                if (!topics.contains(required.getString(i))) return new JSONObject();
            }
            return campaign;
        }
        if (path.equals("/inapp/topic")) {
            JSONArray all = inApp.getJSONArray("topics");
            int limit = Integer.parseInt(query.getOrDefault("limit", "20"));
            int page = Integer.parseInt(query.getOrDefault("page", "0"));
            JSONArray topics = new JSONArray();
            for (int i = page * limit; i < Math.min(all.length(), (page + 1) * limit); i++) topics.put(all.get(i));
            return new JSONObject().put("topics", topics).put("total", all.length());
        }
        if (method.equals("POST") && path.startsWith("/inapp/event/")) {
            if (find(inApp.getJSONArray("campaigns"), "inAppId", String.valueOf(body.optInt("inAppId"))) == null) return null;
            return event("/v2" + path, body);
        }
        return null;
    }

    // --- inbox ---

    private Map<Integer, JSONObject> inboxOf(String externalId) {
        return messages.computeIfAbsent(externalId, id -> {
            Map<Integer, JSONObject> delivered = new LinkedHashMap<>();
            JSONArray seed = inbox.optJSONArray("notifications");
            for (int i = 0; seed != null && i < seed.length(); i++) {
                try {
                    JSONObject message = new JSONObject(seed.getJSONObject(i).toString());
                    message.put("id", id + "-" + message.getInt("sendingId")).put("externalId", id).put("status", "sent");
                    delivered.put(message.getInt("sendingId"), message);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
            return delivered;
        });
    }

    private Object inbox(String method, String path, Map<String, String> query, JSONObject body, String authorization) throws JSONException {
        String externalId = query.get("externalId");
        if (path.equals("/auth/webhook") && method.equals("POST")) {
            String token = UUID.randomUUID().toString();
            tokens.put(token, externalId);
            return new JSONObject().put("token", token);
        }
        if (externalId == null || externalId.length() < 8) return 400;
        if (authorization != null && !externalId.equals(tokens.get(authorization.replace("Bearer ", "")))) return 401;
        Map<Integer, JSONObject> box = inboxOf(externalId);
        if (path.equals("/counters")) {
            int unread = 0;
            Map<String, Integer> counts = new LinkedHashMap<>();
            for (JSONObject message : box.values()) {
                counts.merge(message.getString("status"), 1, Integer::sum);
                if (message.getString("status").equals("sent")) unread++;
            }
            return new JSONObject().put("sent", counts.getOrDefault("sent", 0)).put("click", counts.getOrDefault("click", 0))
                    .put("deleted", counts.getOrDefault("deleted", 0))
                    .put("unread", new JSONObject().put("count", unread).put("lastAccess", lastAccess.getOrDefault(externalId, "1970-01-01T00:00:00+0000")));
        }
        if (path.equals("/notification") && method.equals("GET")) {
            List<String> statuses = list(query.get("status"));
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject message : box.values()) {
                String sentAt = message.getString("sentAt");
                if (!statuses.isEmpty() && !statuses.contains(message.getString("status"))) continue;
                if (statuses.isEmpty() && message.getString("status").equals("deleted")) continue;
                if (query.containsKey("dateFrom") && sentAt.compareTo(query.get("dateFrom")) < 0) continue;
                if (query.containsKey("dateTo") && sentAt.compareTo(query.get("dateTo")) > 0) continue;
                found.add(message);
            }
            int pageSize = Integer.parseInt(query.getOrDefault("pageSize", "20"));
            int page = Integer.parseInt(query.getOrDefault("page", "0"));
            JSONArray notifications = new JSONArray();
            for (int i = page * pageSize; i < Math.min(found.size(), (page + 1) * pageSize); i++) notifications.put(found.get(i));
            String previous = lastAccess.getOrDefault(externalId, "1970-01-01T00:00:00+0000");
            lastAccess.put(externalId, now());
            return new JSONObject().put("lastAccess", previous).put("count", found.size()).put("pageSize", pageSize)
                    .put("numPage", page).put("notifications", notifications);
        }
        if (path.equals("/notification") && method.equals("PUT")) {
            String initial = body.optString("initialStatus", null);
            JSONArray ids = body.optJSONArray("sendingIds");
            for (JSONObject message : box.values()) {
                boolean chosen = ids == null;
                for (int i = 0; ids != null && i < ids.length(); i++) chosen |= ids.getInt(i) == message.getInt("sendingId");
                if (chosen && (initial == null || initial.equals(message.getString("status")))) {
                    message.put("status", body.getString("status"));
                }
            }
            return new JSONObject();
        }
        if (path.startsWith("/notification/")) {
            JSONObject message = box.get(Integer.parseInt(path.substring("/notification/".length())));
            if (message == null) return null;
            if (method.equals("PUT")) message.put("status", body.getString("status"));
            return message;
        }
        return null;
    }

    // --- customer ---

    private Object customer(String method, String path, Map<String, String> query, JSONObject body) throws JSONException {
        String customerId = query.containsKey("customerId") ? query.get("customerId") : body.optString(path.equals("/customer/event/custom") ? "externalCode" : "customerId", null);
        if (customerId == null) return 400;
        JSONObject customer = customers.get(customerId);
        if (path.equals("/customer/link") && method.equals("POST")) {
            if (customer == null) {
                customer = new JSONObject().put("id", UUID.randomUUID().toString()).put("customerId", customerId)
                        .put("applicationId", 1).put("createdAt", now()).put("channels", new JSONObject()).put("fields", new JSONObject());
                customers.put(customerId, customer);
            }
            customer.getJSONObject("channels").put(body.getString("channel"), body.optString("deviceId"));
            return customer.put("updatedAt", now());
        }
        if (customer == null) return null;
        if (path.equals("/customer/link") && method.equals("DELETE")) {
            customer.getJSONObject("channels").remove(body.getString("channel"));
            return customer.put("updatedAt", now());
        }
        if (path.equals("/customer")) {
            return customer;
        }
        if (path.equals("/customer/field")) {
            JSONObject fields = customer.getJSONObject("fields");
            if (method.equals("PUT")) {
                for (Iterator<String> keys = body.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    fields.put(key, body.get(key));
                }
                return customer.put("updatedAt", now());
            }
            if (method.equals("DELETE")) {
                JSONArray names = body.getJSONArray("fields");
                for (int i = 0; i < names.length(); i++) fields.remove(names.getString(i));
                return customer.put("updatedAt", now());
            }
            List<String> names = list(query.get("fieldNames"));
            JSONArray keys = new JSONArray();
            for (Iterator<String> it = fields.keys(); it.hasNext(); ) {
                String key = it.next();
                if (names.isEmpty() || names.contains(key)) keys.put(key);
            }
            return new JSONObject().put("customerField", keys);
        }
        if (path.equals("/customer/event/custom") && method.equals("POST")) {
            event("/v2" + path, body);
            return customer;
        }
        return null;
    }

    // --- helpers ---

    /** The first object of the array whose field (a dotted path) has the value as text. */
    private static JSONObject find(JSONArray array, String field, String value) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            Object found = array.getJSONObject(i);
            for (String part : field.split("\\.")) found = ((JSONObject) found).opt(part);
            if (found != null && value.equals(String.valueOf(found))) return array.getJSONObject(i);
        }
        return null;
    }

    private static List<String> list(String csv) {
        return csv == null || csv.isEmpty() ? new ArrayList<>() : Arrays.asList(csv.split(","));
    }

    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }
}
