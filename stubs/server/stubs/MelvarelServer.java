package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Replacement for the Melvarel SDK's web service (SMSettings.WebServiceUrl, https://localhost:8444):
 * Events, Medias, IAM (all, after a date, by id) and IAC. Every call must carry the SDK's headers:
 * a known x-melvarel-public-key (401), x-melvarel-sdk-version 1.4 (406) and x-melvarel-signature,
 * the HMAC-SHA256 of the device id with the client's private key (401). Events and uploaded media
 * are kept in the server's state; the clients, in-app messages and contents come from
 * stubs/melvarel.json.
 *
 * The state lives in the JVM's system properties so that every Robolectric sandbox (each with its
 * own class loader) sees the one server and its state.
 */
public class MelvarelServer {
    public static final int PORT = 8444;
    public static final String DATA = System.getProperty("stubs.melvarel.data",
            Paths.get(StubServer.KEYSTORE).resolveSibling("melvarel.json").toString());
    private static final String SERVER = "stubs.melvarel.server";
    private static final String EVENTS = "stubs.melvarel.events";
    private static final String MEDIAS = "stubs.melvarel.medias";

    public static synchronized void start() {
        Properties shared = System.getProperties();
        if (shared.get(SERVER) != null) return;
        shared.putIfAbsent(EVENTS, Collections.synchronizedList(new ArrayList<String>()));
        shared.putIfAbsent(MEDIAS, Collections.synchronizedList(new ArrayList<byte[]>()));
        JsonObject data;
        try {
            data = JsonParser.parseString(Files.readString(Paths.get(DATA))).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("melvarel data " + DATA, e);
        }
        StubServer stub = new StubServer(PORT);
        stub.handle("/Events/", exchange -> events(exchange, data));
        stub.handle("/Medias/", exchange -> medias(exchange, data));
        stub.handle("/IAM/", exchange -> messages(exchange, data));
        stub.handle("/IAC/", exchange -> contents(exchange, data));
        shared.put(SERVER, stub.server);
    }

    /** Takes the server down (connections are refused) until the next start; its state stays. */
    public static synchronized void stop() {
        Object server = System.getProperties().remove(SERVER);
        if (server != null) ((HttpServer) server).stop(0);
    }

    /** The events received, each as its JSON text, oldest first. */
    @SuppressWarnings("unchecked")
    public static List<String> events() {
        return (List<String>) System.getProperties().get(EVENTS);
    }

    /** The uploaded images (the bytes of each uploaded_file), oldest first. */
    @SuppressWarnings("unchecked")
    public static List<byte[]> medias() {
        return (List<byte[]>) System.getProperties().get(MEDIAS);
    }

    /** The path after the end point: [deviceId, ...]; null when the headers are refused (answered). */
    static String[] authorize(HttpExchange exchange, JsonObject data, String method) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        if (!exchange.getRequestMethod().equals(method) || path.length < 3) {
            StubServer.json(exchange, 404, "{\"description\":\"Unknown call\"}");
            return null;
        }
        String deviceId = path[2];
        JsonElement privateKey = data.getAsJsonObject("clients").get(String.valueOf(exchange.getRequestHeaders().getFirst("x-melvarel-public-key")));
        if (privateKey == null || !signature(deviceId, privateKey.getAsString()).equals(exchange.getRequestHeaders().getFirst("x-melvarel-signature"))) {
            StubServer.json(exchange, 401, "{\"description\":\"Unknown client or wrong signature\"}");
            return null;
        }
        if (!"1.4".equals(exchange.getRequestHeaders().getFirst("x-melvarel-sdk-version"))) {
            StubServer.json(exchange, 406, "{\"description\":\"Unsupported SDK version\"}");
            return null;
        }
        String[] rest = new String[path.length - 2];
        System.arraycopy(path, 2, rest, 0, rest.length);
        return rest;
    }

    static String signature(String deviceId, String privateKey) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(privateKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(deviceId.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static void events(HttpExchange exchange, JsonObject data) throws IOException {
        String[] path = authorize(exchange, data, "POST");
        if (path == null) return;
        JsonObject event;
        try {
            event = JsonParser.parseString(StubServer.body(exchange)).getAsJsonObject();
        } catch (RuntimeException e) {
            StubServer.json(exchange, 400, "{\"description\":\"The event is not a JSON object\"}");
            return;
        }
        if (!event.has("Action") || !path[0].equals(event.has("DeviceID") ? event.get("DeviceID").getAsString() : null)) {
            StubServer.json(exchange, 400, "{\"description\":\"Action and DeviceID are required\"}");
            return;
        }
        if (event.has("Medias") && !served(event.get("Medias"))) {
            StubServer.json(exchange, 400, "{\"description\":\"Medias must be an array of uploaded media URLs\"}");
            return;
        }
        events().add(event.toString());
        StubServer.send(exchange, 201, "application/json", "");
    }

    static void medias(HttpExchange exchange, JsonObject data) throws IOException {
        if (authorize(exchange, data, "POST") == null) return;
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        int at = type.indexOf("boundary=");
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        exchange.getRequestBody().transferTo(body);
        byte[] image = at < 0 ? null : part(body.toByteArray(), ("--" + type.substring(at + 9)).getBytes(StandardCharsets.ISO_8859_1));
        if (image == null || image.length == 0) {
            StubServer.json(exchange, 400, "{\"description\":\"No uploaded_file\"}");
            return;
        }
        int id;
        synchronized (medias()) {
            medias().add(image);
            id = medias().size();
        }
        StubServer.json(exchange, 200, "[\"" + url(id) + "\"]");
    }

    static String url(int id) {
        return "https://localhost:" + PORT + "/Medias/files/" + id + ".jpg";
    }

    /** A JSON array of URLs that medias gave. */
    static boolean served(JsonElement medias) {
        List<JsonElement> urls = new ArrayList<>();
        for (int id = 1; id <= medias().size(); id++) {
            urls.add(new JsonPrimitive(url(id)));
        }
        return medias.isJsonArray() && urls.containsAll(medias.getAsJsonArray().asList());
    }

    /** The content of the first multipart part named uploaded_file. */
    static byte[] part(byte[] body, byte[] boundary) {
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, boundary, start + boundary.length);
            if (headersEnd < 0 || next < 0) return null;
            String headers = new String(body, start, headersEnd - start, StandardCharsets.ISO_8859_1);
            if (headers.contains("name=\"uploaded_file\"")) {
                byte[] content = new byte[next - 2 - (headersEnd + 4)];
                System.arraycopy(body, headersEnd + 4, content, 0, content.length);
                return content;
            }
            start = next;
        }
        return null;
    }

    static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    static void messages(HttpExchange exchange, JsonObject data) throws IOException {
        String[] path = authorize(exchange, data, "GET");
        if (path == null) return;
        JsonArray messages = data.getAsJsonArray("messages");
        if (path.length == 3 && path[1].equals("id")) {
            for (JsonElement message : messages) {
                if (message.getAsJsonObject().getAsJsonObject("sm").get("id").getAsString().equals(path[2])) {
                    StubServer.json(exchange, 200, message.toString());
                    return;
                }
            }
            StubServer.json(exchange, 404, "{\"description\":\"No message " + path[2] + "\"}");
            return;
        }
        long after = 0;
        if (path.length == 3 && path[1].equals("date")) {
            after = Long.parseLong(path[2]);
        } else if (path.length != 1) {
            StubServer.json(exchange, 404, "{\"description\":\"Unknown call\"}");
            return;
        }
        JsonArray found = new JsonArray();
        for (JsonElement message : messages) {
            if (message.getAsJsonObject().get("creation").getAsLong() > after) found.add(message);
        }
        StubServer.json(exchange, 200, found.toString());
    }

    static void contents(HttpExchange exchange, JsonObject data) throws IOException {
        String[] path = authorize(exchange, data, "GET");
        if (path == null) return;
        StubServer.json(exchange, 200, data.getAsJsonArray("contents").toString());
    }
}
