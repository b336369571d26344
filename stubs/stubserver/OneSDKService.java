/*
 * Stand-in for the OneSDK server that the OneSDK core (com.brimemex.onesdk.onesdkcore) talks to, under
 * /onesdk: it verifies channel logins and gives the OneSDK user and token, numbers pay orders, and
 * records role reports. Requests and replies are JSON; a reply's "code" 0 is success. State is in memory.
 */
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class OneSDKService implements HttpHandler {

    private final Map<String, String> users = new HashMap<>();        // channelId:channelUid -> userId
    private final Map<String, String> tokens = new HashMap<>();       // token -> userId
    private final Map<String, JsonObject> orders = new HashMap<>();   // orderId -> order
    private final List<JsonObject> roles = new ArrayList<>();
    private int nextUserId = 10000001;
    private int nextOrder = 1;

    public void register(StubServer server) {
        server.handle("/onesdk", this);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring("/onesdk".length());
            JsonObject request = JsonParser.parseString(new String(StubServer.readBody(ex), StandardCharsets.UTF_8)).getAsJsonObject();
            JsonObject reply;
            synchronized (this) {
                switch (path) {
                    case "/login":
                        reply = login(request);
                        break;
                    case "/order":
                        reply = order(request);
                        break;
                    case "/role":
                        reply = role(request);
                        break;
                    default:
                        StubServer.send(ex, 404, "not found");
                        return;
                }
            }
            StubServer.send(ex, 200, reply.toString());
        } catch (RuntimeException e) {
            StubServer.send(ex, 400, String.valueOf(e));
        }
    }

    /** A channel login with a uid and a token gets its OneSDK user (the same for the same uid) and a new token. */
    private JsonObject login(JsonObject request) {
        String channelUid = str(request, "channelUid");
        String channelToken = str(request, "channelToken");
        if (channelUid.isEmpty() || channelToken.isEmpty()) {
            return error(1, "channel login not verified");
        }
        String key = str(request, "channelId") + ":" + channelUid;
        String userId = users.get(key);
        if (userId == null) {
            userId = String.valueOf(nextUserId++);
            users.put(key, userId);
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, userId);
        JsonObject reply = error(0, "ok");
        reply.addProperty("userId", userId);
        reply.addProperty("token", token);
        return reply;
    }

    /** Numbers an order of a logged-in user; it stays unpaid here. */
    private JsonObject order(JsonObject request) {
        if (!loggedIn(request)) {
            return error(2, "not logged in");
        }
        if (!request.has("price") || request.get("price").getAsInt() <= 0) {
            return error(3, "bad price");
        }
        String orderId = String.format("OS%010d", nextOrder++);
        JsonObject order = request.deepCopy();
        order.remove("token");
        order.addProperty("orderId", orderId);
        order.addProperty("status", "unpaid");
        orders.put(orderId, order);
        JsonObject reply = error(0, "ok");
        reply.addProperty("orderId", orderId);
        return reply;
    }

    private JsonObject role(JsonObject request) {
        if (!loggedIn(request)) {
            return error(2, "not logged in");
        }
        JsonObject role = request.deepCopy();
        role.remove("token");
        roles.add(role);
        return error(0, "ok");
    }

    private boolean loggedIn(JsonObject request) {
        String userId = tokens.get(str(request, "token"));
        return userId != null && userId.equals(str(request, "userId"));
    }

    private static JsonObject error(int code, String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("msg", msg);
        return reply;
    }

    private static String str(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : "";
    }

}
