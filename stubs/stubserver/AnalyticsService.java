/*
 * Stand-in for the analytics servers that the DFGA SDK (com.tortatix.dfga) talks to: the event upload
 * hosts (/rc, /rcwarn), the upload-config hosts (/getconfig) and the ops server used by the network
 * checks (sdk config, game id, game servers, ping and update configs, md5 compare, server ip list).
 * Everything lives under /dfga; state is in memory. A run sets the state and reads what arrived
 * through /dfga/admin/...
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.tortatix.dfga.sdk.common.Constant;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

public final class AnalyticsService implements HttpHandler {

    private final Map<String, int[]> uploadConfigs = new HashMap<>();          // tid -> {interval, pieceSize}
    private final Map<String, JsonObject> sdkConfigs = new HashMap<>();        // tid -> {checkUrl, sdkName}
    private final Map<String, String> gameIds = new HashMap<>();               // aid -> gameId
    private final Map<String, List<String>> gameServers = new HashMap<>();     // gameId/serverName -> ip:port list
    private final Map<String, JsonObject> pingConfigs = new HashMap<>();       // gameId -> ping config
    private final Map<String, Map<String, String>> files = new HashMap<>();    // gameId -> name -> content
    private final List<String> serverIps = new ArrayList<>();
    private final JsonArray received = new JsonArray();

    public void register(StubServer server) {
        server.handle("/dfga", this);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring("/dfga".length());
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            byte[] body = StubServer.readBody(ex);
            synchronized (this) {
                if (path.startsWith("/admin/")) {
                    admin(ex, path.substring("/admin".length()), q, body);
                } else if (path.endsWith("/rc") || path.endsWith("/rcwarn")) {
                    upload(ex, path, body);
                } else if (path.endsWith("/getconfig")) {
                    int[] c = uploadConfigs.get(q.get("tid"));
                    JsonObject jo = new JsonObject();
                    jo.addProperty("result", c == null ? 1 : 0);
                    if (c != null) {
                        jo.addProperty("interval", c[0]);
                        jo.addProperty("pieceSize", c[1]);
                    }
                    StubServer.send(ex, 200, jo.toString());
                } else if (path.startsWith("/ops/")) {
                    ops(ex, path.substring("/ops".length()), q, body);
                } else if (path.equals("/check")) {
                    StubServer.send(ex, 200, "ok");
                } else if (path.startsWith("/files/")) {
                    String content = null;
                    for (Map<String, String> game : files.values()) {
                        content = content != null ? content : game.get(path.substring("/files/".length()));
                    }
                    StubServer.send(ex, content == null ? 404 : 200, content == null ? "not found" : content);
                } else {
                    StubServer.send(ex, 404, "not found");
                }
            }
        } catch (RuntimeException e) {
            StubServer.send(ex, 400, String.valueOf(e));
        }
    }

    /** Stores a batch; answers result 0 only when every event carries a valid token. */
    private void upload(HttpExchange ex, String path, byte[] body) throws IOException {
        if ("gzip".equals(ex.getRequestHeaders().getFirst("Content-Encoding"))) {
            body = gunzip(body);
        }
        JsonObject batch = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        JsonArray events = batch.getAsJsonArray("events");
        boolean valid = events != null && events.size() > 0;
        for (int i = 0; valid && i < events.size(); i++) {
            JsonObject e = events.get(i).getAsJsonObject();
            String token = md5(str(e, "taskId") + str(e, "appId") + str(e, "eventKey") + str(e, "timestamp") + Constant.PRIVATE_KEY);
            valid = token.equals(str(e, "token"));
        }
        if (valid) {
            batch.addProperty("path", "/dfga" + path);
            received.add(batch);
        }
        StubServer.send(ex, 200, "{\"result\":" + (valid ? 0 : 1) + "}");
    }

    private void ops(HttpExchange ex, String path, Map<String, String> q, byte[] body) throws IOException {
        JsonElement result = null;
        int code = 0;
        switch (path) {
            case "/sdkconfig":
                result = sdkConfigs.get(q.get("tid"));
                break;
            case "/gameid":
                if (gameIds.containsKey(q.get("aid"))) {
                    JsonObject jo = new JsonObject();
                    jo.addProperty("gameId", gameIds.get(q.get("aid")));
                    result = jo;
                }
                break;
            case "/gameserver": {
                List<String> list = gameServers.get(q.get("gameId") + "/" + q.get("serverName"));
                if (list != null) {
                    JsonArray arr = new JsonArray();
                    for (String ipPort : list) {
                        JsonObject jo = new JsonObject();
                        jo.addProperty("ipPort", ipPort);
                        arr.add(jo);
                    }
                    result = arr;
                }
                break;
            }
            case "/gameping":
                result = pingConfigs.get(q.get("gameId"));
                break;
            case "/gameupdate": {
                Map<String, String> game = files.get(q.get("gameId"));
                if (game != null) {
                    JsonObject jo = new JsonObject();
                    int i = 1;
                    for (String name : game.keySet()) {
                        jo.addProperty("clientUrl" + i++, "http://" + ex.getRequestHeaders().getFirst("Host") + "/dfga/files/" + name);
                    }
                    result = jo;
                }
                break;
            }
            case "/md5compare": {
                JsonObject req = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                Map<String, String> game = files.get(str(req, "gameId"));
                Set<String> expected = new HashSet<>();
                if (game != null) {
                    for (String content : game.values()) {
                        expected.add(md5(content));
                    }
                }
                Set<String> actual = new HashSet<>();
                for (JsonElement e : req.getAsJsonArray("md5")) {
                    actual.add(e.getAsString());
                }
                code = game != null && expected.equals(actual) ? 0 : 1;
                result = new JsonObject();
                break;
            }
            case "/serverips": {
                JsonArray arr = new JsonArray();
                for (String name : serverIps) {
                    JsonObject jo = new JsonObject();
                    jo.addProperty("name", name);
                    arr.add(jo);
                }
                result = arr;
                break;
            }
            default:
                StubServer.send(ex, 404, "not found");
                return;
        }
        JsonObject jo = new JsonObject();
        jo.addProperty("code", result == null ? 1 : code);
        jo.addProperty("msg", result == null ? "not found" : "ok");
        jo.add("result", result);
        StubServer.send(ex, 200, new Gson().newBuilder().serializeNulls().create().toJson(jo));
    }

    private void admin(HttpExchange ex, String path, Map<String, String> q, byte[] body) throws IOException {
        switch (path) {
            case "/config":
                uploadConfigs.put(q.get("tid"), new int[]{Integer.parseInt(q.get("interval")), Integer.parseInt(q.get("pieceSize"))});
                break;
            case "/sdkconfig": {
                JsonObject jo = new JsonObject();
                jo.addProperty("checkUrl", q.get("checkUrl"));
                jo.addProperty("sdkName", q.get("sdkName"));
                sdkConfigs.put(q.get("tid"), jo);
                break;
            }
            case "/game":
                gameIds.put(q.get("aid"), q.get("gameId"));
                break;
            case "/gameserver": {
                String key = q.get("gameId") + "/" + q.get("serverName");
                if (!gameServers.containsKey(key)) {
                    gameServers.put(key, new ArrayList<String>());
                }
                gameServers.get(key).add(q.get("ipPort"));
                break;
            }
            case "/ping": {
                JsonObject jo = new JsonObject();
                for (String k : new String[]{"times", "droppedOut", "avgDelay", "maxDelay"}) {
                    jo.addProperty(k, Integer.parseInt(q.get(k)));
                }
                pingConfigs.put(q.get("gameId"), jo);
                break;
            }
            case "/file":
                if (!files.containsKey(q.get("gameId"))) {
                    files.put(q.get("gameId"), new LinkedHashMap<String, String>());
                }
                files.get(q.get("gameId")).put(q.get("name"), new String(body, StandardCharsets.UTF_8));
                break;
            case "/serverip":
                serverIps.add(q.get("name"));
                break;
            case "/received":
                StubServer.send(ex, 200, received.toString());
                return;
            default:
                StubServer.send(ex, 404, "not found");
                return;
        }
        StubServer.send(ex, 200, "ok");
    }

    private static String str(JsonObject jo, String key) {
        JsonElement e = jo.get(key);
        return e == null || e.isJsonNull() ? "null" : e.getAsString();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    map.put(decode(pair.substring(0, i)), decode(pair.substring(i + 1)));
                }
            }
        }
        return map;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static byte[] gunzip(byte[] data) throws IOException {
        return new GZIPInputStream(new ByteArrayInputStream(data)).readAllBytes();
    }

    private static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

}
