package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the cover recognition service on https://localhost:8446: POST /search takes a
 * multipart photo (image, token, embed_custom) and answers every catalog entry
 * (stubs/cover-catalog.json) whose image has the same bytes, with its products as a JSON string in
 * "custom". A wrong token is refused.
 */
public class CoverServer {
    public static final int PORT = 8446;
    private static CoverServer instance;

    private final Gson gson = new Gson();
    private final JsonObject catalog;

    public static synchronized CoverServer start() {
        if (instance == null) {
            instance = new CoverServer();
        }
        return instance;
    }

    private CoverServer() {
        try (Reader in = new InputStreamReader(new FileInputStream("stubs/cover-catalog.json"), StandardCharsets.UTF_8)) {
            catalog = gson.fromJson(in, JsonObject.class);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        new StubServer(PORT).handle("/search", this::search);
    }

    private void search(HttpExchange exchange) throws IOException {
        Map<String, byte[]> parts = parts(exchange);
        if (!catalog.get("token").getAsString().equals(new String(parts.getOrDefault("token", new byte[0]), StandardCharsets.UTF_8))) {
            StubServer.json(exchange, 401, "{\"status\":{\"code\":\"TOKEN_INVALID\"}}");
            return;
        }
        byte[] image = parts.getOrDefault("image", new byte[0]);
        JsonArray results = new JsonArray();
        for (JsonElement entry : catalog.getAsJsonArray("items")) {
            JsonObject item = entry.getAsJsonObject();
            if (Arrays.equals(image, Files.readAllBytes(Paths.get("stubs", item.get("image").getAsString())))) {
                JsonObject found = new JsonObject();
                found.addProperty("custom", gson.toJson(item.get("products")));
                JsonObject result = new JsonObject();
                result.addProperty("score", 100);
                result.add("item", found);
                results.add(result);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("results", results);
        StubServer.json(exchange, 200, gson.toJson(answer));
    }

    /** The multipart body's parts by name. */
    static Map<String, byte[]> parts(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + "boundary=".length()).replace("\"", "");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        exchange.getRequestBody().transferTo(out);
        String body = out.toString(StandardCharsets.ISO_8859_1);
        Map<String, byte[]> parts = new HashMap<>();
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            int nameAt = part.indexOf("name=\"");
            if (headerEnd < 0 || nameAt < 0 || nameAt > headerEnd) continue;
            String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
            String content = part.substring(headerEnd + 4, part.length() - 2);
            parts.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }
}
