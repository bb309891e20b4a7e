package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.math.BigInteger;
import java.io.InputStreamReader;
import java.io.FileInputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Replacement of the shop's servers (REST services and the EVENT URLs the web view's requests are
 * replayed to), on https://localhost:8445. It answers from its own users, sessions, carts and
 * navigation data (stubs/shop-data.json): login and auth set JSESSIONID/cookielector cookies, a
 * session holds a cart, registration refuses a known email with 409.
 */
public class ShopServer {
    public static final int PORT = 8445;
    private static ShopServer instance;

    private final Gson gson = new Gson();
    private final JsonObject data;
    final Map<String, JsonObject> usersByEmail = new HashMap<>();
    /** session id to user id (0 = anonymous) */
    final Map<String, Integer> sessions = new HashMap<>();
    /** session id to the product ids in its cart */
    final Map<String, List<String>> carts = new HashMap<>();
    public final List<JsonObject> incidences = new ArrayList<>();
    private int nextUserId = 1000;

    public static synchronized ShopServer start() {
        if (instance == null) {
            instance = new ShopServer();
        }
        return instance;
    }

    private ShopServer() {
        try (Reader in = new InputStreamReader(new FileInputStream("stubs/shop-data.json"), StandardCharsets.UTF_8)) {
            data = gson.fromJson(in, JsonObject.class);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        for (JsonElement user : data.getAsJsonArray("users")) {
            usersByEmail.put(user.getAsJsonObject().get("email").getAsString(), user.getAsJsonObject());
        }
        StubServer server = new StubServer(PORT);
        server.handle("/privacidad/loginApp", this::loginApp);
        server.handle("/compra/pasarelaCompra", this::shoppingCart);
        server.handle("/ecommerce-services/rest/appmovil/altaIncidencia", this::incidence);
        server.handle("/ecommerce-services/rest/appmovil/userInfo", this::userInfo);
        server.handle("/ecommerce-services/rest/appmovil/navigationInfo", e -> envelope(e, 200, "", navigations()));
        server.handle("/talrenix-services/rest/talrenix/findPartnerByPosition", this::findPartner);
        server.handle("/talrenix-services/rest/talrenix/registerUserCDL", this::register);
        server.handle("/reader/authApp", this::authApp);
        server.handle("/ajax/updateBag", this::updateBag);
        server.handle("/ajax/updateCarrito", this::cartCount);
        server.handle("/ajax/anadirProducto", this::addProduct);
        server.handle("/avatars/", this::avatar);
    }

    private JsonObject navigations() {
        JsonObject body = new JsonObject();
        body.add("navigations", data.get("navigations"));
        return body;
    }

    static Map<String, String> query(HttpExchange exchange) {
        return StubServer.params(exchange.getRequestURI().getRawQuery());
    }

    /** The request's JSESSIONID cookie, if it names a live session. */
    String session(HttpExchange exchange) {
        String cookies = exchange.getRequestHeaders().getFirst("Cookie");
        if (cookies != null) {
            for (String cookie : cookies.split(";")) {
                String[] pair = cookie.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equals("JSESSIONID") && sessions.containsKey(pair[1])) {
                    return pair[1];
                }
            }
        }
        return null;
    }

    private JsonObject userById(int id) {
        for (JsonObject user : usersByEmail.values()) {
            if (user.get("id").getAsInt() == id) return user;
        }
        return null;
    }

    private void envelope(HttpExchange exchange, int code, String message, Object body) throws IOException {
        JsonObject header = new JsonObject();
        header.addProperty("bodyType", body == null ? "" : body.getClass().getSimpleName());
        header.addProperty("code", code);
        header.addProperty("message", message);
        JsonObject answer = new JsonObject();
        answer.add("header", header);
        answer.add("body", gson.toJsonTree(body));
        StubServer.json(exchange, 200, gson.toJson(answer));
    }

    /** The app's signature: the MD5 (32 hex digits) of its id source and the timestamp. */
    private static boolean signed(Map<String, String> params) {
        String source = params.getOrDefault("idsource", params.get("idSource"));
        String time = params.getOrDefault("timeStamp", params.get("timestamp"));
        if (!"3001".equals(source) || time == null) return false;
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest((source + time).getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest)).equals(params.get("signature"));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private synchronized void loginApp(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        JsonObject user = signed(query) ? userById(Integer.parseInt(query.getOrDefault("userId", "0"))) : null;
        if (user == null) {
            StubServer.send(exchange, 401, "text/plain", "unknown user");
            return;
        }
        String session = UUID.randomUUID().toString();
        sessions.put(session, user.get("id").getAsInt());
        exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + session + "; Path=/");
        exchange.getResponseHeaders().add("Set-Cookie", "cookielector=" + user.get("id").getAsInt() + "; Path=/");
        StubServer.send(exchange, 200, "text/plain", "OK");
    }

    private synchronized void shoppingCart(HttpExchange exchange) throws IOException {
        String session = session(exchange);
        if (session == null) {
            StubServer.send(exchange, 401, "text/plain", "no session");
            return;
        }
        List<String> cart = carts.computeIfAbsent(session, s -> new ArrayList<>());
        StubServer.send(exchange, 200, "text/html", "<html><body>Cesta: " + String.join(", ", cart) + "</body></html>");
    }

    private synchronized void incidence(HttpExchange exchange) throws IOException {
        JsonObject request = gson.fromJson(StubServer.body(exchange), JsonObject.class);
        JsonObject response = new JsonObject();
        if (request == null || !request.has("email") || !request.has("comentario") || request.get("comentario").getAsString().trim().isEmpty()) {
            response.addProperty("code", "400");
            response.addProperty("errorCode", "MISSING_FIELDS");
        } else {
            incidences.add(request);
            response.addProperty("codIncidencia", "INC-" + incidences.size());
            response.addProperty("code", "200");
        }
        StubServer.json(exchange, 200, gson.toJson(response));
    }

    private synchronized void userInfo(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        JsonObject user = userById(Integer.parseInt(query.getOrDefault("idUser", "0")));
        if (user == null) {
            envelope(exchange, 404, "Usuario no encontrado", null);
            return;
        }
        JsonObject body = new JsonObject();
        for (String key : new String[]{"nick", "avatar", "plus", "sellingBooks"}) {
            if (user.has(key)) body.add(key, user.get(key));
        }
        envelope(exchange, 200, "", body);
    }

    /** The shop nearest to the position. */
    private void findPartner(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        double lat = Double.parseDouble(query.get("lat"));
        double lon = Double.parseDouble(query.get("lon"));
        JsonObject nearest = null;
        double best = Double.MAX_VALUE;
        for (JsonElement shop : data.getAsJsonArray("shops")) {
            JsonObject s = shop.getAsJsonObject();
            double d = Math.pow(s.get("lat").getAsDouble() - lat, 2) + Math.pow(s.get("lon").getAsDouble() - lon, 2);
            if (d < best) {
                best = d;
                nearest = s;
            }
        }
        JsonObject body = new JsonObject();
        body.add("idShop", nearest.get("idShop"));
        envelope(exchange, 200, "", body);
    }

    private synchronized void register(HttpExchange exchange) throws IOException {
        JsonObject request = gson.fromJson(StubServer.body(exchange), JsonObject.class);
        String email = request.get("email").getAsString();
        if (usersByEmail.containsKey(email)) {
            StubServer.send(exchange, 409, "text/plain", "user exists");
            return;
        }
        if (!request.get("pass").getAsString().equals(request.get("newpass").getAsString())) {
            envelope(exchange, 400, "Las contraseñas no coinciden", null);
            return;
        }
        JsonObject user = new JsonObject();
        user.addProperty("id", nextUserId++);
        user.addProperty("email", email);
        user.add("password", request.get("pass"));
        user.add("nombre", request.get("nombre"));
        user.add("apellidos", request.get("apellidos"));
        usersByEmail.put(email, user);
        envelope(exchange, 200, "", user.get("id").getAsLong());
    }

    private synchronized void authApp(HttpExchange exchange) throws IOException {
        Map<String, String> form = StubServer.params(StubServer.body(exchange));
        JsonObject user = usersByEmail.get(form.get("email"));
        if (user == null || !user.get("password").getAsString().equals(form.get("pwd")) || !signedSource(form)) {
            envelope(exchange, 401, "Usuario o contraseña incorrectos", null);
            return;
        }
        JsonObject body = new JsonObject();
        body.add("userid", user.get("id"));
        envelope(exchange, 200, "", body);
    }

    private static boolean signedSource(Map<String, String> form) {
        return "3001".equals(form.get("idsource"));
    }

    /** The users' avatar pictures (stubs/avatar.png for every user). */
    private void avatar(HttpExchange exchange) throws IOException {
        byte[] png = Files.readAllBytes(Paths.get("stubs/avatar.png"));
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, png.length);
        exchange.getResponseBody().write(png);
    }

    private synchronized void updateBag(HttpExchange exchange) throws IOException {
        String session = session(exchange);
        JsonObject state = new JsonObject();
        state.addProperty("numProductos", session == null ? 0 : carts.getOrDefault(session, List.of()).size());
        boolean logged = session != null && sessions.get(session) > 0;
        state.addProperty("logado", logged);
        if (logged) {
            JsonObject user = userById(sessions.get(session));
            if (user.has("avatar")) state.add("imagen", user.get("avatar"));
        }
        StubServer.send(exchange, 200, "application/javascript", "callback(" + gson.toJson(state) + ");");
    }

    private synchronized void cartCount(HttpExchange exchange) throws IOException {
        String session = session(exchange);
        StubServer.json(exchange, 200, "{\"numproductos\":" + (session == null ? 0 : carts.getOrDefault(session, List.of()).size()) + "}");
    }

    private synchronized void addProduct(HttpExchange exchange) throws IOException {
        String session = session(exchange);
        if (session != null) {
            carts.computeIfAbsent(session, s -> new ArrayList<>()).add(query(exchange).getOrDefault("id", "0"));
        }
        cartCount(exchange);
    }
}
